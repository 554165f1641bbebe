/*
 * Base type so contacts and section headers share one list.
 */
package app.contacts.model;

public abstract class ContactItem {
}
