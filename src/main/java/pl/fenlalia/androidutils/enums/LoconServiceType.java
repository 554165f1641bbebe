/*
 * Maps fixed numeric service codes to short service names. getByCode turns a code back into its
 * constant.
 */
package pl.fenlalia.androidutils.enums;

public enum LoconServiceType {
    GJD_BR(0, "BR"),
    BD(1, "BD"),
    GJA(2, "BA"),
    GJP(3, "BR"),
    BF(4, "bf"),
    BDR(5, "BDR"),
    BS(6, "BS"),
    BZ(7, "BZ"),
    SOS(11, "SOS"),
    ZWD(12, "BR_ZWD"),
    JWD(13, "BR_JWD");

    public final int mCode;
    public final String mName;

    LoconServiceType(int code, String name) {
        mCode = code;
        mName = name;
    }

    /**
     * Scans the constants in declaration order and returns the first with a matching code, or null
     * for an unlisted code such as 8.
     */
    public static LoconServiceType getByCode(int code) {
        for (LoconServiceType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }
}
