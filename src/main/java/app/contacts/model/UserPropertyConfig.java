/*
 * Holds a stored hash code and a string-to-string property map, named for JSON through Gson; the
 * constructor starts the map empty rather than null.
 */
package app.contacts.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserPropertyConfig {
    @SerializedName("last_fetch_hash_code") public int lastFetchHashCode;
    @SerializedName("significant_user_properties") public Map<String, String> significantUserProperties;

    public UserPropertyConfig() {
        super();
        this.significantUserProperties = new HashMap<>();
    }
}
