/*
 * Holds one contact row's data: id, name, search keywords, aliases, photo, selection, favourite
 * flag and avatar colour. It is passed between components as a Parcelable. The adapter uses the
 * keywords for search, exclusion and the phone line.
 */
package app.contacts.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class Contact extends ContactItem implements Parcelable, Comparable {
    public String contactId;
    public String displayName;
    public ArrayList<String> keywords = new ArrayList<>();
    public Uri photoUri;
    public boolean selected;
    public ArrayList<String> aliases = new ArrayList<>();
    /**
     * Three RGB components for the letter avatar; if null after unparcelling, the adapter picks
     * random colours.
     */
    public int[] avatarColors = new int[3];
    public boolean favorite;

    /**
     * Compares upper-cased names with the default locale's collator; the argument must be a
     * Contact or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        Contact other = (Contact)o;

        Locale locale = Locale.getDefault();
        Collator collator = Collator.getInstance(locale);
        return collator.compare(this.displayName.toUpperCase(locale), other.displayName.toUpperCase(locale));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.contactId);
        parcel.writeString(this.displayName);
        parcel.writeStringList(this.keywords);
        parcel.writeStringList(this.aliases);

        // Booleans travel as one byte, 1 or 0, and reading treats any nonzero byte as true.
        parcel.writeByte((byte)(this.selected ? 1 : 0));
        parcel.writeParcelable(this.photoUri, flags);

        parcel.writeIntArray(this.avatarColors);

        parcel.writeByte((byte)(this.favorite ? 1 : 0));
    }

    public Contact(Parcel parcel) {
        this.contactId = parcel.readString();
        this.displayName = parcel.readString();
        this.keywords = parcel.createStringArrayList();
        this.aliases = parcel.createStringArrayList();
        this.selected = parcel.readByte() != 0;

        this.photoUri = parcel.readParcelable(Uri.class.getClassLoader());

        this.avatarColors = parcel.createIntArray();

        this.favorite = parcel.readByte() != 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact() {}
}
