/*
 * Holds the latest position report for each tracker, one entry per tracker with coordinates,
 * accuracy, time, location source, battery and estimated uptime, each read from the JSON key named
 * in its SerializedName.
 */
package pl.fenlalia.gjd.communication.frames.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.model2.BaseBean;
import pl.fenlalia.gjd.enums.LocationSource;

public class TrackerLiveTrackingPingResponse extends BaseBean {

    @SerializedName("trackers")
    public List<TrackerPosition> trackers;

    public enum Status {
        SUCCESS, ERROR
    }

    public class TrackerPosition {

        @SerializedName("tracker_id")
        public long trackerId;

        @SerializedName("lat")
        public double latitude;

        @SerializedName("lon")
        public double longitude;

        @SerializedName("description")
        public String description;

        @SerializedName("accuracy")
        public int accuracy;

        @SerializedName("loc_timestamp")
        public long locationTimestamp;

        @SerializedName("loc_type")
        public LocationSource locationSource;

        @SerializedName("battery")
        public int batteryLevel;

        /**
         * This field is boxed, unlike the other numbers, so it stays null when the key is absent
         * from the JSON.
         */
        @SerializedName("est_uptime")
        public Integer estimatedUptime;

        /**
         * Returns the primitive id boxed as a Long.
         */
        public Long getTrackerId() {
            return trackerId;
        }

        public Integer getBatteryLevel() {
            return batteryLevel;
        }
    }

}
