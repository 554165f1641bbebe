/*
 * Replacement for the app's backend, for local runs and tests: the seeded catalogs of the
 * replacement server (device models, agreements, service packages, upsell screens), the only data
 * the app cannot create itself.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

    /** model, marketing name, DeviceType, IMEI type allocation code (first 8 digits), colours, functions. */
    public static final Object[][] MODELS = {
            {1, "Kid Watch", "WATCH", "35000001", "black,pink,blue",
                    "PULSE_MEASUREMENT,PULSE_MEASUREMENT_ON_DEMAND,LOCALIZATION_ON_DEMAND,LOCALIZATION_SETTINGS,MOVEMENT_DETECTION,"
                            + "PLAY_SOUND,LISTENING,CONTACTS,ALARM,BLOCK_CALLS,CHAT,CALL,SWITCH_OFF,PEDOMETER"},
            {2, "GPS Tracker", "PERSONAL_TRACKER", "35000002", "black",
                    "LOCALIZATION_ON_DEMAND,LOCALIZATION_SETTINGS,MOVEMENT_DETECTION,PLAY_SOUND,LISTENING,SWITCH_OFF"},
            {3, "Senior Band", "BAND", "35000003", "black,white",
                    "PULSE_MEASUREMENT,PULSE_MEASUREMENT_ON_DEMAND,LOCALIZATION_ON_DEMAND,CONTACTS,CALL,PEDOMETER,"
                            + "MEDICINES_REMINDER,HEALTH_CARD,LISTENING_WITHOUT_CALLBACK"},
            {4, "Pet Tracker", "PET", "35000004", "orange",
                    "LOCALIZATION_ON_DEMAND,LOCALIZATION_SETTINGS,PLAY_SOUND"},
    };

    public static final int[] INTERVALS = {5, 15, 45, 60};

    /** id, required, title, document address, description. */
    public static final Object[][] AGREEMENTS = {
            {1L, true, "Terms of service", "http://127.0.0.1/terms", "I accept the terms of service"},
            {2L, true, "Privacy policy", "http://127.0.0.1/privacy", "I accept the processing of my data"},
            {3L, false, "Marketing", "", "I want to receive offers"},
    };

    /**
     * sku, type (1 CYCLE, 0 ONCE), price, description, SMS command, more info (an SMS package: the number), price text (icon key),
     * activation type (0 SMS, 1 FRAME, 2 NONE, 3 GOOGLE), title, headline, subscription bit.
     */
    public static final Object[][] PACKAGES = {
            {"premium_month", 1, "9.99 PLN", "Premium for one month", "", "Renews every month", "premium", 3,
                    "Premium", "All functions for the family", 1},
            {"premium_year", 1, "99.99 PLN", "Premium for one year", "", "Renews every year", "premium", 3,
                    "Premium yearly", "All functions, two months free", 1},
            {"standard_operator", 1, "4.92 PLN", "Standard billed by the operator", "", "Charged to the phone bill", "standard", 1,
                    "Standard", "History and auto localization", 4},
            {"tokens_10", 0, "2.46 PLN", "10 localization tokens", "LOC10", "7100", "tokens", 0,
                    "Tokens", "Ten localizations", 0},
            {"premium_sms", 1, "9.99 PLN", "Premium paid by SMS", "PREMIUM", "7100", "premium", 0,
                    "Premium by SMS", "All functions, paid by SMS", 1},
            {"PLAY_TOKENS", 0, "4.92 PLN", "20 localization tokens", "", "Charged to the phone bill", "tokens", 1,
                    "Tokens", "Twenty localizations on the phone bill", 0},
    };

    /** Operator-billed packages of the offers the app bundles: id, name. */
    public static final String[][] OPERATOR_PACKAGES = {{"PLAY_PREMIUM", "Premium"}, {"PLAY_VIP", "VIP"},
            {"PLUS_PREMIUM", "Premium"}, {"PLUS_VIP", "VIP"}, {"ORANGE_PREMIUM", "Premium"}, {"ORANGE_VIP", "VIP"},
            {"TMOBILE_PREMIUM", "Premium"}, {"TMOBILE_VIP", "VIP"}, {"PLAY_TOKENS", "Tokens"}};

    /** ApplicationFunctionality ordinals that need a package; the info screen of each is 100 + ordinal. */
    public static final List<Integer> PAID = Arrays.asList(1, 2, 4, 6, 7, 8, 9, 10, 11, 12);

    public static final String[] FUNCTIONALITIES = {"ZONES", "LOCALIZATION_HISTORY", "AUTO_LOCALIZATION", "CHILDREN_LIMIT",
            "GROUPS", "PERSONAL_TRACKER_FIND_WATCH", "PERSONAL_TRACKER_PULSE_MEASUREMNT", "PERSONAL_TRACKER_MONITOR",
            "PERSONAL_TRACKER_CHAT", "PERSONAL_TRACKER_ALARM_CLOCK", "PERSONAL_TRACKER_SILENCE_TIME",
            "PERSONAL_TRACKER_HISTORY", "PERSONAL_TRACKER_AUTOLOCALIZATION", "PERSONAL_TRACKER_GENERAL",
            "PERSONAL_TRACKER_MOVEMENT_ALARM", "PERSONAL_TRACKER_LOCALIZATION_ACCURACY", "PERSONAL_TRACKER_PEDOMETER"};

    public static Object[] model(int id) {
        for (Object[] model : MODELS) {
            if ((Integer) model[0] == id) {
                return model;
            }
        }
        return null;
    }

    /** The model of a valid IMEI (15 digits, Luhn check digit, known allocation code), or null. */
    public static Object[] modelOfImei(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int d = imei.charAt(14 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        if (sum % 10 != 0) {
            return null;
        }
        for (Object[] model : MODELS) {
            if (imei.startsWith((String) model[3])) {
                return model;
            }
        }
        return null;
    }

    /** The colour a device was made in, read off its serial part. */
    public static String colorOfImei(Object[] model, String imei) {
        String[] colors = ((String) model[4]).split(",");
        return colors[(imei.charAt(13) - '0') % colors.length];
    }

    /** The Subscriptions.Subscription name of a subscription bit. */
    public static String level(int bit) {
        return bit == 1 ? "PREMIUM" : bit == 2 ? "BR" : bit == 4 ? "STANDARD" : bit == 8 ? "VIP" : "FREEMIUM";
    }

    public static String operatorPackage(String id) {
        for (String[] p : OPERATOR_PACKAGES) {
            if (p[0].equals(id)) {
                return p[1];
            }
        }
        return null;
    }

    public static Object[] pack(String sku) {
        for (Object[] p : PACKAGES) {
            if (p[0].equals(sku)) {
                return p;
            }
        }
        return null;
    }

    /** The tracker functions map the app downloads: {"model": TrackerDevice}. */
    public static String deviceMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object[] m : MODELS) {
            List<Integer> intervals = new ArrayList<>();
            for (int i : INTERVALS) {
                intervals.add(i);
            }
            map.put(String.valueOf(m[0]), Json.map("id", m[0], "name", m[1], "type", m[2],
                    "available_colors", Arrays.asList(((String) m[4]).split(",")),
                    "functions", Arrays.asList(((String) m[5]).split(",")), "localization_intervals", intervals));
        }
        return Json.write(map);
    }

    public static List<Object> upsellSubscriptions() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            Object[] p = PACKAGES[i];
            if ((Integer) p[1] == 1) {
                list.add(Json.map("no", (long) i + 1, "title", p[8], "description", p[3], "fav_text", p[9], "trial_text", "",
                        "payment_type", "CYCLE", "activation_type", activation((Integer) p[7]), "subscription_id", p[0],
                        "la", (Integer) p[7] == 0 ? p[5] : "", "sms_cmd", p[4], "text_after", p[5]));
            }
        }
        return list;
    }

    public static String activation(int code) {
        return new String[]{"ACTIVATION_BY_SMS", "ACTIVATION_BY_FRAME", "NONE", "ACTIVATION_BY_GOOGLE"}[code];
    }

    public static List<Object> subscriptionGroups() {
        List<Object> ids = new ArrayList<>();
        for (Object s : upsellSubscriptions()) {
            ids.add(((Map<?, ?>) s).get("no"));
        }
        return new ArrayList<>(Arrays.asList(Json.map("no", 1L, "title", "Packages", "description", "Choose a package",
                "fav_text", "", "trial_text", "", "subscriptions", ids, "default_selected_subscription_id", ids.get(0),
                "subscriptions_description", "")));
    }

    /** The upsell schema JSON: an info screen for every paid function, and the packages behind it. */
    public static String upsellSchema() {
        List<Object> screens = new ArrayList<>();
        for (int f : PAID) {
            screens.add(Json.map("no", 100L + f, "title", "Premium function", "html",
                    "<p>This function needs a package. Your account is on the free level.</p>", "btn_text", "See packages",
                    "btn_action", 1L, "btn_link", "", "graphic_name", "", "graphic_url", "",
                    "app_functionality_action", FUNCTIONALITIES[f]));
        }
        return Json.write(Json.map(
                "actions", Arrays.asList(Json.map("no", 1L, "title", "Packages", "buttons", Arrays.asList(2L, 1L),
                        "no_token_buttons", new ArrayList<>(), "html", "")),
                "buttons", Arrays.asList(Json.map("no", 1L, "text", "Choose a package", "action_type", "ACTIVATE_SUBSCRIPTION",
                        "description", "", "trial_text", "", "subscriptions_groups", Arrays.asList(1L),
                        "default_selected_group_id", 1L, "la", "", "sms_cmd", "", "text_after", "", "subscription_key", "premium_month"),
                        Json.map("no", 2L, "text", "Not now", "action_type", "CLOSE_POPUP")),
                "subscriptions", upsellSubscriptions(),
                "subscriptions_groups", subscriptionGroups(),
                "app_screens", new ArrayList<>(),
                "tips", Arrays.asList(Json.map("no", 1L, "title", "Tip", "text", "Where is %child_name%? Add the places she visits.",
                        "btn_text", "Learn more", "info_screen", 101L)),
                "info_screens", screens));
    }
}
