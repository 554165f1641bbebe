/*
 * Defines each alert kind with a numeric code, a flag that separates child alerts from tracker
 * alerts, and the string, drawable and colour resources used to show it. Codes repeat between the
 * two groups, so a constant is identified by its code together with the flag, and getByCode needs
 * both.
 */
package pl.fenlalia.gjd.enums;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.io.Serializable;

import pl.fenlalia.gjd_zwd.R;

public enum AlertType implements Serializable {
    SOS(1, true, R.string.alert_readableText_sos, R.string.notification_sos_message_p1, R.drawable.ic_warning_huge, R.drawable.ic_warning_large, R.drawable.ic_warning, R.color.sos_red),
    OK(2, true, R.string.alert_readableText_ok, R.string.notification_ok_message_p1, R.drawable.ic_tick_large, R.drawable.ic_tick, R.drawable.ic_tick, R.color.ok_green),
    HIDDEN(3, true, R.string.alert_readableText_hidden, R.string.notification_sos_message_p1, R.drawable.ic_exclamation_mark, R.drawable.ic_exclamation_mark, R.drawable.ic_exclamation_mark, R.color.grey),
    NEED(4, true, R.string.alert_readableText_need, R.string.notification_need_message_p1, R.drawable.ic_need, R.drawable.ic_need, R.drawable.ic_need, R.color.alert),

    /**
     * Tracker alerts reuse codes 1 to 4 from the child alerts above, separated only by mForChild
     * being false.
     */
    TRACKER_SOS(1, false, R.string.alert_readableText_sos, R.string.notification_sos_message_p1, R.drawable.ic_warning_huge, R.drawable.ic_warning_large, R.drawable.ic_warning, R.color.sos_red),
    LOW_BATTERY(2, false, R.string.alert_readableText_tracker_lowBattery, R.string.notification_lowBattery_message_p1, R.drawable.ic_battery_low_huge, R.drawable.ic_battery_low_large, R.drawable.ic_battery_low, R.color.sos_red),
    TRACKER_MOVEMENT(3, false, R.string.alert_readableText_tracker_movement, R.string.notification_trackerMovement_message_p1, R.drawable.ic_movement_huge, R.drawable.ic_movement_large, R.drawable.ic_movement, R.color.sos_red),
    REMOVE_FROM_HAND(4, false, R.string.alert_readableText_tracker_removal, R.string.notification_removal_message_p1, R.drawable.ic_watch_disconnected_huge, R.drawable.ic_watch_disconnected_large, R.drawable.ic_watch_disconnected, R.color.sos_red),

    /**
     * Uses the distinct code 999 with the tracker flag.
     */
    EMPTY_BATTERY(999, false, R.string.alert_readableText_tracker_emptyBattery, R.string.notification_emptyBattery_message_p1, R.drawable.ic_battery_empty_huge, R.drawable.ic_battery_empty_large, R.drawable.ic_battery_empty, R.color.sos_red),

    ;

    public final int mCode;
    /**
     * True for the first four constants and false for the tracker ones; together with mCode it
     * forms the lookup key.
     */
    public final boolean mForChild;
    public final int mColorResId;
    @DrawableRes
    public final int mPopupIconResId;
    @DrawableRes
    public final int mIconResId;
    @DrawableRes
    public final int mNotificationIconResId;
    @StringRes
    public final int mMessageTextStringRedId;
    @StringRes
    public final int mReadableTextStringResId;


    /**
     * Arguments arrive in a different order from the field declarations: readable text, message
     * text, popup icon, list icon, notification icon, colour. The list icon is stored in
     * mIconResId, so a new constant must follow this argument order.
     */
    AlertType(int code, boolean forChild, @StringRes int readableTextStringResId, @StringRes int messageTextStringRedId, @DrawableRes int popupIconResId, @DrawableRes int listIconResId, @DrawableRes int notificationIconResId, @ColorRes int colorResId) {
        mCode = code;
        mForChild = forChild;
        mColorResId = colorResId;
        mPopupIconResId = popupIconResId;
        mReadableTextStringResId = readableTextStringResId;
        mMessageTextStringRedId = messageTextStringRedId;
        mIconResId = listIconResId;
        mNotificationIconResId = notificationIconResId;
    }

    /**
     * Returns the first constant whose code and flag both match, so (1, true) gives SOS and (1,
     * false) gives TRACKER_SOS; a null code or an unmatched pair gives null.
     */
    public static AlertType getByCode(Integer code, boolean forChild) {
        if (code != null) {
            for (AlertType e : values()) {
                if (e.getCode() == code && e.isForChild() == forChild) {
                    return e;
                }
            }
        }
        return null;
    }

    public boolean isForChild() {
        return mForChild;
    }

    public int getCode() {
        return mCode;
    }

    @ColorRes
    public int getColorResId() {
        return mColorResId;
    }

    @DrawableRes
    public int getPopupIconResId() {
        return mPopupIconResId;
    }

    /**
     * Returns the list icon, which is the sixth constructor argument.
     */
    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }

    @StringRes
    public int getReadableTextStringResId() {
        return mReadableTextStringResId;
    }

    @DrawableRes
    public int getNotificationIconResId() {
        return mNotificationIconResId;
    }

    /**
     * Returns the message text resource, which is the fourth constructor argument.
     */
    @StringRes
    public int getMessageTextStringRedId() {
        return mMessageTextStringRedId;
    }
}
