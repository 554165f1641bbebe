/*
 * Lists the calendar entry kinds. Each kind pairs a numeric code with a themed icon, a display
 * string resource and an alarm or location category. Codes repeat across categories, so
 * getByCodeAndType needs both the code and the category to pick one value. getByReadableValue
 * matches a shown label back to its value through the app's string resources. Icon ids are
 * resolved once, when the enum class is first loaded, from the theme of GJDApplication.instance2,
 * so that instance must exist before any constant is used.
 */
package pl.fenlalia.gjd.beans;

import common.internal.NotificationHelper;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public enum CalendarEntry$CalendarEntryType {
	/**
	 * Icon ids are fixed at class load, so a theme change after that is not reflected in
	 * iconResId.
	 */
	SPEEDING(
			0,
			NotificationHelper.resolveThemeResourceId(GJDApplication.instance2, R.attr.iconAlertSpeeding),
			R.string.car_calendar_entrytype_speeding_alarm,
			CalendarEntry$CalTypeEnum.ALARM
			),
	GUARD(
			1,
			NotificationHelper.resolveThemeResourceId(GJDApplication.instance2, R.attr.iconAlertGuard),
			R.string.car_calendar_entrytype_guard,
			CalendarEntry$CalTypeEnum.ALARM
			),
	/**
	 * MONITORING shares code 1 with GUARD, and TRACKING shares code 0 with SPEEDING, so a code is
	 * only unique within one category.
	 */
	MONITORING(
			1,
			NotificationHelper.resolveThemeResourceId(GJDApplication.instance2, R.attr.iconMonitoring),
			R.string.car_calendar_entrytype_monitoring,
			CalendarEntry$CalTypeEnum.LOCATIONS
			),
	TRACKING(
			0,
			NotificationHelper.resolveThemeResourceId(GJDApplication.instance2, R.attr.iconTracking),
			R.string.car_calendar_entrytype_tracking,
			CalendarEntry$CalTypeEnum.LOCATIONS
			);

	public final int code;
	public final int iconResId;
	public final int readableStringResId;
	public final CalendarEntry$CalTypeEnum calendarType;

	private CalendarEntry$CalendarEntryType(int code, int iconResId, int readableStringResId, CalendarEntry$CalTypeEnum calendarType) {
		this.code = code;
		this.iconResId = iconResId;
		this.readableStringResId = readableStringResId;
		this.calendarType = calendarType;
	}

	/**
	 * @param code
	 * @param calType
	 * @return enumeration value with given code and type or null if there is no such value
	 */
	public static CalendarEntry$CalendarEntryType getByCodeAndType(int code, CalendarEntry$CalTypeEnum calType) {
		CalendarEntry$CalendarEntryType[] values = values();
		for (CalendarEntry$CalendarEntryType type : values) {
			// Example: (1, LOCATIONS) returns MONITORING, (1, ALARM) returns GUARD, and (2, ALARM)
			// matches nothing and returns null. The category is compared by identity, which is
			// exact for enum constants.
			if (type.getCode() == code && type.getCalendarType() == calType) {
				return type;
			}
		}

		return null;
	}
	
	/**
	 * @param readableValue
	 * @return enumeration value with given readableValue or null if there is no such value
	 */
	public static CalendarEntry$CalendarEntryType getByReadableValue(String readableValue) {
		CalendarEntry$CalendarEntryType[] values = values();
		for (CalendarEntry$CalendarEntryType type : values) {
			// The label is compared with the string as resolved in the current locale, so a label
			// saved under another language finds no match. A null argument throws
			// NullPointerException on the first equals call.
			if (readableValue.equals(GJDApplication.instance2.getString(type.getReadableStringResId()))) {
				return type;
			}
		}

		return null;
	}

	/**
	 * @return the calendarType
	 */
	public CalendarEntry$CalTypeEnum getCalendarType() {
		return calendarType;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the iconResId
	 */
	public int getIconResId() {
		return iconResId;
	}

	/**
	 * @return the readableStringResId
	 */
	public int getReadableStringResId() {
		return readableStringResId;
	}
}
