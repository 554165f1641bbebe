/*
 * Replacement for the app's backend, for local runs and tests: the in-memory state of the
 * replacement server (accounts, children, trackers and watches, places, history, messages) and the
 * changes that devices report to it.
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Children, trackers and places share one id counter, so an absolute id names one object. Every
 * method is called with the store locked (synchronized on it).
 */
public class Store {

    public static final int OTP_VALID_MILLIS = 10 * 60 * 1000;

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    public final Map<Long, Tracked> objects = new LinkedHashMap<>();
    public final Map<Long, Place> places = new LinkedHashMap<>();
    public final Map<String, Code> codes = new HashMap<>();
    public final Map<String, String> playCodes = new HashMap<>();
    // the operator of each number, as the operators' number register tells it (unlisted: none known)
    public final Map<String, String> operators = new HashMap<>();
    public final Map<String, Account> widgetTokens = new HashMap<>();
    public final Map<String, Set<Long>> widgetPending = new HashMap<>();
    public final Map<String, byte[]> avatars = new HashMap<>();
    public final Map<String, int[]> burnTries = new HashMap<>();
    public final SecureRandom random = new SecureRandom();
    public long nextId = 1000;
    public int revision;
    // pre-login frames carry no client identity, so GJD_r4 falls back on the number last checked
    public String lastMsisdn;

    public static class Account {
        public String msisdn, password, name = "", email = "", sessionKey, fcmToken = "";
        public String deviceModel = "", osVersion = "", locale = "", playCode = "";
        // subscription bits (1 PREMIUM, 2 BR, 4 STANDARD, 8 VIP); 0 is the free level
        public int mask;
        // when the subscription bits were last paid for; each runs a month from then
        public long paidFrom = System.currentTimeMillis();
        // operator package orders, kept until the operator confirms a payment
        public final List<String> orders = new ArrayList<>();
        public int locTokens, smsTokens;
        public final Set<String> installIds = new HashSet<>();
        public final Map<Long, Boolean> agreements = new HashMap<>();
        public final boolean[] notifications = {true, true, true, true, true, true, true};
        public int autoInterval;
        public String autoStart = "", autoEnd = "";
        public final Map<Long, Boolean> shares = new HashMap<>();
        public final Map<Long, Child> children = new LinkedHashMap<>();
        public final Map<Long, Tracker> trackers = new LinkedHashMap<>();
        public final Map<Long, Place> places = new LinkedHashMap<>();
        public final List<String> feedback = new ArrayList<>();
        public final List<String> reports = new ArrayList<>();
        // what the next poll (GJD_p) hands over
        public final List<Point> pendingAlerts = new ArrayList<>();
        public final Set<Long> pendingRequests = new HashSet<>();
        public final Set<Long> pendingRoutes = new HashSet<>();
        public boolean pendingReload;
        // what each login reply asks of the app: a server message (buttons: text, action code,
        // ';'-joined parameters), a web page, a password change, the agreements, and the reward
        // (title, subtitle, description) with its amount, offered on the app's first run
        public String message = "", pageTitle = "", pageUrl = "", passwordChange = "";
        public final List<String[]> messageButtons = new ArrayList<>();
        public boolean agreementsRequired;
        public String[] reward = {"", "", ""};
        public int rewardAmount;
    }

    /** A child's phone or a tracker: what both report and what the app asks of them. */
    public static class Tracked {
        public long id;
        public Account account;
        public String name = "", msisdn = "", email = "", description = "";
        public Double lat, lon;
        public Integer accuracy, source;
        public Long timestamp;
        public int alertType;
        public Integer alertId;
        public Long alertTimestamp;
        public String alertCategory = "";
        public boolean favourite, manageable = true;
        // status of the last location request (LocationRequestStatusEnum code), -1 when none
        public int requestStatus = -1;
        // what the next location reply offers: a tip of the upsell schema (children), an info screen
        // for better accuracy (trackers); none when null
        public Long tip, upsell;
        public final List<Point> history = new ArrayList<>();
        public final List<String> commands = new ArrayList<>();
        public final List<String> sms = new ArrayList<>();
        public final Set<Long> insidePlaces = new HashSet<>();

        public boolean isTracker() {
            return this instanceof Tracker;
        }
    }

    public static class Child extends Tracked {
        // 0-3: parent agreement and location agreement, see Child.CHILD_STATUS_* in the app
        public int status = 1;
        public boolean hasSmartphone = true, appActivated, autoguard;
        public int invitations;
        public String routeName = "";
        public boolean routeEnabled;
        public final List<Point> route = new ArrayList<>();
        public final List<Person> persons = new ArrayList<>();
    }

    public static class Tracker extends Tracked {
        public String imei = "", color = "", owner = "", nickname = "";
        public int model, status = 1, battery = 100, steps, stepGoal = 10000;
        // the package paid for the watch (none until paid), its end and payment type (ONETIME, CYCLE)
        public String packageName, paymentType;
        public Long validTo;
        public int configStatus = 4, configPercent;
        // the number was typed in by the user (the watch's own SIM), so the app offers to change it
        public boolean manualMsisdn;
        public boolean online, batteryNotify = true, movementNotify, movementSound, removedNotify;
        public Double moveLat, moveLon;
        public int moveRadius = 200;
        public long attachedChild;
        public boolean live;
        public long liveEnd;
        public Integer pulse;
        public Long pulseTimestamp;
        public boolean pulsePending;
        public int interval = 15;
        public String intervalStart = "", intervalEnd = "";
        public final List<Contact> contacts = new ArrayList<>();
        public final List<long[]> alarms = new ArrayList<>();       // id, timeMillis, 7 day flags
        public final List<String[]> blocks = new ArrayList<>();     // id, from "HH:mm", to, status
        public Map<String, Object> healthCard;
        public final List<Map<String, Object>> medicines = new ArrayList<>();
        public final List<Voice> voices = new ArrayList<>();
    }

    public static class Point {
        public long id, objectId, timestamp;
        public double lat, lon;
        public int accuracy, source, alertType;
        public boolean cancelled;
        public String description = "", name = "", zone = "";
        public final List<Media> media = new ArrayList<>();
    }

    /** A photo or video that a device attached to a history item; url names its thumbnail. */
    public static class Media {
        public String url, fileName, type;          // type IMAGE or AUDIO_VIDEO
        public int length;                          // milliseconds, videos
        public byte[] file, thumbnail;
    }

    public static class Place {
        public long id;
        public Account account;
        public String name;
        public double lat, lon;
        public int radius, category;
        public final List<long[]> objects = new ArrayList<>();      // objectId, objectType, eventType
    }

    public static class Person {
        public long id;
        public int type;
        public String first = "", last = "", phone = "", email = "", status = "";
    }

    public static class Contact {
        public long id;
        public String name = "", phone = "";
        public boolean selected;
    }

    public static class Voice {
        public long id, timestamp;
        public boolean out, read;
        public byte[] audio;
    }

    public static class Code {
        public String code, type, password;
        public long created = System.currentTimeMillis();
        public boolean verified;
    }

    public long newId() {
        return ++nextId;
    }

    public Account addAccount(String msisdn, String password, String name) {
        Account account = new Account();
        account.msisdn = msisdn;
        account.password = password;
        account.name = name != null ? name : "";
        accounts.put(msisdn, account);
        return account;
    }

    public void deleteAccount(Account account) {
        accounts.remove(account.msisdn);
        sessions.values().removeIf(a -> a == account);
        widgetTokens.values().removeIf(a -> a == account);
        objects.values().removeIf(o -> o.account == account);
        places.values().removeIf(p -> p.account == account);
    }

    public String login(Account account, String installId) {
        if (installId != null && !installId.isEmpty()) {
            account.installIds.add(installId);
        }
        account.sessionKey = token();
        sessions.put(account.sessionKey, account);
        return account.sessionKey;
    }

    public String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    /** A new one-time code for the number, as if sent by SMS; it replaces the previous one. */
    public String issueCode(String msisdn, String type) {
        Code code = new Code();
        code.code = String.format("%04d", random.nextInt(10000));
        code.type = type;
        codes.put(msisdn, code);
        return code.code;
    }

    /** 1 matches, 0 wrong, 2 none pending or expired. */
    public int checkCode(String msisdn, String value) {
        Code code = msisdn != null ? codes.get(msisdn) : null;
        if (code == null || System.currentTimeMillis() - code.created > OTP_VALID_MILLIS) {
            return 2;
        }
        if (!code.code.equals(value)) {
            return 0;
        }
        code.verified = true;
        return 1;
    }

    public Tracked find(Account account, long signedId) {
        Tracked o = objects.get(Math.abs(signedId));
        return o != null && o.account == account ? o : null;
    }

    public Child addChild(Account account, String name, String msisdn, String email) {
        Child child = new Child();
        child.id = newId();
        child.account = account;
        child.name = name;
        child.msisdn = msisdn;
        child.email = email;
        objects.put(child.id, child);
        account.children.put(child.id, child);
        return child;
    }

    public Tracker addTracker(Account account, String imei, int model, String color) {
        Tracker tracker = new Tracker();
        tracker.id = newId();
        tracker.account = account;
        tracker.imei = imei;
        tracker.model = model;
        tracker.color = color;
        objects.put(tracker.id, tracker);
        account.trackers.put(tracker.id, tracker);
        return tracker;
    }

    public void remove(Tracked o) {
        objects.remove(o.id);
        o.account.children.remove(o.id);
        o.account.trackers.remove(o.id);
        o.account.shares.remove(o.id);
        for (Place place : o.account.places.values()) {
            place.objects.removeIf(c -> c[0] == o.id);
        }
        for (Tracker t : o.account.trackers.values()) {
            t.attachedChild = t.attachedChild == o.id ? 0 : t.attachedChild;
        }
        o.account.pendingAlerts.removeIf(p -> p.objectId == o.id);
        o.account.pendingRequests.remove(o.id);
        o.account.pendingRoutes.remove(o.id);
        o.account.pendingReload = true;
    }

    // ---- what devices report --------------------------------------------------------------------

    public void reportPosition(Tracked o, double lat, double lon, int accuracy) {
        long now = System.currentTimeMillis();
        o.lat = lat;
        o.lon = lon;
        o.accuracy = accuracy;
        o.source = accuracy <= 50 ? 1 : 3;
        o.timestamp = now;
        o.description = String.format(Locale.ROOT, "%.5f, %.5f", lat, lon);
        deviceSeen(o);
        Point point = point(o, 0, "");
        o.history.add(point);
        if (o.requestStatus == 3 || o.requestStatus == 1) {
            o.requestStatus = 2;
            o.account.pendingRequests.add(o.id);
        }
        if (o instanceof Child && ((Child) o).routeEnabled) {
            ((Child) o).route.add(point);
            o.account.pendingRoutes.add(o.id);
        }
        point.zone = "";
        for (Place place : o.account.places.values()) {
            boolean inside = distance(lat, lon, place.lat, place.lon) <= place.radius;
            if (inside != o.insidePlaces.contains(place.id)) {
                if (inside) {
                    o.insidePlaces.add(place.id);
                } else {
                    o.insidePlaces.remove(place.id);
                }
                for (long[] c : place.objects) {
                    // event type 0 enter, 1 exit, 2 both
                    if (c[0] == o.id && (c[2] == 2 || c[2] == (inside ? 0 : 1))) {
                        point.description = (inside ? "Entered " : "Left ") + place.name;
                    }
                }
            }
            if (inside) {
                point.zone = place.name;
            }
        }
        if (o instanceof Tracker && ((Tracker) o).movementNotify) {
            // movement is measured from where the device stood when watching began, or last moved
            Tracker t = (Tracker) o;
            boolean moved = t.moveLat != null && distance(lat, lon, t.moveLat, t.moveLon) > t.moveRadius;
            if (moved) {
                alert(t, 3);
            }
            if (moved || t.moveLat == null) {
                t.moveLat = lat;
                t.moveLon = lon;
            }
        }
    }

    /** The first report of a tracker finishes its configuration and puts it online. */
    public void deviceSeen(Tracked o) {
        if (o instanceof Tracker) {
            Tracker t = (Tracker) o;
            t.online = true;
            t.configStatus = 1;
            t.configPercent = 100;
        }
    }

    public void reportBattery(Tracker t, int percent) {
        boolean crossed = t.battery >= 15 && percent < 15;
        t.battery = percent;
        deviceSeen(t);
        if (percent == 0) {
            alert(t, 999);
            t.online = false;
        } else if (crossed && t.batteryNotify) {
            alert(t, 2);
        }
    }

    public void reportPulse(Tracker t, int pulse) {
        t.pulse = pulse;
        t.pulseTimestamp = System.currentTimeMillis();
        t.pulsePending = true;
        deviceSeen(t);
    }

    public long reportVoice(Tracker t, byte[] audio, boolean out) {
        Voice voice = new Voice();
        voice.id = newId();
        voice.timestamp = System.currentTimeMillis();
        voice.out = out;
        voice.read = out;
        voice.audio = audio;
        t.voices.add(voice);
        return voice.id;
    }

    /**
     * Child codes: 1 SOS, 2 OK, 3 HIDDEN, 4 NEED. Tracker codes: 1 SOS, 2 LOW_BATTERY, 3 MOVEMENT,
     * 4 REMOVE_FROM_HAND, 999 EMPTY_BATTERY.
     */
    public Point alert(Tracked o, int code) {
        Point point = point(o, code, o.name);
        o.history.add(point);
        o.alertType = code;
        o.alertId = (int) point.id;
        o.alertTimestamp = point.timestamp;
        o.alertCategory = alertName(o.isTracker(), code);
        o.account.pendingAlerts.add(point);
        return point;
    }

    public static String alertName(boolean tracker, int code) {
        String[] child = {"", "SOS", "OK", "HIDDEN", "NEED"};
        String[] device = {"", "TRACKER_SOS", "LOW_BATTERY", "TRACKER_MOVEMENT", "REMOVE_FROM_HAND"};
        if (code == 999 && tracker) {
            return "EMPTY_BATTERY";
        }
        return code > 0 && code < 5 ? (tracker ? device : child)[code] : "";
    }

    public Point point(Tracked o, int alertType, String name) {
        Point point = new Point();
        point.id = newId();
        point.objectId = o.id;
        point.timestamp = System.currentTimeMillis();
        point.lat = o.lat != null ? o.lat : 0;
        point.lon = o.lon != null ? o.lon : 0;
        point.accuracy = o.accuracy != null ? o.accuracy : 0;
        point.source = o.source != null ? o.source : 1;
        point.description = o.description;
        point.alertType = alertType;
        point.name = name;
        for (long placeId : o.insidePlaces) {
            Place place = places.get(placeId);
            point.zone = place != null ? place.name : point.zone;
        }
        return point;
    }

    public static String date(Long millis) {
        return millis == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
