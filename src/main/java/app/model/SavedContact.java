/*
 * Phone contact with a selection flag, passed between Android components as a Parcel; it can also
 * be built empty or from all four values.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedContact implements Parcelable {

  public int contactId;
  public String name;
  public String phone;
  public boolean selected;

  public SavedContact() {

  }

  public SavedContact(int contactId, String name, String phone, boolean isSelected) {
    this.contactId = contactId;
    this.name = name;
    this.phone = phone;
    this.selected = isSelected;
  }

  /**
   * Reads contactId, name, phone and selected in the same order writeToParcel writes them; any
   * non-zero byte counts as selected.
   */
  public SavedContact(Parcel in) {
    contactId = in.readInt();
    name = in.readString();
    phone = in.readString();
    selected = in.readByte() != 0;
  }

  public static final Creator<SavedContact> CREATOR = new Creator() {
    @Override
    public Object createFromParcel(Parcel in) {
      return new SavedContact(in);
    }

    @Override
    public Object[] newArray(int size) {
      return new SavedContact[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * selected is stored as a single byte, 1 for true and 0 for false.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(contactId);
    dest.writeString(name);
    dest.writeString(phone);
    dest.writeByte((byte) (selected ? 1 : 0));
  }
}
