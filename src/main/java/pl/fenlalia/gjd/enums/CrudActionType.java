/*
 * Names the four CRUD actions, each with a one-letter string and a numeric value.
 */
package pl.fenlalia.gjd.enums;

import com.google.gson.annotations.SerializedName;

public enum CrudActionType {
    /**
     * Each SerializedName equals the constant's mValue, so Gson writes and reads the same number
     * that getByValue accepts; READ is 3 and DELETE is 1, which does not follow declaration order.
     */
    @SerializedName("0")
    CREATE("C", 0),
    @SerializedName("3")
    READ("R", 3),
    @SerializedName("2")
    UPDATE("U", 2),
    @SerializedName("1")
    DELETE("D", 1);

    public String mStringValue;
    public int mValue;

    CrudActionType(String stringValue, int value) {
        mStringValue = stringValue;
        mValue = value;
    }

    public static CrudActionType getByValue(int value) {
        for (CrudActionType item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return null;
    }

    public String getStringValue() {
        return mStringValue;
    }

    public int getValue() {
        return mValue;
    }
}
