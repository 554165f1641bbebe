/*
 * Two-constant enum with no data, separating mobile stations from personal trackers.
 */
package pl.fenlalia.gjd.enums;

public enum LocalizableType {
    MOBILE_STATION,
    PERSONAL_TRACKER
}
