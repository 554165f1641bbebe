/*
 * Gson body that sends one tracker's id and active flag inside a trackers list.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class TrackerActivationRequest {

    @SerializedName("trackers")
    public List<TrackerState> trackers;

    public TrackerActivationRequest(long trackerId, boolean active) {
        // The list is immutable and holds exactly one entry; a negative id is made positive.
        this.trackers = Collections.singletonList(new TrackerState(Math.abs(trackerId), active));
    }

    public class TrackerState {

        @SerializedName("tracker_id")
        public long trackerId;

        @SerializedName("active")
        public boolean active;

        public TrackerState(long trackerId, boolean active) {
            this.trackerId = trackerId;
            this.active = active;
        }
    }
}
