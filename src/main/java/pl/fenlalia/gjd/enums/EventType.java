/*
 * Maps each route event to four string resources, a notification text and title in both male and
 * female wording, and formats the chosen one with the route name.
 */
package pl.fenlalia.gjd.enums;

import android.content.Context;

import androidx.annotation.StringRes;

import pl.fenlalia.gjd_zwd.R;

/**
 * This Enum is used to determine notification text content.
 */

public enum EventType {

    HELP_REQUEST_INFO(R.string.route_male_desc, R.string.route_female_desc, R.string.route_help_request, R.string.route_help_request),
    /**
     * Uses the same text and the same title for both wordings, so isFemale makes no difference for
     * this event.
     */
    I_AM_SAFE_INFO(R.string.route_safe_desc, R.string.route_safe_desc, R.string.route_safe, R.string.route_safe),
    TIME_EXCEEDED_INFO(R.string.route_male_not_finished_yet, R.string.route_female_not_finished_yet, R.string.route_help_request, R.string.route_help_request),
    PHONE_FALLEN_INFO(R.string.route_male_desc, R.string.route_female_desc, R.string.route_male_phone_fallen, R.string.route_female_phone_fallen),
    ACTIVITY_RUNNING_INFO(R.string.route_help_request, R.string.route_help_request, R.string.route_male_run, R.string.route_female_run),
    DISCONNECTED_HEADPHONES_INFO(R.string.route_male_desc, R.string.route_female_desc, R.string.route_male_headphones_unplugged, R.string.route_female_headphones_unplugged);

    @StringRes
    public int mMaleNotificationTextResId;
    @StringRes
    public int mFemaleNotificationTextResId;
    @StringRes
    public int mMaleNotificationTitleResId;
    @StringRes
    public int mFemaleNotificationTitleResId;

    EventType(@StringRes int maleNotificationTextResId, @StringRes int femaleNotificationTextResId, @StringRes int maleNotificationTitleResId, @StringRes int femaleNotificationTitleResId) {
        mMaleNotificationTextResId = maleNotificationTextResId;
        mFemaleNotificationTextResId = femaleNotificationTextResId;
        mMaleNotificationTitleResId = maleNotificationTitleResId;
        mFemaleNotificationTitleResId = femaleNotificationTitleResId;
    }

    public String getNotificationText(Context context, boolean isFemale, String routeName) {
        // Picks the female or male text resource and passes routeName to Context.getString as a
        // format argument; a resource without a placeholder ignores it, since String formatting
        // drops unused arguments.
        return context.getString(isFemale ? mFemaleNotificationTextResId : mMaleNotificationTextResId, routeName);
    }

    public String getNotificationTitle(Context context, boolean isFemale, String routeName) {
        // Applies the same selection to the title resources, again passing routeName as a format
        // argument.
        return context.getString(isFemale ? mFemaleNotificationTitleResId : mMaleNotificationTitleResId, routeName);
    }

}
