/*
 * Names where a location came from, each with a code from 1 to 5 and a label string, and picks a
 * description saying whether the fix is accurate or approximated.
 */
package pl.fenlalia.gjd.enums;

import androidx.annotation.StringRes;

import pl.fenlalia.gjd_zwd.R;

public enum LocationSource {

    GPS(1, R.string.locationType_gps),
    WIFI(2, R.string.locationType_wifi),
    NETWORK(3, R.string.locationType_network),
    CELLID(4, R.string.locationType_cellId),
    GSM(5, R.string.locationType_gsm);

    public final int mCode;
    @StringRes
    public final int mStringResId;

    LocationSource(int code, int stringResId) {
        this.mCode = code;
        this.mStringResId = stringResId;
    }

    /**
     * A null code returns null before the loop; getByCode(2) gives WIFI, and a code such as 0
     * gives null.
     */
    public static LocationSource getByCode(Integer code) {
        if (code == null) {
            return null;
        }

        for (LocationSource item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return null;
    }

    public int getCode() {
        return mCode;
    }

    @StringRes
    public int getStringResId() {
        return mStringResId;
    }

    @StringRes
    public int getDescriptionStringResId() {
        // Only GPS maps to the accurate description; WIFI, NETWORK, CELLID and GSM all fall to the
        // approximated one.
        switch (this) {
            case GPS:
                return R.string.locationType_description_accurate;

            default:
                return R.string.locationType_description_approximated;
        }
    }
}
