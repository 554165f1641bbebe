/*
 * Work schedule with id, name, active flag, hours and days, filled by Gson from JSON keys of the
 * same names and carried between Android components as a Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkSchedule implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("active")
    public boolean active;
    @SerializedName("hours")
    public ArrayList<String> hours;
    @SerializedName("days")
    public String days;

    public WorkSchedule() {

    }

    /**
     * Field order must match the private Parcel constructor; active becomes byte 1 or 0, and a
     * null hours list is written so that it reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeStringList(this.hours);
        dest.writeString(days);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkSchedule> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new WorkSchedule(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new WorkSchedule[size];
        }
    };

    /**
     * Private, so Parcel instances are only built through CREATOR; other code uses the public
     * no-argument constructor.
     */
    private WorkSchedule(Parcel in) {
        id = in.readLong();
        name = in.readString();
        active = in.readByte() != 0;
        this.hours = in.createStringArrayList();
        days = in.readString();
    }
}
