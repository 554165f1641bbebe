/*
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them: startTime,
 * endTime, label, createdAt, updatedAt.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Time range entity with a label.
 * Also provides parcelable capabilities.
 */
public class TimeRange implements Parcelable {

    public Long startTime;
    public Long endTime;
    public String label;
    public Long createdAt;
    public Long updatedAt;

    public TimeRange() {

    }

    /**
     * startTime is unboxed by writeLong and must be non-null; endTime, createdAt and updatedAt use
     * writeSerializable, so a null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeSerializable(endTime);
        dest.writeString(label);
        dest.writeSerializable(createdAt);
        dest.writeSerializable(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeRange> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new TimeRange(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    /**
     * Reading startTime with readLong always yields a non-null value, while the other Long fields
     * come back null if they were written as null.
     */
    public TimeRange(Parcel in) {
        startTime = in.readLong();
        endTime = (Long) in.readSerializable();
        label = in.readString();
        createdAt = (Long) in.readSerializable();
        updatedAt = (Long) in.readSerializable();
    }
}
