/*
 * Lists the physical device types a tracked device can be classified as.
 */
package pl.fenlalia.androidutils.enums;

public enum DeviceType {
    WATCH,
    PERSONAL_TRACKER,
    PET,
    BAND,
    UNKNOWN,
}
