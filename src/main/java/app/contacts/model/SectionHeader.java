/*
 * Non-contact list row holding the letter that section lookups match.
 */
package app.contacts.model;

public final class SectionHeader extends ContactItem {
    public String letter;

    public SectionHeader(String letter) {
        super();
        this.letter = letter;
    }
}
