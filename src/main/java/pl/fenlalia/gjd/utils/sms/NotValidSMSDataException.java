/*
 * Checked exception type with no fields, message or constructors of its own.
 */
package pl.fenlalia.gjd.utils.sms;

public class NotValidSMSDataException extends Exception {
}
