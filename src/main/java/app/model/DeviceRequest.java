/*
 * Gson request body with the keys deviceId and type.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest {

    @SerializedName("deviceId")
    public long deviceId;

    @SerializedName("type")
    public String deviceType;

    public DeviceRequest(long deviceId, String deviceType) {
        // Negative ids are sent positive, e.g. -42 becomes 42.
        this.deviceId = Math.abs(deviceId);
        this.deviceType = deviceType;
    }
}
