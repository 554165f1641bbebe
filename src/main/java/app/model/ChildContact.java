/*
 * Child contact with id, name, phone and share flag, filled by Gson from JSON keys of the same
 * names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ChildContact {

    @SerializedName("childId")
    public long childId;
    @SerializedName("childName")
    public String childName;
    @SerializedName("childPhone")
    public String childPhone;
    @SerializedName("share")
    public boolean share;
}
