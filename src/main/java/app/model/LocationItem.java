package app.model;

import java.io.Serializable;

/**
 * Where and when an alert happened. sourceId is the alert's notification registry id.
 */
public class LocationItem implements Serializable {
    public int sourceId;
    public String dateText;
    public Long dateMillis;
    public String description;
    public String zone;
    public String address;
    public Double latitude;
    public Double longitude;
    public Integer accuracy;
    public Long timestampMillis;
}
