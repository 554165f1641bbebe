/*
 * Describes one location request: coordinates, address text, status, contact details and timing.
 * It can be built empty or copied from a LocationStatusRecord, and isSettled classifies its
 * status.
 */
package app.model2;

import app.model.LocationStatusRecord;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.LocationSource;

/**
 * Used to hold data describing a request
 */
public class LocationRequest extends BaseBean {

    public String addressLine;
    /**
     * Both coordinates default to -181.0, which lies outside the valid degree range, until a value
     * is assigned.
     */
    public Double longitude = -181.0;
    public Double latitude = -181.0;
    public long requestNumber;
    public String address;
    public LocationRequestStatusEnum status;
    public String provider;
    public String phone;
    public String email;
    public Long dateMillis;
    public String dateText;
    public Integer accuracy;
    public boolean sent;
    public boolean confirmed;
    public String description;
    public String note;
    public String token;
    public boolean located;
    public Long expiresAt;
    public LocationSource source;
    public Long updatedAt;

    public LocationRequest() {
    }

    /**
     * Returns false only for LOCATED_WAITING_ASYNC, LOCATED_FINAL_LOCATION and WAITING_ASYNC; any
     * other status, including null, yields true because equals is called on the constant.
     */
    public boolean isSettled() {
        return !(LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(status)
                || LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals(status)
                || LocationRequestStatusEnum.WAITING_ASYNC.equals(status));
    }


    /**
     * Copies the record's fields; message fills both address and addressLine, and sent and
     * confirmed start false.
     */
    public LocationRequest(LocationStatusRecord location) {
        this.requestNumber = (int) location.id;
        this.status = location.requestStatus;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.address = location.message;
        this.addressLine = location.message;
        this.dateMillis = location.timestamp;
        this.accuracy = location.accuracy;
        this.sent = false;
        this.confirmed = false;
        this.source = location.locationSource;
        // dateText is derived only when a timestamp exists, using the default locale and the
        // pattern yyyy-MM-dd HH:mm:ss; otherwise it stays null.
        if (dateMillis != null) {
            dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dateMillis);
        }
    }
}
