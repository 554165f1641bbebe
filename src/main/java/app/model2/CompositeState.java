/*
 * Holds paged location data, read flags and subscription details, and moves them between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order with matching calls, because a Parcel is read back by position. CREATOR
 * hands each incoming Parcel to that constructor. Outside the Parcel path it is a plain field bag
 * inherited from BaseBean.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.AlertLocation;
import app.model.LocationStatusRecord;
import app.model.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.fenlalia.gjd.beans.PlaceEvent;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.beans.TrackerLocationRequestResponse;

/**
 * Parcelable bean holding location lists, read statuses and subscription data.
 */
public class CompositeState extends BaseBean implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances; each Parcel is passed to the
     * Parcel constructor.
     */
    public static final Creator<CompositeState> CREATOR = new Creator<CompositeState>() {
        @Override
        public CompositeState createFromParcel(Parcel source) {
            return new CompositeState(source);
        }

        @Override
        public CompositeState[] newArray(int size) {
            return new CompositeState[size];
        }
    };

    public int total;
    public int pageIndex;
    public int revision;
    public String title;
    public String description;
    public String address;
    public String city;
    public String country;
    public List<AlertLocation> entries = new ArrayList<>();
    public List<LocationStatusRecord> locations = new ArrayList<>();
    public List<TrackerLocationRequestResponse> trackerResponses = new ArrayList<>();
    public Map<Long, Boolean> readStatuses = new HashMap<>();
    public List<LocationRequest> requests;
    public List<Integer> codes;
    public Integer limit;
    public Subscriptions subscription;
    public PlaceEvent placeEvent;
    public List<Route> events;
    public boolean visible;

    public CompositeState() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(total);
        out.writeInt(pageIndex);
        out.writeInt(revision);
        out.writeString(title);
        out.writeString(description);
        out.writeString(address);
        out.writeString(city);
        out.writeString(country);
        out.writeList(entries);
        out.writeList(locations);
        out.writeList(trackerResponses);
        // Writing the count first tells the reader how many key/value pairs follow; with 3 entries
        // this writes 3 and then six boxed values.
        out.writeInt(readStatuses.size());
        for (Map.Entry<Long, Boolean> readStatus : readStatuses.entrySet()) {
            out.writeValue(readStatus.getKey());
            out.writeValue(readStatus.getValue());
        }
        out.writeList(requests);
        out.writeList(codes);
        // writeValue keeps a null limit distinct from zero, so it reads back as null rather than
        // 0.
        out.writeValue(limit);
        // placeEvent goes before subscription here, unlike the field order; the constructor reads
        // them in this same order.
        out.writeSerializable(placeEvent);
        out.writeSerializable(subscription);
        out.writeList(events);
        // visible is stored as one byte, 1 for true and 0 for false.
        out.writeByte(visible ? (byte) 1 : 0);
    }

    public CompositeState(Parcel in) {
        total = in.readInt();
        pageIndex = in.readInt();
        revision = in.readInt();
        title = in.readString();
        description = in.readString();
        address = in.readString();
        city = in.readString();
        country = in.readString();
        // Every list is replaced with a fresh ArrayList before readList fills it, so no list field
        // is null after unparceling.
        entries = new ArrayList<>();
        in.readList(entries, AlertLocation.class.getClassLoader());
        locations = new ArrayList<>();
        in.readList(locations, LocationStatusRecord.class.getClassLoader());
        trackerResponses = new ArrayList<>();
        in.readList(trackerResponses, TrackerLocationRequestResponse.class.getClassLoader());
        // Reads back the pair count written by writeToParcel, sizes the map from it and then reads
        // that many key, value pairs.
        int size = in.readInt();
        readStatuses = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            Long key = (Long) in.readValue(Long.class.getClassLoader());
            Boolean value = (Boolean) in.readValue(Boolean.class.getClassLoader());
            readStatuses.put(key, value);
        }
        requests = new ArrayList<>();
        in.readList(requests, LocationRequest.class.getClassLoader());
        codes = new ArrayList<>();
        in.readList(codes, Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
        placeEvent = (PlaceEvent) in.readSerializable();
        subscription = (Subscriptions) in.readSerializable();
        events = new ArrayList<>();
        in.readList(events, Route.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1/0 written above.
        visible = in.readByte() != 0;
    }
}
