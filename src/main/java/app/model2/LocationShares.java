/*
 * Gson bean whose shares list is read from the JSON key shareLocations.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

import app.model.ChildContact;

import java.util.List;

public class LocationShares extends BaseBean {

    @SerializedName("shareLocations")
    public List<ChildContact> shares;
}
