/*
 * Ties each age band of a history location to a code and a marker drawable, and finds the band for
 * a given code.
 */
package pl.fenlalia.gjd.enums;

import androidx.annotation.DrawableRes;

import pl.fenlalia.gjd_zwd.R;

public enum HistoryLocationMarkerClass {

    LESS_THAN_15_MIN(0, R.drawable.green_marker),
    FROM_15_MIN_TO_2_H(1, R.drawable.gray_green_marker),
    OLDER_THAN_2_H(2, R.drawable.gray_marker);

    public final int code;
    public final int markerDrawableResId;

    HistoryLocationMarkerClass(int code, @DrawableRes int markerDrawableResId) {
        this.code = code;
        this.markerDrawableResId = markerDrawableResId;
    }

    /**
     * getByCode(1) returns FROM_15_MIN_TO_2_H with the grey-green marker, and a code outside 0 to
     * 2 returns null.
     */
    public static HistoryLocationMarkerClass getByCode(Integer code) {
        for (HistoryLocationMarkerClass item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    @DrawableRes
    public int getMarkerDrawableResId() {
        return markerDrawableResId;
    }
}
