/*
 * Lists app features, some paired with a drawable resource; constants declared without an argument
 * keep a drawable id of 0.
 */
package pl.fenlalia.gjd.enums;

import androidx.annotation.DrawableRes;

import pl.fenlalia.gjd_zwd.R;

public enum ApplicationFunctionality {

    ZONES, LOCALIZATION_HISTORY, AUTO_LOCALIZATION, CHILDREN_LIMIT, GROUPS,

    PERSONAL_TRACKER_FIND_WATCH(R.drawable.ic_tune), PERSONAL_TRACKER_PULSE_MEASUREMNT(R.drawable.ic_pulsometer),
    PERSONAL_TRACKER_MONITOR(R.drawable.ic_monitor), PERSONAL_TRACKER_CHAT(R.drawable.ic_chat),
    PERSONAL_TRACKER_ALARM_CLOCK(R.drawable.ic_alarm_large), PERSONAL_TRACKER_SILENCE_TIME(R.drawable.ic_block_calls),
    PERSONAL_TRACKER_HISTORY(R.drawable.ic_history), PERSONAL_TRACKER_AUTOLOCALIZATION(R.drawable.ic_localization_settings),
    PERSONAL_TRACKER_GENERAL, PERSONAL_TRACKER_MOVEMENT_ALARM, PERSONAL_TRACKER_LOCALIZATION_ACCURACY,
    PERSONAL_TRACKER_PEDOMETER(R.drawable.ic_pedometer_menu);


    @DrawableRes
    public int mDrawableResId;

    ApplicationFunctionality(@DrawableRes int drawableResId) {
        mDrawableResId = drawableResId;
    }

    /**
     * Leaves mDrawableResId at Java's default 0, so getDrawableResId returns 0 for ZONES, GROUPS
     * and the other constants without an icon, and a check for 0 tells the two kinds apart.
     */
    ApplicationFunctionality() {
    }

    @DrawableRes
    public int getDrawableResId() {
        return mDrawableResId;
    }

}
