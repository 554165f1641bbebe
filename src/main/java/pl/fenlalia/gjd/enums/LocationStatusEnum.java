/*
 * Plain enum of six location status values, OK among them, with no codes attached.
 */
package pl.fenlalia.gjd.enums;

public enum LocationStatusEnum {

    NOT_REACHABLE_SUBSCRIBER,
    SUBSCRIBER_ABROAD,
    LACK_OF_ABILITY,
    SYSTEM_ERROR,
    BLOCKED,
    OK

}
