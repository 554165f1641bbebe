/*
 * Carries one attachment's details between components as a Parcelable, with the parcel constructor
 * and writeToParcel moving the same eight fields in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import pl.fenlalia.gjd.beans.DownloadedFileEntry;

/**
 * A photo or recording attached to a history record. url is its thumbnail, fileName the file
 * itself; length is the duration in milliseconds and size a readable size.
 */
public class MultimediaFile implements Parcelable {
    public String url;
    public String fileName;
    public DownloadedFileEntry.FileTypeEnum fileType;
    public String checksum;
    public String owner;
    public String created;
    public int length;
    public String size;

    public MultimediaFile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value into the wrong field.
     */
    public MultimediaFile(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        // The type travels as its enum constant name, so valueOf must find a constant of that
        // name.
        fileType = DownloadedFileEntry.FileTypeEnum.valueOf(in.readString());
        checksum = in.readString();
        owner = in.readString();
        created = in.readString();
        length = in.readInt();
        size = in.readString();
    }

    /**
     * The platform uses this to rebuild instances and arrays when a MultimediaFile is read from a
     * parcel.
     */
    public static final Creator<MultimediaFile> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new MultimediaFile(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new MultimediaFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileType.name());
        dest.writeString(checksum);
        dest.writeString(owner);
        dest.writeString(created);
        dest.writeInt(length);
        dest.writeString(size);
    }
}
