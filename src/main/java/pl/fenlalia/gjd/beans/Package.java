/*
 * Gson-mapped, serializable package description: identity, display texts, a level taken from
 * Subscriptions.Subscription, icon-and-text option entries, and an activation type of USSD or SMS.
 */
package pl.fenlalia.gjd.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Package implements Serializable
{
    @SerializedName("id")               public String id;
    @SerializedName("name")             public String name;
    @SerializedName("level")            public Subscriptions.Subscription level;
    @SerializedName("lastResortOnly")   public boolean lastResortOnly;
    /**
     * Boxed Boolean, so it stays null when the JSON omits isDefault, while the primitive
     * lastResortOnly falls back to false.
     */
    @SerializedName("isDefault")        public Boolean isDefault;
    @SerializedName("description")      public String description;
    @SerializedName("options")          public List<PackageOption> options;
    @SerializedName("moreInfo")         public String moreInfo;
    @SerializedName("activationType")   public ActivationType activationType;

    public static class PackageOption
    {
        @SerializedName("icon") public String icon;
        @SerializedName("text") public String text;
    }

    public enum ActivationType
    {
        USSD,
        SMS
    }
}
