/*
 * Enumerates kinds of dialog message; the enum has no fields or methods.
 */
package pl.fenlalia.gjd.enums;

public enum DialogMessage {

    LOGING_IN, REGISTERING, DELETING, SAVING_DATA, SENDING, ACTIVATING_PACKAGE, LOCALIZING, ACTUALIZING,
    CHECKING_NUMBER, INVITING, DEFAULT

}
