/*
 * One history record held as plain public fields and made Serializable; the boxed Long, Double and
 * Integer fields can be null, while the int id defaults to zero.
 */
package app.model;

import java.io.Serializable;

/**
 * One history record: what happened, when and where.
 */
public class RegistryItem implements Serializable {
    public int id;
    public String name;
    public Long time;
    public String address;
    public String sender;
    public Long timestamp;
    public String label;
    public String extra;
    public Double latitude;
    public Double longitude;
    public Integer accuracy;
    public String registryItemId;
    public String date;
    public String categoryName;
    public String locationDesc;
}
