/*
 * Holds reward text and an amount, serialisable and mapped to JSON keys through Gson's
 * SerializedName; the constructor fills all four fields in order.
 */
package app.contacts.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RewardInfo implements Serializable {
    @SerializedName("title") public String title;
    @SerializedName("subtitle") public String subtitle;
    @SerializedName("description") public String description;
    @SerializedName("rewardAmount") public int rewardAmount;

    public RewardInfo(String addressbookTitle, String addressbookSubtitle, String addressbookDescription, int rewardAmount) {
        super();

        this.title = addressbookTitle;
        this.subtitle = addressbookSubtitle;
        this.description = addressbookDescription;
        this.rewardAmount = rewardAmount;
    }
}
