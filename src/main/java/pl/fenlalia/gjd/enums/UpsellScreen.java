/*
 * A plain list of screen identifiers with no fields or methods. The constants differ only in
 * identity, name and declaration order.
 */
package pl.fenlalia.gjd.enums;

public enum UpsellScreen
{
	ZONE_ADD,

	ZONE_LIST,

	ZONE_NOTIFICATION,

	LOCALIZATION_HISTORY_MAP,

	LOCALIZATION_HISTORY_LIST,

	APP_CHILD_SEND,

	APP_PARENT_SEND,

	PERSONAL_TRACKER_INFO,

	SEND_SMS,

	CHILD_OR_PERSONAL_TRACKER_ADD,

	CHILD_ADD,

	BLOG,

	SETTINGS_NOTIFICATIONS,

	MY_ACCOUNT,

	HELP,

	HELP_QUESTIONS,
	
	PAYMENTS,

	NOTIFICATIONS_SOS,

	UPGRADE_LOCALIZATION,

	REQUEST_LOCALIZATION_AGREEMENT
}
