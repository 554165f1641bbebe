/*
 * Gson-mapped upsell configuration made of flat lists of numbered items: actions, buttons,
 * subscriptions, subscription groups, app screens, tips and info screens. Items refer to one
 * another by number instead of by nesting. Examples are an Action's button numbers, a button's
 * group numbers, a group's subscription numbers and a tip's info screen. Callers resolve these
 * numbers with findById or its two wrappers. Enum fields are parsed by constant name, and under
 * Gson's default enum handling a name that is not recognised becomes null. Several items turn HTML
 * strings into Spanned through htmlToSpanned on each call.
 */
package pl.fenlalia.gjd.beans;

import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd.enums.UpsellScreen;

public class UpsellSchema implements Serializable {
    /**
     * Base of every item, holding the numeric key read from the JSON "no" field, which is the key
     * findById matches on.
     */
    public static class IdentifiedItem implements Serializable {
        @SerializedName("no")
        public long id;
    }

    public static class Action extends IdentifiedItem {
        public enum ActionType {
            CLOSE_POPUP,
            ACTIVATE_SUBSCRIPTION,
            SEND_SMS_MESSAGE
        }

        @SerializedName("title")
        public String title;

        /**
         * Numbers of UpsellButton entries that can be resolved with getButton; noTokenButtons is a
         * second list of button numbers read from no_token_buttons.
         */
        @SerializedName("buttons")
        public List<Long> buttons;

        @SerializedName("no_token_buttons")
        public List<Long> noTokenButtons;

        @SerializedName("html")
        public String html;
    }

    public static class UpsellItem extends IdentifiedItem {
        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("fav_text")
        public String favText;

        @SerializedName("trial_text")
        public String trialText;
    }

    public static class UpsellSubscription extends UpsellItem {
        /**
         * Reuses the PaymentPackage enums: activation_type must be one of the strings "0" to "3"
         * to match the Gson names of ActivationType, while payment_type must be CYCLE or ONCE by
         * constant name.
         */
        @SerializedName("payment_type")
        public PaymentPackage.Type paymentType;

        @SerializedName("activation_type")
        public PaymentPackage.ActivationType activationType;

        @SerializedName("subscription_id")
        public String sku;

        @SerializedName("la")
        public String la;

        @SerializedName("sms_cmd")
        public String smsCmd;

        @SerializedName("text_after")
        public String textAfter;

        /**
         * Converts on every call and does not cache the result.
         */
        public Spanned getTextAfter() {
            return PackageViewUtilsKt.htmlToSpanned(textAfter);
        }
    }

    public static class SubscriptionGroup extends UpsellItem {
        /**
         * Numbers of UpsellSubscription entries; defaultSelectedSubscriptionId is boxed, so it
         * stays null when the JSON omits it.
         */
        @SerializedName("subscriptions")
        public List<Long> subscriptions;

        @SerializedName("default_selected_subscription_id")
        public Long defaultSelectedSubscriptionId;

        @SerializedName("subscriptions_description")
        public String subscriptionsDescription;
    }

    public static class UpsellButton extends IdentifiedItem {
        @SerializedName("text")
        public String text;
        /**
         * Parses the raw text as HTML on each call; Gson fills only the annotated fields, so this
         * getter plays no part in parsing.
         */
        public Spanned getText() {
            return PackageViewUtilsKt.htmlToSpanned(text);
        }

        @SerializedName("action_type")
        public Action.ActionType actionType;

        @SerializedName("description")
        public String description;

        @SerializedName("trial_text")
        public String trialText;

        /**
         * Numbers of SubscriptionGroup entries referenced by this button; defaultSelectedGroupId
         * stays null when the JSON omits it.
         */
        @SerializedName("subscriptions_groups")
        public List<Long> subscriptionsGroups;

        @SerializedName("default_selected_group_id")
        public Long defaultSelectedGroupId;

        @SerializedName("la")
        public String la;

        @SerializedName("sms_cmd")
        public String smsCmd;

        @SerializedName("text_after")
        public String textAfter;

        @SerializedName("subscription_key")
        public String subscriptionKey;
    }

    public static class InfoScreen extends IdentifiedItem {
        @SerializedName("title")
        public String title;
        public Spanned getTitle() {
            return PackageViewUtilsKt.htmlToSpanned(title);
        }

        @SerializedName("html")
        public String html;

        @SerializedName("btn_text")
        public String btnText;
        public Spanned getButtonText() {
            return PackageViewUtilsKt.htmlToSpanned(btnText);
        }

        /**
         * Boxed, so it is null when the JSON omits btn_action.
         */
        @SerializedName("btn_action")
        public Long btnAction;

        @SerializedName("btn_link")
        public String btnLink;

        @SerializedName("graphic_name")
        public String graphicName;

        @SerializedName("graphic_url")
        public String graphicUrl;

        /**
         * Read by constant name into ApplicationFunctionality; it is null when the name is missing
         * or not recognised.
         */
        @SerializedName("app_functionality_action")
        public ApplicationFunctionality appFunctionalityAction;
    }

    public static class Tip extends IdentifiedItem {
        @SerializedName("title")
        public String title;

        @SerializedName("text")
        public String text;

        @SerializedName("btn_text")
        public String btnText;

        /**
         * appScreen is an Integer, while infoScreen is a Long item number that can be passed to
         * getInfoScreen; both stay null when omitted.
         */
        @SerializedName("app_screen")
        public Integer appScreen;

        @SerializedName("info_screen")
        public Long infoScreen;

        @SerializedName("btn_link")
        public String btnLink;

    }

    public static class AppScreen extends IdentifiedItem {
        /**
         * Read by constant name into UpsellScreen.
         */
        @SerializedName("screen")
        public UpsellScreen screen;
    }

    @SerializedName("actions")
    public List<Action> actions;

    @SerializedName("buttons")
    public List<UpsellButton> buttons;

    @SerializedName("subscriptions")
    public List<UpsellSubscription> subscriptions;

    @SerializedName("subscriptions_groups")
    public List<SubscriptionGroup> subscriptionGroups;

    @SerializedName("app_screens")
    public List<AppScreen> appScreens;

    @SerializedName("tips")
    public List<Tip> tips;

    @SerializedName("info_screens")
    public List<InfoScreen> infoScreens;

    /**
     * Returns null when no button carries this number.
     */
    public UpsellButton getButton(long buttonNo) {
        return findById(buttons, buttonNo);
    }

    public InfoScreen getInfoScreen(long screenNo) {
        return findById(infoScreens, screenNo);
    }

    /**
     * Returns the first item whose id matches, or null. The list must not be null: if the JSON
     * lacked that array, the field is null and the for-each loop throws NullPointerException.
     */
    public static <E extends IdentifiedItem> E findById(List<E> items, long id) {
        for (E item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }
}
