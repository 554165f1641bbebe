/*
 * Texts for a package offer screen plus its subscription packages, filled by Gson from JSON; some
 * keys differ from the field names, such as orderButtonText_short feeding orderButtonShortText.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PackageOffer implements Serializable {

    @SerializedName("header")
    public String header;
    @SerializedName("orderButtonText")
    public String orderButtonText;
    @SerializedName("orderButtonText_short")
    public String orderButtonShortText;

    @SerializedName("paymentObligationSubtext")
    public String paymentObligationSubtext;
    @SerializedName("earlyAccessText")
    public String earlyAccessText;

    @SerializedName("contactButtonText")
    public String contactButtonText;
    @SerializedName("contactButtonSubtext")
    public String contactButtonSubtext;
    @SerializedName("contactButtonLink")
    public String contactButtonLink;
    @SerializedName("description_more_info")
    public String descriptionMoreInfo;
    @SerializedName("description_less_info")
    public String descriptionLessInfo;
    /**
     * Starts as an empty, unmodifiable list, so JSON without this key still leaves a non-null
     * list; the Package elements must be Serializable for the offer itself to serialize.
     */
    @SerializedName("subscriptions")
    public List<pl.fenlalia.gjd.beans.Package> subscriptions = Collections.emptyList();

}
