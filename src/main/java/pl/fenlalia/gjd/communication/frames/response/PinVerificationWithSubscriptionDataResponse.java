/*
 * Models a reply that combines a PIN check result with the data for a subscription choice table
 * and the texts around it. The table holds a list of subscriptions and a list of row definitions,
 * and each subscription carries a string-to-string map of row values. Gson binds each field to the
 * JSON key named in its SerializedName.
 */
package pl.fenlalia.gjd.communication.frames.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.model2.BaseBean;

public class PinVerificationWithSubscriptionDataResponse extends BaseBean {

    @SerializedName("pinVerificationResult")
    public PinVerificationResult pinVerificationResult;

    /**
     * Starts as an empty table, so an object built by its constructor never holds null here; the
     * lists inside the table stay null until they are filled.
     */
    @SerializedName("subscriptionTable")
    public SubscriptionTable subscriptionTable = new SubscriptionTable();

    @SerializedName("orderButtonText")
    public String orderButtonText;

    @SerializedName("regulationAcceptanceText")
    public String regulationAcceptanceText;

    @SerializedName("earlyAccessText")
    public String earlyAccessText;

    @SerializedName("switchSubscriptionText")
    public String switchSubscriptionText;

    /**
     * Defaults to true when the object is built by its constructor.
     */
    @SerializedName("skip")
    public boolean skip = true;

    @SerializedName("paymentObligationSubtext")
    public String paymentObligationSubtext;

    public static class SubscriptionTable implements Serializable {

        @SerializedName("globalAdvertText")
        public String globalAdvertText;

        @SerializedName("subscriptions")
        public List<Subscription> subscriptions;

        @SerializedName("rowDefinitions")
        public List<RowDefinition> rowDefinitions;

        public static class Subscription implements Serializable {
            @SerializedName("subscriptionKey")
            public String subscriptionKey;

            @SerializedName("headerText")
            public String headerText;

            @SerializedName("agreementText")
            public String agreementText;

            @SerializedName("advertText")
            public String advertText;

            @SerializedName("selectedByDefault")
            public Boolean selectedByDefault;

            @SerializedName("rowValues")
            public HashMap<String, String> rowValues;
        }

        public static class RowDefinition implements Serializable, Comparable {

            @SerializedName("rowKey")
            public String rowKey;

            @SerializedName("rowLabel")
            public String rowLabel;

            @SerializedName("rowIndex")
            public Integer rowIndex;

            @SerializedName("rowType")
            public String rowType;

            /**
             * Orders rows by ascending rowIndex: comparing rowIndex 2 with rowIndex 5 gives 2 - 5
             * = -3, so the first row sorts ahead, and a sorted list of definitions follows
             * rowIndex order.
             */
            @Override
            public int compareTo(@NonNull Object o) {
                return rowIndex - ((RowDefinition) o).rowIndex;
            }
        }
    }

    public enum PinVerificationResult {
        FAIL_WRONG_PIN, OK, FAIL_PIN_NOT_ACTIVE,
    }
}
