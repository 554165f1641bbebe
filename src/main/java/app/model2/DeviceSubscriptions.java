/*
 * Gson-mapped bean in which the JSON keys devices and subscriptions fill lists of Device and
 * SubscriptionInfo; if a key is absent, its list stays null.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.subscription.model.SubscriptionInfo;
import pl.fenlalia.gjd.beans.packages.Device;

public class DeviceSubscriptions extends BaseBean {

    @SerializedName("devices")
    public List<Device> devices;
    @SerializedName("subscriptions")
    public List<SubscriptionInfo> subscriptions;
}
