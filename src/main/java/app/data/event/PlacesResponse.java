/*
 * Result of TrackerPlacesRequest: the parsed TimeRange records, kept in the order they were read.
 */
package app.data.event;

import app.model.TimeRange;
import app.model2.BaseBean;

import java.util.List;

public class PlacesResponse extends BaseBean {

    public List<TimeRange> places;

    public PlacesResponse(List<TimeRange> places) {
        this.places = places;
    }

}
