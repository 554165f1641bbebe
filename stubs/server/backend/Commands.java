/*
 * Replacement for the app's backend, for local runs and tests: the text-protocol commands of the
 * replacement server. Each answer is computed from the in-memory Store in exactly the layout the
 * app's request class reads in its parseResponse.
 */
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store.Account;
import backend.Store.Child;
import backend.Store.Contact;
import backend.Store.Person;
import backend.Store.Place;
import backend.Store.Point;
import backend.Store.Tracked;
import backend.Store.Tracker;
import backend.Store.Voice;

public class Commands {

    /** Commands sent before login: they carry no session. */
    public static final Set<String> PRE_LOGIN = new HashSet<>(Arrays.asList("GJD_cn", "GJD_a2", "GJD_otp", "GJD_vrfotp",
            "GJD_rpotp", "GJD_vp2", "GJD_vp3", "GJD_vr", "GJD_r3", "GJD_r4", "GJDW_gl", "GJDW_l", "GJDW_p"));

    /** Commands whose single field is raw JSON. */
    public static final Set<String> JSON = new HashSet<>(Arrays.asList("GJDPT_hccrud", "GJD_gcsl", "GJD_mp", "GJDPT_lt",
            "GJDPT_mscrud"));

    public final Store store;

    public Commands(Store store) {
        this.store = store;
    }

    /** An answer in the error form: GJD_E,code,params. */
    public static class Problem extends RuntimeException {
        public final int code;

        public Problem(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One decoded request frame. */
    public static class Frame {
        public String command, json = "", language = "";
        public String[] fields = new String[0];
        public Account account;

        public String s(int i) {
            return i < fields.length ? fields[i] : "";
        }

        public long l(int i) {
            try {
                return Long.parseLong(s(i));
            } catch (NumberFormatException e) {
                throw new Problem(0, command + ": field " + i + " is not a number");
            }
        }

        public int i(int i) {
            return (int) l(i);
        }

        public Long optLong(int i) {
            return s(i).isEmpty() ? null : l(i);
        }

        public double d(int i) {
            try {
                return Double.parseDouble(s(i));
            } catch (NumberFormatException e) {
                throw new Problem(0, command + ": field " + i + " is not a number");
            }
        }

        public boolean b(int i) {
            return "1".equals(s(i)) || "true".equals(s(i));
        }
    }

    /** A reply frame: the command echoed, then the fields. */
    public static class Reply {
        public final StringBuilder sb;

        public Reply(String command) {
            sb = new StringBuilder(command);
        }

        /** Fields read with nextString or as numbers and flags. */
        public Reply add(Object... values) {
            for (Object v : values) {
                sb.append(',').append(value(v));
            }
            return this;
        }

        /** A field read raw (nextToken): only the frame separators are escaped. */
        public Reply raw(String v) {
            sb.append(',').append(percent(v.replace(",", "&#44;").replace("*", "&#42;")));
            return this;
        }

        /** n empty fields. */
        public Reply skip(int n) {
            for (int i = 0; i < n; i++) {
                sb.append(',');
            }
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    public static String value(Object v) {
        if (v == null) {
            return "";
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof Number) {
            return v.toString();
        }
        // the app URL-decodes the whole reply, then reads each field through fromHtml
        return percent(v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace(",", "&#44;").replace("*", "&#42;").replace("\n", "\\n"));
    }

    public static String percent(String v) {
        return v.replace("%", "%25").replace("+", "%2B");
    }

    public static String error(int code, String message) {
        return "GJD_E," + code + "," + value(message);
    }

    public static void check(boolean condition, String problem) {
        if (!condition) {
            throw new Problem(5, problem);
        }
    }

    public static boolean validMsisdn(String msisdn) {
        return msisdn != null && msisdn.replaceAll("[ -]", "").matches("\\+?\\d{9,15}");
    }

    public static boolean validTime(String time) {
        return time.isEmpty() || time.matches("([01]?\\d|2[0-3]):[0-5]\\d");
    }

    public Tracked object(Frame f, long id) {
        Tracked o = store.find(f.account, id);
        check(o != null, "No such child or device: " + id);
        return o;
    }

    public Tracker tracker(Frame f, long id) {
        Tracked o = object(f, id);
        check(o instanceof Tracker, "No such device: " + id);
        return (Tracker) o;
    }

    public Child child(Frame f, long id) {
        Tracked o = object(f, id);
        check(o instanceof Child, "No such child: " + id);
        return (Child) o;
    }

    /** A function that needs a package answers error 9 with its info screen on the free level. */
    public static void paid(Account account, int functionality) {
        if (account.mask == 0 && Catalog.PAID.contains(functionality)) {
            throw new Problem(9, String.valueOf(100 + functionality));
        }
    }

    @SuppressWarnings("unchecked")
    public String handle(Frame f) {
        Account a = f.account;
        Reply r = new Reply(f.command);
        switch (f.command) {
            // ---- registration, login, account ---------------------------------------------------
            case "GJD_cn": {
                check(validMsisdn(f.s(0)), "Invalid phone number");
                store.lastMsisdn = f.s(0);
                Account found = store.accounts.get(f.s(0));
                r.add(found != null, found != null ? found.name : "", store.operators.getOrDefault(f.s(0), ""));
                agreements(r, null);
                return r.add("").toString();
            }
            case "GJD_otp": {
                check(validMsisdn(f.s(0)), "Invalid phone number");
                boolean exists = store.accounts.containsKey(f.s(0));
                check(!"REGISTRATION".equals(f.s(1)) || !exists, "The number is already registered");
                check("REGISTRATION".equals(f.s(1)) || "INVITATION".equals(f.s(1)) || exists, "No account for this number");
                store.lastMsisdn = f.s(0);
                store.issueCode(f.s(0), f.s(1));
                return r.toString();
            }
            case "GJD_vp3":
                return r.add(store.checkCode(registration(f.s(1)), f.s(0))).toString();
            case "GJD_vp2": {
                int result = store.checkCode(registration(f.s(1)), f.s(0));
                List<Object> subscriptions = new ArrayList<>();
                subscriptions.add(Json.map("subscriptionKey", "", "headerText", "Free", "agreementText", "",
                        "advertText", "Localization of the family", "selectedByDefault", true, "rowValues", Json.map("name", "Free")));
                for (Object s : Catalog.upsellSubscriptions()) {
                    Map<?, ?> m = (Map<?, ?>) s;
                    subscriptions.add(Json.map("subscriptionKey", m.get("subscription_id"), "headerText", m.get("title"),
                            "agreementText", "Needs payment", "advertText", m.get("fav_text"), "selectedByDefault", false,
                            "rowValues", Json.map("name", m.get("title"))));
                }
                return r.raw(Json.write(Json.map("pinVerificationResult",
                        new String[]{"FAIL_WRONG_PIN", "OK", "FAIL_PIN_NOT_ACTIVE"}[result],
                        "subscriptionTable", Json.map("globalAdvertText", "", "subscriptions", subscriptions,
                                "rowDefinitions", Arrays.asList(Json.map("rowKey", "name", "rowLabel", "Package", "rowIndex", 0,
                                        "rowType", "java.lang.String"))),
                        "orderButtonText", "Register", "regulationAcceptanceText", "", "earlyAccessText", "",
                        "switchSubscriptionText", "", "skip", false, "paymentObligationSubtext", ""))).toString();
            }
            case "GJD_vrfotp":
                return r.add(store.checkCode(f.s(0), f.s(1))).toString();
            case "GJD_rpotp": {
                Account found = store.accounts.get(f.s(0));
                Store.Code code = store.codes.get(f.s(0));
                check(found != null, "No account for this number");
                check(code != null && code.verified && code.code.equals(f.s(1)), "The code is wrong or expired");
                check(!f.s(2).isEmpty(), "The password is empty");
                found.password = f.s(2);
                store.codes.remove(f.s(0));
                return r.toString();
            }
            case "GJD_r4": {
                // as called: name, email, password, subscription key, registration key
                String msisdn = registration(f.s(4));
                Store.Code code = msisdn != null ? store.codes.get(msisdn) : null;
                if (code == null || !code.verified) {
                    return r.add(0, "The phone number is not verified").toString();
                } else if (store.accounts.containsKey(msisdn)) {
                    return r.add(2, "The number is already registered").toString();
                } else if (f.s(2).isEmpty()) {
                    return r.add(3, "The password is empty").toString();
                }
                Account created = store.addAccount(msisdn, f.s(2), f.s(0));
                created.email = f.s(1);
                store.codes.remove(msisdn);
                return r.add(1, f.s(3).isEmpty() ? "" : "The package needs payment. The account starts on the free level.")
                        .toString();
            }
            case "GJD_vr": {
                // 12, sim serial, phone, password (sent as iccid), nickname, play code
                int status;
                String message;
                if (!validMsisdn(f.s(2)) || f.s(3).isEmpty()) {
                    status = 1;
                    message = "Enter a valid phone number and password";
                } else if (store.accounts.containsKey(f.s(2))) {
                    status = 2;
                    message = "The number is already registered";
                } else if (f.s(5).isEmpty()) {
                    // no operator code: the number is proven by a one-time code sent by SMS;
                    // the number is the key the PIN check and the registration name
                    status = 0;
                    message = f.s(2);
                    store.issueCode(f.s(2), "REGISTRATION");
                } else if (!f.s(2).equals(store.playCodes.get(f.s(5)))) {
                    status = 3;
                    message = "The operator did not confirm this number";
                } else {
                    status = 0;
                    message = f.s(2);
                    Store.Code code = new Store.Code();
                    code.code = f.s(5);
                    code.type = "PLAY";
                    code.password = f.s(3);
                    code.verified = true;
                    store.codes.put(f.s(2), code);
                }
                // the Play form shows the field after the flags (read as playCode) when refused
                return r.add(status, message, -1, false, false, false, false, status == 0 ? f.s(5) : message).skip(2).toString();
            }
            case "GJD_r3": {
                Store.Code code = store.codes.get(f.s(0));
                if (code == null || !"PLAY".equals(code.type) || store.accounts.containsKey(f.s(0))) {
                    return r.add(1, "", "The registration was not validated").toString();
                }
                Account created = store.addAccount(f.s(0), code.password, "");
                created.playCode = code.code;
                store.playCodes.put(code.code, f.s(0));
                store.codes.remove(f.s(0));
                return r.add(0, f.s(0), "").toString();
            }
            case "GJD_a2":
                return login(f, r);
            case "GJD_lo":
                // the app sends it whenever it leaves the map; the installation keeps its
                // auto-login (a logout on the phone forgets the installation id there)
                store.sessions.remove(a.sessionKey);
                a.sessionKey = null;
                return r.toString();
            case "GJD_da":
                store.deleteAccount(a);
                return r.toString();
            case "GJD_ep":
                // the prompt that the login reply asked for sends no old password
                check(a.password.equals(f.s(1)) || f.s(1).isEmpty() && !a.passwordChange.isEmpty(), "The old password is wrong");
                check(!f.s(0).isEmpty(), "The new password is empty");
                a.password = f.s(0);
                a.passwordChange = "";
                return r.toString();
            case "GJD_ek":
                check(f.s(1).isEmpty() || f.s(1).matches("[^@\\s]+@[^@\\s]+"), "Invalid e-mail address");
                a.name = f.s(0);
                a.email = f.s(1);
                return r.add(true, "Saved").toString();
            case "GJD_fcm":
                a.fcmToken = f.s(0);
                return r.toString();
            case "GJD_sf":
                a.feedback.add(f.b(1) ? f.s(2) + ": " + f.s(0) : f.s(0));
                return r.toString();
            case "GJD_ga":
                agreements(r, a);
                return r.raw("Agreements").raw("Please accept the agreements").toString();
            case "GJD_sa":
                for (int i = 0, n = f.i(0); i < n; i++) {
                    a.agreements.put(f.l(1 + 2 * i), f.b(2 + 2 * i));
                }
                a.agreementsRequired = false;
                return r.toString();
            case "GJD_gns":
                for (boolean b : a.notifications) {
                    r.add(b);
                }
                return r.toString();
            case "GJD_sns":
                for (int i = 0; i < 7; i++) {
                    a.notifications[i] = f.b(i);
                }
                return r.toString();
            case "GJDVIP_gcls":
                return r.add(a.autoInterval, 15, 240, 15, a.autoStart, a.autoEnd).toString();
            case "GJDVIP_scli": {
                paid(a, 2);
                int interval = f.i(0);
                check(interval == 0 || (interval >= 15 && interval <= 240 && interval % 15 == 0), "Invalid interval");
                check(validTime(f.s(1)) && validTime(f.s(2)), "Invalid time");
                a.autoInterval = interval;
                a.autoStart = f.s(1);
                a.autoEnd = f.s(2);
                return r.toString();
            }
            case "GJD_gcsl": {
                List<Object> shares = new ArrayList<>();
                for (Child c : a.children.values()) {
                    shares.add(Json.map("childId", c.id, "childName", c.name, "childPhone", c.msisdn,
                            "share", a.shares.getOrDefault(c.id, false)));
                }
                return r.add(Json.write(Json.map("shareLocations", shares))).toString();
            }
            case "GJD_scsl":
                a.shares.put(child(f, f.l(0)).id, f.b(1));
                return r.toString();

            // ---- packages and payment -----------------------------------------------------------
            case "GJD_cf": {
                int functionality = f.i(0);
                boolean blocked = a.mask == 0 && Catalog.PAID.contains(functionality);
                int count = functionality == 3 ? (a.mask != 0 || a.children.isEmpty() ? 1 : 0) : (blocked ? 0 : 1);
                return r.add(count, blocked ? (Object) (100 + functionality) : null).toString();
            }
            case "GJD_mp": {
                List<Object> devices = new ArrayList<>();
                for (Tracker t : a.trackers.values()) {
                    devices.add(Json.map("device_id", t.id, "device_name", t.name, "active", t.status == 1, "valid_to", t.validTo,
                            "package_name", t.packageName, "payment_type", t.paymentType));
                }
                List<Object> subscriptions = new ArrayList<>();
                for (Object[] p : Catalog.PACKAGES) {
                    if ((a.mask & (Integer) p[10]) != 0) {
                        subscriptions.add(Json.map("subscription_name", p[8], "subscription_level", Catalog.level((Integer) p[10]),
                                "valid_to", Instant.ofEpochMilli(a.paidFrom).atZone(ZoneId.systemDefault()).plusMonths(1).toInstant()
                                        .toEpochMilli(), "active", true, "subscription_key", p[0]));
                    }
                }
                return r.add(Json.write(Json.map("devices", devices, "subscriptions", subscriptions))).toString();
            }
            case "GJD_su": {
                // a GPS device's (PGPS) package is billed by the operator; the other contexts get every subscription
                List<Object> offer = Catalog.upsellSubscriptions();
                offer.removeIf(s -> "PGPS".equals(f.s(0)) && !"ACTIVATION_BY_FRAME".equals(((Map<?, ?>) s).get("activation_type")));
                return r.raw(Json.write(Json.map("subscriptions", offer,
                        "subscriptions_groups", Catalog.subscriptionGroups(),
                        "validUntil", System.currentTimeMillis() + 24 * 3600 * 1000L))).toString();
            }
            case "GJD_pay":
                r.add(Catalog.PACKAGES.length);
                for (Object[] p : Catalog.PACKAGES) {
                    r.add(p[0], p[1], (a.mask & (Integer) p[10]) != 0, p[2], p[3], p[4], p[5], p[6], p[7]);
                }
                return r.toString();
            case "GJD_payd": {
                Object[] p = Catalog.pack(f.s(0));
                check(p != null, "No such package");
                return r.add(p[8], p[9], (a.mask & (Integer) p[10]) != 0, p[2], p[6], p[5]).raw((String) p[3])
                        .add(p[9], p[0], p[7]).toString();
            }
            case "GJD_pa": {
                // serial number, package id, one-time code, activation type; the add-on screen sends (sku, title)
                String id = f.s(0).isEmpty() ? f.s(1) : f.s(0);
                Object[] p = Catalog.pack(id);
                String operator = Catalog.operatorPackage(id);
                check(p != null || operator != null, "No such package");
                // nothing is activated without a confirmed payment, which this server never receives; the operator's are ordered
                check(p == null || operator != null, "The payment for " + (p != null ? p[8] : "") + " is not confirmed. The package is not active.");
                if ("SMS".equals(f.s(3)) && f.s(2).isEmpty()) {
                    store.issueCode(a.msisdn, "PACKAGE");
                    return r.add("We sent a code to " + a.msisdn + ". Enter it to confirm the order.").toString();
                }
                check(f.s(2).isEmpty() || store.checkCode(a.msisdn, f.s(2)) == 1, "The code is wrong or expired");
                // the operator bills the order; the package starts only once it confirms the payment
                a.orders.add(id);
                return r.add("Your order of " + operator + " was passed to the operator. The package starts once the operator "
                        + "confirms the payment.").toString();
            }
            case "GJD_ngpa":
                return r.add(0, "The purchase could not be verified. Nothing was activated.").toString();

            // ---- children -------------------------------------------------------------------------
            case "GJD_ce": {
                check(!f.s(1).trim().isEmpty(), "Enter a name");
                check(validMsisdn(f.s(2)), "Invalid phone number");
                Long id = f.optLong(0);
                for (Tracked o : store.objects.values()) {
                    if (o.account == a && f.s(2).equals(o.msisdn) && (id == null || o.id != id)) {
                        return r.add(o.isTracker() ? 3 : 1, o.id, "").toString();
                    }
                }
                Child c = id == null ? store.addChild(a, f.s(1), f.s(2), f.s(3)) : child(f, id);
                c.name = f.s(1);
                c.msisdn = f.s(2);
                c.email = f.s(3);
                return r.add(0, c.id, a.name + " invites you to share your location. Install the app and accept the invitation "
                        + c.id + ".").toString();
            }
            case "GJD_cd":
                store.remove(child(f, f.l(0)));
                return r.toString();
            case "GJD_ra": {
                Child c = child(f, f.l(0));
                c.commands.add(f.i(1) == 1 ? "AGREE_REQUEST" : "CHECK_IN");
                return r.toString();
            }
            case "GJD_gbas": {
                // the child's agreement status and app, then the title and the SMS text of the no-app prompt
                Child c = child(f, f.l(0));
                return r.add(c.status, c.appActivated, c.name, a.name + " asks you to install the family locator app and "
                        + "accept the location agreement " + c.id + ".").toString();
            }
            case "GJDVIP_co":
            case "GJDVIP_tf":
            case "GJDPT_fw":
                object(f, f.l(0)).commands.add(f.command.equals("GJDPT_fw") ? "FORWARD" : "REFRESH");
                return r.toString();
            case "GJDBRR_sa": {
                Child c = child(f, f.l(0));
                c.invitations++;
                c.commands.add("INVITE");
                return r.toString();
            }
            case "GJD_sm": {
                Tracked o = object(f, f.l(0));
                // status 0 sent, 1 failed (no SMS tokens left), then the tokens left
                if (a.smsTokens <= 0) {
                    return r.add(1, a.locTokens, a.smsTokens).toString();
                }
                a.smsTokens--;
                o.sms.add(f.s(1));
                return r.add(0, a.locTokens, a.smsTokens).toString();
            }
            case "GJDW_gl": {
                Account owner = byInstallation(f.s(0));
                r.add(owner.children.size());
                for (Child c : owner.children.values()) {
                    r.add(c.id, c.name, c.msisdn, c.email, c.status, c.hasSmartphone, null, c.autoguard, c.lat, c.lon,
                            c.description, c.description, Store.date(c.timestamp), c.timestamp, c.accuracy, c.source,
                            c.alertType == 0 ? "" : String.valueOf(c.alertType), c.alertId, c.alertCategory,
                            c.alertTimestamp, c.appActivated, c.manageable, c.favourite);
                }
                return r.toString();
            }
            case "GJDW_l": {
                Account owner = byInstallation(f.s(0));
                String token = f.s(2);
                if (!owner.equals(store.widgetTokens.get(token))) {
                    token = store.token();
                    store.widgetTokens.put(token, owner);
                }
                f.account = owner;
                Child c = child(f, f.l(1));
                locate(c);
                if (c.requestStatus == 3) {
                    store.widgetPending.computeIfAbsent(token, k -> new HashSet<>()).add(c.id);
                }
                return status(r, c, token).toString();
            }
            case "GJDW_p": {
                Account owner = store.widgetTokens.get(f.s(0));
                if (owner == null) {
                    throw new Problem(1, "Unknown widget token");
                }
                List<Child> done = new ArrayList<>();
                for (Child c : owner.children.values()) {
                    if (store.widgetPending.getOrDefault(f.s(0), new HashSet<>()).contains(c.id) && c.requestStatus != 3) {
                        done.add(c);
                        store.widgetPending.get(f.s(0)).remove(c.id);
                    }
                }
                r.add(done.size());
                for (Child c : done) {
                    status(r, c, f.s(0));
                }
                return r.toString();
            }

            // ---- localization -----------------------------------------------------------------------
            case "GJD_l2": {
                Child c = child(f, f.l(0));
                locate(c);
                // positions 0-20 as LocationDataRequest reads them, and one more for a reader one off
                return r.add(c.id, 0, c.requestStatus, provider(c), c.msisdn, c.email, c.description, "", c.lat, c.lon,
                        c.description, c.description, Store.date(c.timestamp), c.timestamp, null, c.accuracy,
                        c.tip, 0, 0, null, c.appActivated, c.appActivated).toString();
            }
            case "GJDPT_l": {
                Tracker t = tracker(f, f.l(0));
                locate(t);
                // the last field names an upsell info screen for better accuracy, when one is offered
                return r.add(t.id, t.requestStatus, provider(t), t.msisdn, t.lat, t.lon, t.description, t.timestamp, t.accuracy,
                        null, t.source, t.upsell).toString();
            }
            case "GJD_gc": {
                Tracked o = object(f, f.l(0));
                locate(o);
                boolean located = o.requestStatus == 2;
                return r.add(o.id, "", o.name, o.requestStatus, "", located ? o.name + ": " + o.description
                        : "A localization request was sent to " + o.name, located).toString();
            }
            case "GJD_p":
                return poll(a, r);
            case "GJDPT_lt": {
                List<Object> results = new ArrayList<>();
                for (Object item : (List<?>) Json.object(f.json).get("trackers")) {
                    Map<?, ?> m = (Map<?, ?>) item;
                    long id = ((Number) m.get("tracker_id")).longValue();
                    Tracked o = store.find(a, id);
                    boolean on = Boolean.TRUE.equals(m.get("active"));
                    String message = !(o instanceof Tracker) ? "No such device"
                            : !on || ((Tracker) o).online && o.lat != null ? "" : "The device is offline";
                    if (message.isEmpty()) {
                        Tracker t = (Tracker) o;
                        t.live = on;
                        t.liveEnd = t.live ? System.currentTimeMillis() + 10 * 60 * 1000L : 0;
                        t.commands.add(t.live ? "LIVE_ON" : "LIVE_OFF");
                    }
                    results.add(Json.map("tracker_id", id, "status", message.isEmpty() ? "SUCCESS" : "ERROR",
                            "message", message));
                }
                return r.raw(Json.write(Json.map("trackers", results))).toString();
            }
            case "GJDPT_ltping": {
                List<Object> positions = new ArrayList<>();
                for (Tracker t : a.trackers.values()) {
                    // the app asks about every tracker it switched on, so live tracking lasts while it pings
                    if (t.live) {
                        t.liveEnd = System.currentTimeMillis() + 10 * 60 * 1000L;
                        positions.add(Json.map("tracker_id", t.id, "lat", t.lat, "lon", t.lon, "description", t.description,
                                "accuracy", t.accuracy, "loc_timestamp", t.timestamp,
                                "loc_type", new String[]{"GPS", "GPS", "WIFI", "NETWORK", "CELLID", "GSM"}[t.source],
                                "battery", t.battery, "est_uptime", t.battery * 12));
                    }
                }
                return r.raw(Json.write(Json.map("trackers", positions))).toString();
            }

            // ---- history ------------------------------------------------------------------------------
            case "GJDPT_the":
            case "GJDVIP_th": {
                Tracked o = object(f, f.l(0));
                paid(a, o.isTracker() ? 11 : 1);
                List<Point> points = new ArrayList<>();
                for (Point p : o.history) {
                    if (p.timestamp >= f.l(1) && p.timestamp <= f.l(2)) {
                        points.add(0, p);
                    }
                }
                r.add(points.size());
                for (Point p : points) {
                    Long alertTs = p.alertType != 0 ? p.timestamp : null;
                    Integer alert = p.alertType != 0 ? p.alertType : null;
                    // an alert's registry id, which the event's details ask for
                    long registry = p.alertType != 0 ? p.id : 0;
                    if (o.isTracker()) {
                        r.add(p.lat, p.lon, p.description, p.timestamp, alertTs, p.source, p.accuracy, registry, alert);
                    } else {
                        r.add(p.id, p.lat, p.lon, null, p.description, null, p.timestamp, alertTs, null, p.source, null,
                                p.accuracy, registry, alert).skip(7);
                    }
                }
                return r.toString();
            }
            case "GJDBRR_erd": {
                Child c = child(f, f.l(0));
                Point p = historyItem(c, f.l(1));
                check(p.alertType != 0, "No such alert");
                r.add(p.id, c.name, p.timestamp, Store.alertName(false, p.alertType), p.cancelled ? "1" : "0",
                        p.alertType, p.description, "", c.msisdn, p.timestamp, p.name, "", p.lon, p.lat, p.accuracy)
                        .add("", null, "", "", null, null, null, "1", p.media.size());
                for (Store.Media m : p.media) {
                    r.add(m.url, m.fileName, m.type, "", c.name, Store.date(p.timestamp), m.length, m.file.length + " B");
                }
                // the notified persons (the child's notification persons), as the app reads them: name, number, type
                r.add(null, c.persons.size());
                for (Person n : c.persons) {
                    r.add((n.first + " " + n.last).trim(), n.phone, "");
                }
                return r.add(p.id, p.description, Store.alertName(false, p.alertType), Store.date(p.timestamp)).toString();
            }
            case "GJDPT_ad": {
                Tracker t = tracker(f, f.l(0));
                Point p = historyItem(t, f.l(1));
                return r.add(p.id, p.lat, p.lon, p.description, p.timestamp, "", p.accuracy,
                        "", "", p.alertType != 0 ? (Object) p.alertType : null).toString();
            }
            case "GJDBRR_erc": {
                Point p = null;
                for (Tracked o : store.objects.values()) {
                    for (Point item : o.history) {
                        if (o.account == a && item.id == f.l(1)) {
                            p = item;
                            if (o.alertId != null && o.alertId == item.id) {
                                o.alertType = 0;
                                o.alertId = null;
                                o.alertCategory = "";
                            }
                        }
                    }
                }
                check(p != null, "No such history item");
                p.cancelled = true;
                return r.toString();
            }
            case "GJDVIP_sr": {
                check(f.s(0).matches("[^@\\s]+@[^@\\s]+"), "Invalid e-mail address");
                Tracked o = object(f, f.l(2));
                int n = 0;
                for (Point p : o.history) {
                    n += p.timestamp >= f.l(3) && p.timestamp <= f.l(4) ? 1 : 0;
                }
                a.reports.add(f.s(0) + " | " + f.s(1) + " | " + o.name + " | " + n + " points");
                return r.toString();
            }
            case "GJD_rd": {
                Child c = null;
                for (Child child : a.children.values()) {
                    c = child.routeName.equals(f.s(0)) ? child : c;
                }
                check(c != null, "No such route");
                long after = f.optLong(1) != null ? f.l(1) : 0;
                List<Point> points = new ArrayList<>();
                for (Point p : c.route) {
                    if (p.id > after) {
                        points.add(p);
                    }
                }
                r.skip(4).add(c.lat, c.lon).raw(c.routeEnabled ? "ROUTE_STARTED" : "ROUTE_FINISH")
                        .raw(c.alertType == 1 ? "DANGER" : "OK").skip(1).add(points.size());
                for (Point p : points) {
                    r.add(p.id, p.lat, p.lon, null, p.timestamp, p.timestamp, 0L, null).raw("");
                }
                return r.toString();
            }

            // ---- places ---------------------------------------------------------------------------------
            case "GJD_zcrud": {
                // an update answers no id: the editor reads an id there as the place's deletion
                long id = place(f);
                return r.add(f.i(0) == 2 ? null : (Object) id).toString();
            }

            // ---- notification persons --------------------------------------------------------------------
            case "GJDBRR_n": {
                Child c = child(f, f.l(0));
                r.add(f.l(0), c.persons.size());
                for (Person p : c.persons) {
                    // the app reads the status from the last field
                    r.add(p.id, p.type, p.first, p.last, p.phone, p.email, p.status);
                }
                return r.toString();
            }
            case "GJDBRR_nel": {
                Child c = child(f, f.l(0));
                if ("D".equals(f.s(1))) {
                    check(c.persons.removeIf(p -> String.valueOf(p.id).equals(f.s(5))), "No such person");
                } else {
                    check(!f.s(6).trim().isEmpty(), "Enter a name");
                    Person p = new Person();
                    p.id = store.newId();
                    p.type = f.i(4);
                    p.status = f.s(2);
                    p.first = f.s(6);
                    p.last = f.s(7);
                    p.phone = f.s(8);
                    c.persons.add(p);
                }
                return r.toString();
            }
            case "GJDBRR_neo": {
                Child c = child(f, f.l(0));
                for (Person p : c.persons) {
                    if (p.id == f.l(2)) {
                        p.first = f.s(3);
                        p.last = f.s(4);
                        p.phone = f.s(5);
                        p.status = f.s(6);
                        return r.toString();
                    }
                }
                throw new Problem(5, "No such person");
            }

            // ---- trackers and watches -------------------------------------------------------------
            case "GJDPT_exist": {
                Object[] model = Catalog.modelOfImei(f.s(0));
                check(model != null, "Unknown device number (IMEI)");
                boolean added = false;
                for (Tracked o : store.objects.values()) {
                    added |= o instanceof Tracker && ((Tracker) o).imei.equals(f.s(0));
                }
                return r.add(added, model[0], Catalog.colorOfImei(model, f.s(0)), model[1], "WATCH".equals(model[2]), null,
                        "", "").toString();
            }
            case "GJDPT_crud":
                return trackerCrud(f, r);
            case "GJDPT_off": {
                Tracker t = tracker(f, f.l(0));
                t.online = false;
                t.live = false;
                t.commands.add("OFF");
                return r.toString();
            }
            case "GJDPT_rt": {
                Tracker t = tracker(f, f.l(0));
                check(validMsisdn(f.s(1)), "Invalid phone number");
                t.msisdn = f.s(1);
                t.configStatus = 2;
                t.configPercent = 50;
                t.commands.add("CONFIGURE");
                return r.toString();
            }
            case "GJDPT_m":
                paid(a, 7);
                tracker(f, f.l(0)).commands.add("MONITOR");
                return r.toString();
            case "GJDPT_rpm":
                paid(a, 6);
                tracker(f, f.l(0)).commands.add("PULSE");
                return r.toString();
            case "GJDPT_li": {
                Tracker t = tracker(f, f.l(0));
                check(f.i(1) >= 0 && validTime(f.s(2)) && validTime(f.s(3)), "Invalid localization settings");
                t.interval = f.i(1);
                t.intervalStart = f.s(2);
                t.intervalEnd = f.s(3);
                t.commands.add("INTERVAL " + t.interval);
                return r.toString();
            }
            case "GJDPT_gli": {
                Tracker t = tracker(f, f.l(0));
                // the interval, then the hours it runs between ("HH:mm"; empty for all day)
                return r.add(t.interval, t.intervalStart, t.intervalEnd).toString();
            }
            case "GJDPT_swc": {
                Tracker t = tracker(f, f.l(1));
                int action = f.i(0);
                for (int i = 0, n = f.i(2); i < n; i++) {
                    long id = f.optLong(3 + 4 * i) != null ? f.l(3 + 4 * i) : 0;
                    t.contacts.removeIf(c -> c.id == id);
                    if (action != 1) {
                        check(validMsisdn(f.s(5 + 4 * i).replace(" ", "")), "Invalid phone number");
                        Contact c = new Contact();
                        c.id = id > 0 ? id : store.newId();
                        c.name = f.s(4 + 4 * i);
                        c.phone = f.s(5 + 4 * i);
                        c.selected = f.b(6 + 4 * i);
                        t.contacts.add(c);
                    }
                }
                return r.add(action).toString();
            }
            case "GJDPT_gwcl": {
                Tracker t = tracker(f, f.l(0));
                r.add(t.contacts.size());
                for (Contact c : t.contacts) {
                    r.add(c.id, c.name, c.phone, c.selected);
                }
                return r.toString();
            }
            case "GJDPT_acc": {
                if (f.fields.length == 0) {
                    return r.add(0).toString();
                }
                Tracker t = tracker(f, f.l(0));
                int action = f.fields.length > 1 ? f.i(1) : 3;
                long id = f.fields.length > 2 ? f.l(2) : 0;
                if (action == 0 || action == 2) {
                    paid(a, 9);
                    t.alarms.removeIf(al -> al[0] == id);
                    long[] alarm = new long[9];
                    alarm[0] = id > 0 ? id : store.newId();
                    alarm[1] = f.l(4);
                    for (int i = 0; i < 7; i++) {
                        alarm[2 + i] = f.b(5 + i) ? 1 : 0;
                    }
                    t.alarms.add(alarm);
                    return r.add(alarm[0]).toString();
                } else if (action == 1) {
                    check(t.alarms.removeIf(al -> al[0] == id), "No such alarm");
                }
                return r.add(id).toString();
            }
            case "GJDPT_acl": {
                Tracker t = tracker(f, f.l(0));
                r.add(t.alarms.size());
                for (long[] al : t.alarms) {
                    r.add(al[0], al[0], al[0]).raw("ACTIVE").add(al[1]);
                    for (int i = 0; i < 7; i++) {
                        r.add(al[2 + i] == 1);
                    }
                }
                return r.toString();
            }
            case "GJDPT_spc": {
                Tracker t = tracker(f, f.l(0));
                int action = f.i(1);
                long id = f.l(2);
                t.blocks.removeIf(bl -> bl[0].equals(String.valueOf(id)));
                if (action != 1) {
                    paid(a, 10);
                    check(validTime(f.s(4)) && validTime(f.s(5)) && !f.s(4).isEmpty() && !f.s(5).isEmpty(), "Invalid time");
                    long newId = id > 0 ? id : store.newId();
                    t.blocks.add(new String[]{String.valueOf(newId), f.s(4), f.s(5), f.s(3)});
                    return r.add(newId).toString();
                }
                return r.add(id).toString();
            }
            case "GJDPT_spl": {
                Tracker t = tracker(f, f.l(0));
                r.add(t.blocks.size());
                for (String[] bl : t.blocks) {
                    r.add(Long.valueOf(bl[0]), Long.valueOf(bl[0])).raw(bl[3]).add(today(bl[1]), today(bl[2]));
                }
                return r.toString();
            }
            case "GJDPT_hccrud": {
                Map<String, Object> body = Json.object(f.json);
                Tracker t = tracker(f, ((Number) body.get("tracker_id")).longValue());
                String action = String.valueOf(body.get("action"));
                if ("0".equals(action) || "2".equals(action)) {
                    t.healthCard = (Map<String, Object>) body.get("health_card");
                } else if ("1".equals(action)) {
                    t.healthCard = null;
                }
                return r.add(Json.write(Json.map("action", action, "health_card", t.healthCard))).toString();
            }
            case "GJDPT_mscrud": {
                Map<String, Object> body = Json.object(f.json);
                Tracker t = tracker(f, ((Number) body.get("tracker_id")).longValue());
                int action = ((Number) body.get("action")).intValue();
                Map<String, Object> medicine = (Map<String, Object>) body.get("medicine");
                if (action != 3) {
                    check(medicine != null, "No medicine");
                    long id = medicine.get("id") instanceof Number ? ((Number) medicine.get("id")).longValue() : 0;
                    t.medicines.removeIf(m -> ((Number) m.get("id")).longValue() == id);
                    if (action != 1) {
                        check(medicine.get("name") != null && !medicine.get("name").toString().trim().isEmpty(), "Enter a name");
                        medicine.put("id", id > 0 ? id : store.newId());
                        t.medicines.add(medicine);
                    }
                }
                return r.raw(Json.write(Json.map("action", action, "tracker_id", t.id, "medicines", t.medicines))).toString();
            }
            case "GJDPT_gsvml": {
                Tracker t = tracker(f, f.l(0));
                long anchor = f.l(1);
                boolean asc = "ASC".equals(f.s(3));
                List<Voice> list = new ArrayList<>();
                for (Voice v : t.voices) {
                    if (anchor <= 0 || (asc ? v.id > anchor : v.id < anchor)) {
                        list.add(v);
                    }
                }
                int count = Math.max(0, f.i(2));
                list = asc ? list.subList(0, Math.min(count, list.size())) : list.subList(Math.max(0, list.size() - count), list.size());
                r.add(list.size());
                for (Voice v : list) {
                    r.add(v.id, t.id, "", v.out ? "OUT" : "IN", v.read, v.timestamp, (long) v.audio.length);
                    v.read = true;
                }
                return r.toString();
            }
            case "GJDPT_dsvm": {
                Tracker t = tracker(f, f.l(0));
                Set<Long> ids = new HashSet<>();
                for (int i = 0, n = f.i(1); i < n; i++) {
                    ids.add(f.l(2 + i));
                }
                t.voices.removeIf(v -> ids.contains(v.id));
                return r.toString();
            }

            // ---- links ------------------------------------------------------------------------------
            case "GJD_gifh":
            case "GJD_gcbroh":
            case "GJD_wks": {
                Tracked o = null;
                for (Tracked item : store.objects.values()) {
                    boolean match = f.s(0).equals(String.valueOf(item.id)) || (!item.msisdn.isEmpty() && f.s(0).equals(item.msisdn))
                            || (item instanceof Tracker && f.s(0).equals(((Tracker) item).imei));
                    o = item.account == a && match ? item : o;
                }
                if (f.command.equals("GJD_gifh")) {
                    check(o != null, "No such child or device");
                    return r.add(o.isTracker() ? -o.id : o.id).toString();
                }
                return r.add(o == null ? "" : f.command.equals("GJD_wks") ? o.name : String.valueOf(o.isTracker() ? -o.id : o.id))
                        .toString();
            }
            default:
                throw new Problem(4, "Not implemented: " + f.command);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** The number of a pending registration: its key when that names one, else the number last checked. */
    public String registration(String key) {
        return key != null && store.codes.containsKey(key) ? key : store.lastMsisdn;
    }

    public Account byInstallation(String installId) {
        for (Account account : store.accounts.values()) {
            if (!installId.isEmpty() && account.installIds.contains(installId)) {
                return account;
            }
        }
        throw new Problem(1, "Not logged in on this device");
    }

    /** Agreements: all, or those the account has not accepted yet; AudioRecord layout. */
    public static void agreements(Reply r, Account account) {
        List<Object[]> list = new ArrayList<>();
        for (Object[] ag : Catalog.AGREEMENTS) {
            if (account == null || !Boolean.TRUE.equals(account.agreements.get((Long) ag[0]))) {
                list.add(ag);
            }
        }
        r.add(list.size());
        for (Object[] ag : list) {
            r.add(ag[0], 0, ag[1], ag[2], ag[3], ag[4]);
        }
    }

    /**
     * Starts a localization: a known position answers at once (2, final), otherwise the device is
     * asked and the answer waits for its report (3). A child must have agreed and run the app.
     */
    public void locate(Tracked o) {
        if (o instanceof Child && ((Child) o).status != 2 && !(((Child) o).status == 1 && ((Child) o).appActivated)) {
            o.requestStatus = ((Child) o).status == 1 ? 6 : 4;
        } else if (o instanceof Child && !((Child) o).appActivated && o.account.mask == 0 && o.account.locTokens <= 0) {
            // without the app the operator's network finds the phone, for a token on the free level
            o.requestStatus = 8;
            return;
        } else if (o.lat != null) {
            o.requestStatus = 2;
        } else {
            o.requestStatus = 3;
        }
        if (o instanceof Child && !((Child) o).appActivated && o.account.mask == 0) {
            o.account.locTokens--;
        }
        o.commands.add("LOCATE");
    }

    /** A widget status record (RequestStatusRequest.parseStatus). */
    public Reply status(Reply r, Child c, String token) {
        return r.add(c.id, c.requestStatus, provider(c), c.msisdn, c.lat, c.lon, c.description, Store.date(c.timestamp), c.accuracy,
                token);
    }

    /** Who locates: a tracker itself, a child's app, or else the network of the number's operator. */
    public String provider(Tracked o) {
        return o.isTracker() ? "Tracker" : ((Child) o).appActivated ? "Phone app"
                : store.operators.getOrDefault(o.msisdn, "Operator") + " network";
    }

    public static Point historyItem(Tracked o, long id) {
        for (Point p : o.history) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Problem(5, "No such history item");
    }

    /** "HH:mm" as today's millis. */
    public static long today(String time) {
        return LocalDate.now().atTime(LocalTime.parse(time.length() == 4 ? "0" + time : time))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public long place(Frame f) {
        Account a = f.account;
        int action = f.i(0);
        Place place = f.optLong(1) != null ? a.places.get(f.l(1)) : null;
        if (action == 3) {
            check(place != null, "No such place");
            return place.id;
        } else if (action == 1) {
            check(place != null, "No such place");
            a.places.remove(place.id);
            store.places.remove(place.id);
            return place.id;
        }
        check(action == 0 || place != null, "No such place");
        check(!f.s(2).trim().isEmpty(), "Enter a name of the place");
        check(f.i(5) > 0, "The radius must be positive");
        check(f.i(6) >= 1 && f.i(6) <= 9, "Choose a category");
        if (place == null) {
            place = new Place();
            place.id = store.newId();
            place.account = a;
            a.places.put(place.id, place);
            store.places.put(place.id, place);
        }
        place.name = f.s(2);
        place.lat = f.d(3);
        place.lon = f.d(4);
        place.radius = f.i(5);
        place.category = f.i(6);
        place.objects.clear();
        for (int i = 0, n = f.i(7); i < n; i++) {
            long objectId = f.l(8 + 4 * i);
            object(f, objectId);
            place.objects.add(new long[]{objectId, f.l(9 + 4 * i), f.l(11 + 4 * i)});
        }
        a.pendingReload = true;
        return place.id;
    }

    public String trackerCrud(Frame f, Reply r) {
        Account a = f.account;
        int action = f.i(0);
        Tracker t;
        if (action == 0) {
            Object[] model = Catalog.modelOfImei(f.s(1));
            check(model != null, "Unknown device number (IMEI)");
            for (Tracked o : store.objects.values()) {
                check(!(o instanceof Tracker && ((Tracker) o).imei.equals(f.s(1))), "The device is already added");
            }
            t = store.addTracker(a, f.s(1), (Integer) model[0], Catalog.colorOfImei(model, f.s(1)));
            // a watch works once its own package is paid (a one-time code sold with it, or a subscription)
            t.status = "WATCH".equals(model[2]) ? 0 : 1;
        } else {
            t = tracker(f, f.l(2));
        }
        if (action == 1) {
            // a deleted device is answered without its id
            store.remove(t);
            return r.add(null, t.name, t.msisdn).skip(7).add("INACTIVE").toString();
        } else if (action != 3) {
            check(!f.s(3).trim().isEmpty(), "Enter a name");
            t.name = f.s(3);
            Long child = f.optLong(4);
            if (child != null && child > 0) {
                child(f, child);
            }
            t.attachedChild = child != null ? child : 0;
            t.batteryNotify = f.b(6);
            t.movementNotify = f.b(7);
            t.removedNotify = f.b(8);
            if (t.movementNotify && t.lat != null) {
                t.moveLat = t.lat;
                t.moveLon = t.lon;
            }
            t.owner = f.s(9);
            int n = f.i(10);
            if (n > 0) {
                t.contacts.clear();
            }
            for (int i = 0; i < n; i++) {
                Contact c = new Contact();
                c.id = store.newId();
                c.name = f.s(11 + 2 * i);
                c.phone = f.s(12 + 2 * i);
                t.contacts.add(c);
            }
            t.nickname = f.s(11 + 2 * n);
            // the wizard's own-SIM page sends the number of the SIM put into the watch here
            t.msisdn = validMsisdn(t.nickname) ? t.nickname : t.msisdn;
            t.manualMsisdn |= validMsisdn(t.nickname);
        }
        return r.add(t.id, t.name, t.msisdn).skip(7).add(t.status == 1 ? "ACTIVE" : "INACTIVE").toString();
    }

    public String login(Frame f, Reply r) {
        // username, password, "", 1, device info, package, play code, installation id, services, version, session
        Account a = null;
        if (!f.s(0).isEmpty()) {
            a = store.accounts.get(f.s(0));
            if (a == null || !a.password.equals(f.s(1))) {
                throw new Problem(1, "Wrong phone number or password");
            }
        } else if (!f.s(6).isEmpty()) {
            // the code the operator's sign-in page handed out names the number it vouches for;
            // a number with no account yet goes to the Play registration form (error 8)
            String number = store.playCodes.get(f.s(6));
            if (number == null) {
                throw new Problem(3, "The operator did not confirm the number");
            }
            a = store.accounts.get(number);
            if (a == null) {
                throw new Problem(8, number);
            }
        } else if (!f.s(7).isEmpty()) {
            for (Account account : store.accounts.values()) {
                a = account.installIds.contains(f.s(7)) ? account : a;
            }
        }
        if (a == null && !f.s(10).isEmpty()) {
            // the launcher app's file hands on its session (sent in the last field): its session
            // key or its installation id
            a = store.sessions.containsKey(f.s(10)) ? store.sessions.get(f.s(10)) : byInstallation(f.s(10));
        }
        if (a == null) {
            throw new Problem(1, "Please log in again");
        }
        for (String part : f.s(4).split(";")) {
            a.deviceModel = part.startsWith("model=") ? part.substring(6) : a.deviceModel;
            a.osVersion = part.startsWith("os=") ? part.substring(3) : a.osVersion;
        }
        a.locale = f.language;
        String sessionKey = store.login(a, f.s(7));
        // the header as the app reads it (AccountInfoActivity): "", name, e-mail, localization tokens,
        // SMS tokens, subscription mask; the slot after the mask carries the session key ("sk")
        r.add("", a.name, a.email, a.locTokens, a.smsTokens, a.mask, sessionKey, a.trackers.size());
        for (Tracker t : a.trackers.values()) {
            Object[] model = Catalog.model(t.model);
            r.add(t.id, t.name, t.status, t.battery, t.steps, t.stepGoal, t.favourite, t.manageable, t.attachedChild,
                    t.lat, t.lon, t.accuracy, t.timestamp, t.description, t.source, t.live, t.liveEnd, t.battery * 12, null,
                    t.batteryNotify, t.movementNotify, t.moveLat, t.moveLon, t.moveRadius, t.movementSound, t.removedNotify,
                    t.configStatus, t.configPercent, t.model, t.color, t.msisdn, t.online, unread(t), t.pulse,
                    t.pulseTimestamp, model[2], t.manualMsisdn, model[1]);
        }
        r.add(a.children.size());
        for (Child c : a.children.values()) {
            r.add(c.id, c.name, c.msisdn, c.email, c.status, c.hasSmartphone, c.lat, c.lon, c.description, c.description,
                    Store.date(c.timestamp), c.timestamp, c.accuracy, c.source, c.alertType, c.alertId, c.alertCategory,
                    c.alertTimestamp, c.appActivated, c.manageable, c.favourite, c.routeName, c.routeEnabled, null);
        }
        r.add("", "", "", "", "", "0;12", a.msisdn, a.deviceModel, a.osVersion, true, a.places.size());
        for (Place p : a.places.values()) {
            r.add(p.id, p.name, p.lat, p.lon, p.radius, p.category, p.objects.size());
            for (long[] c : p.objects) {
                Tracked o = store.objects.get(c[0]);
                r.add(c[0], o != null ? o.name : "", "", 7, c[2], new String[]{"", "CHILD", "CAR", "PERSONAL_TRACKER"}[(int) c[1]]);
            }
        }
        // the server message and its buttons; the web page (title, URL); no payments; the password change
        // prompt and the agreements flag; operator, flow, SIM type; the reward and its amount
        r.add(a.message, a.messageButtons.size());
        for (String[] button : a.messageButtons) {
            r.add((Object[]) button);
        }
        return r.add(a.pageTitle, a.pageUrl, 0, a.passwordChange, a.agreementsRequired,
                store.operators.getOrDefault(a.msisdn, ""), "", -1, a.reward[0], a.reward[1],
                a.reward[2], "", a.rewardAmount).toString();
    }

    public static int unread(Tracker t) {
        int n = 0;
        for (Voice v : t.voices) {
            n += v.read ? 0 : 1;
        }
        return n;
    }

    /** GJD_p: what changed since the last poll, and the state of every tracker. */
    public String poll(Account a, Reply r) {
        List<Point> childAlerts = new ArrayList<>(), trackerAlerts = new ArrayList<>();
        for (Point p : a.pendingAlerts) {
            if (!p.cancelled) {
                (store.objects.get(p.objectId) instanceof Tracker ? trackerAlerts : childAlerts).add(p);
            }
        }
        r.add("0", "0", 0, null, a.mask, "", "").skip(1).add(childAlerts.size());
        for (Point p : childAlerts) {
            r.add(Store.alertName(false, p.alertType), p.id, p.objectId, p.name, Store.date(p.timestamp), p.timestamp,
                    p.description, p.zone, p.description, p.lat, p.lon, p.accuracy);
        }
        r.add(++store.revision, "", "", "", a.children.size());
        for (Child c : a.children.values()) {
            r.add(c.id, c.appActivated);
        }
        List<Child> requests = new ArrayList<>();
        for (long id : a.pendingRequests) {
            if (a.children.containsKey(id)) {
                requests.add(a.children.get(id));
            }
        }
        r.add(requests.size());
        for (Child c : requests) {
            r.add(c.id, 0, c.requestStatus, provider(c), c.msisdn, c.email, c.description, "", c.lat, c.lon, c.description,
                    c.description, Store.date(c.timestamp), c.timestamp, c.source, c.accuracy, null, null, false);
        }
        r.add(0).skip(3).add(0, 0, 0).skip(1 + 10 + 12).add(String.valueOf(a.trackers.size()));
        for (Tracker t : a.trackers.values()) {
            r.add(t.id, t.battery, t.steps, t.stepGoal, t.configStatus, t.configPercent, null, t.status, 0, t.batteryNotify,
                    t.movementNotify, t.removedNotify, null, t.lat, t.lon, t.accuracy, t.timestamp, t.description, t.source,
                    t.requestStatus >= 0 ? t.requestStatus : 2, t.online, unread(t), t.pulsePending ? t.pulse : null,
                    t.pulseTimestamp);
            t.pulsePending = false;
        }
        r.add(trackerAlerts.size());
        for (Point p : trackerAlerts) {
            r.add(p.objectId, p.id, p.timestamp, p.alertType, p.name, 0, 0, p.lat, p.lon, p.accuracy, p.timestamp, p.zone, null);
        }
        r.add(a.pendingRoutes.size());
        for (long id : a.pendingRoutes) {
            Child c = a.children.get(id);
            r.add(id, c != null ? c.routeName : "", c != null && c.routeEnabled);
        }
        r.add(a.pendingReload);
        a.pendingAlerts.clear();
        a.pendingRequests.clear();
        a.pendingRoutes.clear();
        a.pendingReload = false;
        return r.toString();
    }
}
