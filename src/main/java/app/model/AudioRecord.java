/*
 * Audio recording entry that is built from a ParamReader stream or rebuilt from an Android Parcel,
 * and written back to a Parcel for passing between components. The reader and the Parcel use
 * different field orders, so each constructor must follow its own source.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParamReader;

public class AudioRecord implements Parcelable {

    public long timestamp;
    public int channelCount;
    public String title;
    public String description;
    public boolean recorded;
    public String filePath;
    public boolean uploaded;

    /**
     * Consumes values in the order timestamp, int, recorded, title, filePath, description;
     * channelCount and uploaded are not read here and stay 0 and false.
     */
    public AudioRecord(ParamReader reader) {
        this.timestamp = reader.nextLong();
        // the int is read but not kept
        reader.nextInteger();
        this.recorded = reader.nextBoolean();
        this.title = reader.nextString();
        this.filePath = reader.nextString();
        this.description = reader.nextString();
    }

    /**
     * Field order here must match the Parcel constructor exactly; each boolean is stored as a
     * single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeInt(this.channelCount);
        dest.writeByte((byte) (this.recorded ? 1 : 0));
        dest.writeString(this.filePath);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeByte((byte) (this.uploaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioRecord> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new AudioRecord(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new AudioRecord[size];
        }
    };

    public AudioRecord(Parcel in) {
        this.timestamp = in.readLong();
        this.channelCount = in.readInt();
        this.recorded = in.readByte() != 0;
        this.filePath = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.uploaded = in.readByte() != 0;
    }
}
