/*
 * Holds a per-tracker result list for a live-tracking request; each entry gives the tracker id
 * with a status string and a message.
 */
package pl.fenlalia.gjd.communication.frames.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.model2.BaseBean;

public class TrackerLiveTrackingResponse extends BaseBean {

    @SerializedName("trackers")
    public List<TrackerResult> trackers;

    public enum Status {
        SUCCESS, ERROR
    }

    public class TrackerResult {

        @SerializedName("tracker_id")
        public long trackerId;

        /**
         * Kept as a plain string, so no enum decoding happens for it.
         */
        @SerializedName("status")
        public String status;

        @SerializedName("message")
        public String message;
    }

}
