/*
 * Two categories, alarm entries and location entries, under which the CalendarEntryType values are
 * grouped.
 */
package pl.fenlalia.gjd.beans;

public enum CalendarEntry$CalTypeEnum {
    ALARM,
    LOCATIONS,
    ;

    private CalendarEntry$CalTypeEnum(){}
}
