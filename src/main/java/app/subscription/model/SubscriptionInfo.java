/*
 * Holds one subscription as mapped by Gson from snake_case JSON keys. The boxed Long and Boolean
 * stay null when a key is absent.
 */
package app.subscription.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionInfo {
    @SerializedName("subscription_name")
    public String subscriptionName;

    @SerializedName("subscription_level")
    public String subscriptionLevel;

    @SerializedName("valid_to")
    public Long validTo;

    @SerializedName("active")
    public Boolean active;

    @SerializedName("subscription_key")
    public String subscriptionKey;
}
