/*
 * Reminder configuration passed between Android components as a Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderSettings implements Parcelable {

    public Long enabledFlags;
    public Long startId;
    public Long endId;
    public String label;
    public Long interval;
    public boolean[] dayFlags;

    /**
     * enabledFlags is unboxed by writeLong, so it must be non-null here; interval, startId and
     * endId go through writeSerializable and may be null, and a null dayFlags is restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(enabledFlags);
        dest.writeSerializable(interval);
        dest.writeSerializable(startId);
        dest.writeSerializable(endId);
        dest.writeString(label);
        dest.writeBooleanArray(dayFlags);
    }

    public ReminderSettings() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReminderSettings> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ReminderSettings(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ReminderSettings[size];
        }
    };

    /**
     * Reads back in write order: enabledFlags, interval, startId, endId, label, dayFlags.
     */
    public ReminderSettings(Parcel in) {
        enabledFlags = in.readLong();
        interval = (Long) in.readSerializable();
        startId = (Long) in.readSerializable();
        endId = (Long) in.readSerializable();
        label = in.readString();
        dayFlags = in.createBooleanArray();
    }
}
