/*
 * Logs in, either with a username and password or with a device token, and turns the long
 * positional reply into a UserData held in a ParcelableContainer. Unlike every other request here,
 * it returns false from requiresLogin. toMessage sends eleven fields: the credentials, a null
 * slot, a fixed 1, a device description cached on the application, the package name, the device
 * token, the installation id, two service names joined by ";", a fixed code and the locale.
 * parseResponse reads profile fields, then counted lists of trackers, children, places and
 * message-set buttons, skips the payment entries, then reads account and reward fields. Every read
 * advances the same reader, so adding, removing or reordering a call shifts all later fields.
 */
package app.net.request;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.Route;
import app.model.UserData;
import app.model2.BaseBean;
import app.model2.ParcelableContainer;
import app.analytics.InstallationId;
import app.util.ParamReader;

import java.util.ArrayList;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.ConnectedObject;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.MessageSet;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.RewardType;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationSource;
import pl.fenlalia.gjd_zwd.R;

public class LoginRequest extends Request2 {
    public String username;
    public String password;
    /**
     * Set only by the token constructor; it is null otherwise, and appendValue writes null as an
     * empty field.
     */
    public String deviceToken;
    /**
     * Set only by the three-argument constructor; the other constructors leave it null, so the
     * last field of the frame is empty.
     */
    public String locale;

    /**
     * Returns false instead of the default true, because this is the request that yields the
     * session key stored in bean.login.
     */
    @Override
    public boolean requiresLogin() {
        return false;
    }

    /**
     * Password login without a locale, so deviceToken and locale stay null.
     */
    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The only constructor that sets a locale; the annotations allow null credentials but not a
     * null locale.
     */
    public LoginRequest(@Nullable String username,
                        @Nullable String password,
                        @NonNull String locale) {
        this.username = username;
        this.password = password;
        this.locale = locale;
    }

    /**
     * Token login: the username and password stay null and go out as empty fields.
     */
    public LoginRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Leaves every field null, so all the variable fields of the frame are empty.
     */
    public LoginRequest() {}

    @Override
    public String toMessage() {
        GJDApplication application = GJDApplication.instance;
        // device description is built once and cached on the application
        if (application.deviceInfo == null) {
            // For example, manufacturer M, model X1 and release 14 give "model=M - X1;os=14";
            // escape() leaves ";" and "=" unchanged, so the text is sent as built.
            application.deviceInfo = new StringBuilder("model=").append(Build.MANUFACTURER).append(" - ")
                    .append(Build.MODEL).append(";os=").append(Build.VERSION.RELEASE).toString();
        }
        // The argument order is the frame layout: the null third value becomes an empty field, the
        // int 1 goes out as "1", and the service entry joins two service names with ";".
        return buildMessage(
                username,
                password,
                null,
                1,
                application.deviceInfo,
                GJDApplication.instance.getPackageName(),
                deviceToken,
                InstallationId.getInstallationId(),
                LoconServiceType.GJD_BR.getName() + ";" + LoconServiceType.ZWD.getName(),
                "20397",
                locale
        );
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        // The UserData is taken from the new container and filled in place, and the container
        // itself is returned.
        ParcelableContainer result = new ParcelableContainer();
        UserData bean = result.payload;
        bean.msisdnPrefix = reader.nextString();
        bean.email = reader.nextString();
        bean.phoneNumber = reader.nextString();
        bean.createdAt = reader.nextLong();
        bean.updatedAt = reader.nextLong();
        // The subscription is built from a single integer field.
        bean.subscription = new Subscriptions(reader.nextInteger());
        // the session key, sent back as "sk" with every later request
        bean.login = reader.nextToken();
        // Each count is read just before its entries; a count of 0 skips the loop, so the next
        // value read is the children count.
        int trackerCount = reader.nextInteger();
        bean.trackers = new ArrayList<>(trackerCount);
        // The loop runs from 1 to trackerCount inclusive, so it still reads exactly trackerCount
        // entries.
        for (int i = 1; i <= trackerCount; i++) {
            GpsTracker tracker = new GpsTracker();
            tracker.setId(reader.nextInteger());
            tracker.setName(reader.nextString());
            tracker.setTrackerStatus(reader.nextInteger());
            tracker.setBatteryLevel(reader.nextInteger());
            tracker.setStepCounter(reader.nextInteger());
            tracker.setStepGoal(reader.nextInteger());
            tracker.setIsFavourite(reader.nextBoolean());
            tracker.setManageable(reader.nextBoolean());
            tracker.setAttachedToChildId(reader.nextLong());
            // Java evaluates arguments left to right, so the first double in the reply is the
            // first argument.
            tracker.setLatLng(reader.nextDouble(), reader.nextDouble());
            tracker.setLocationAccuracy(reader.nextInteger());
            tracker.setLocationTimestamp(reader.nextLong());
            tracker.setLocationShortDescription(reader.nextString());
            tracker.setLocationSource(LocationSource.getByCode(reader.nextInteger()));
            tracker.setLiveTrackingStatus(reader.nextBoolean());
            tracker.setLiveTrackingEndTime(reader.nextLong());
            tracker.setLiveTrackingEstUpTime(reader.nextInteger());
            // Discards one tracker field that sits between the live-tracking values and the
            // notification flags.
            reader.skip();
            tracker.setBatteryNotificationEnabled(reader.nextBoolean());
            tracker.setMovementNotificationEnabled(reader.nextBoolean());
            tracker.setMovementNotificationLatLng(reader.nextDouble(), reader.nextDouble());
            tracker.setMovementNotificationRadius(reader.nextInteger());
            tracker.setMovementNotificationSoundEnabled(reader.nextBoolean());
            tracker.setRemovedFromHandNotificationEnabled(reader.nextBoolean());
            tracker.setConfigurationStatus(GpsTracker.ConfigurationStatus.getByValue(reader.nextInteger()));
            tracker.setConfigurationPercentage(reader.nextInteger());
            tracker.setDeviceModel(reader.nextInteger());
            tracker.setDeviceColor(reader.nextString());
            tracker.setMsisdn(reader.nextString());
            tracker.setOnline(reader.nextBoolean());
            tracker.setNewVoiceMessagesCount(reader.nextInteger());
            tracker.setPulse(reader.nextInteger());
            tracker.setPulseTimestamp(reader.nextLong());
            // DeviceType.valueOf throws IllegalArgumentException for a name that matches no
            // constant, and that ends the whole parse.
            tracker.setDeviceType(DeviceType.valueOf(reader.nextString()));
            tracker.setManualMsisdn(reader.nextBoolean());
            tracker.setMarketingName(reader.nextString());
            bean.trackers.add(tracker);
        }
        int childrenCount = reader.nextInteger();
        bean.children = new ArrayList<>(childrenCount);
        // Children use the same counted layout as trackers, with one field discarded at the end of
        // each entry.
        for (int i = 1; i <= childrenCount; i++) {
            Child child = new Child();
            child.setId(reader.nextLong());
            child.setName(reader.nextString());
            child.setMsisdn(reader.nextString());
            child.setEmail(reader.nextString());
            child.setStatus(reader.nextInteger());
            child.setHasSmartphone(reader.nextBoolean());
            child.setLatLng(reader.nextDouble(), reader.nextDouble());
            child.setLocationDescription(reader.nextString());
            child.setLocationShortDescription(reader.nextString());
            child.setLocationDate(reader.nextString());
            child.setLocationTimestamp(reader.nextLong());
            child.setLocationAccuracy(reader.nextInteger());
            child.setLocationSource(LocationSource.getByCode(reader.nextInteger()));
            child.setAlertType(AlertType.getByCode(reader.nextInteger(), true));
            child.setAlertId(reader.nextInteger());
            child.setAlertCategoryName(reader.nextString());
            child.setAlertTimestamp(reader.nextLong());
            child.setAppActivated(reader.nextBoolean());
            child.setManageable(reader.nextBoolean());
            child.setIsFavourite(reader.nextBoolean());
            // The route uses the child id already set above, then reads a string and a boolean in
            // that order.
            child.setRouteInfo( new Route(child.getId(), reader.nextString(), reader.nextBoolean()));
            reader.skip();
            bean.children.add(child);
        }
        bean.cityName = reader.nextString();
        bean.streetName = reader.nextString();
        bean.postalCode = reader.nextString();
        bean.regionName = reader.nextString();
        bean.countryCode = reader.nextString();
        ArrayList<LoconServiceType> services = new ArrayList<>();
        // The services come as one ";"-separated string of integer codes, so "3;7" gives two
        // lookups. A part that is not a number, including the single empty part that an empty
        // string yields, is reported to Crashlytics and skipped, and the login goes on.
        for (String serviceStr : reader.nextString().split(";")) {
            try {
                services.add(LoconServiceType.getByCode(Integer.parseInt(serviceStr)));
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        bean.services = services;
        bean.address = reader.nextString();
        bean.deviceModel = reader.nextString();
        bean.osVersion = reader.nextString();
        bean.active = reader.nextBoolean();
        // Each place carries its own counted list of connected objects, which is read in full
        // before the next place starts.
        int placeCount = reader.nextInteger();
        bean.places = new ArrayList<>(placeCount);
        for (int i = 0; i < placeCount; i++) {
            Place place = new Place();
            place.id = reader.nextInteger();
            place.name = reader.nextString();
            place.latitude = reader.nextDouble();
            place.longitude = reader.nextDouble();
            place.radius = reader.nextInteger();
            place.category = Place.PlaceCategory.getByValue(reader.nextInteger());
            int connectedObjectsCount = reader.nextInteger();
            ArrayList<ConnectedObject> connectedObjects = new ArrayList<>();
            for (int j = 0; j < connectedObjectsCount; j++) {
                ConnectedObject connectedObject = new ConnectedObject();
                // The id is read as an int, widened to long and made non-negative, so -5 becomes
                // 5.
                connectedObject.objectId = Math.abs((long) reader.nextInteger());
                connectedObject.objectName = reader.nextString();
                // values read but not used
                reader.nextString();
                reader.nextInteger();
                connectedObject.eventType = ConnectedObject.EventType.getByValue(reader.nextInteger());
                connectedObject.objectType = ConnectedObject.ObjectType.valueOf(reader.nextString());
                connectedObjects.add(connectedObject);
            }
            place.connectedObjects = connectedObjects;
            bean.places.add(place);
        }
        // The message set is a title followed by a counted list of buttons.
        MessageSet messageSet = new MessageSet();
        messageSet.title = reader.nextString();
        int buttonCount = reader.nextInteger();
        for (int i = 0; i < buttonCount; i++) {
            MessageSet.MessageSetButton button = new MessageSet.MessageSetButton();
            button.text = reader.nextString();
            button.action = MessageSet.MessageSetButton.ButtonAction.getByCode(reader.nextInteger());
            // Splitting "a;b" gives two parameters, and an empty string gives one empty parameter.
            button.parameters = reader.nextString().split(";");
            messageSet.buttons.add(button);
        }
        bean.messageSet = messageSet;
        bean.rwdTitle = reader.nextString();
        bean.rwdUrl = reader.nextString();
        int paymentsCount = reader.nextInteger();
        // entries are skipped: two values, then a counted list of value pairs
        for (int i = 0; i < paymentsCount; i++) {
            // Each entry takes 2 + 1 + 2 × settingsCount values; with settingsCount 3 that is 2
            // skipped, 1 read and 6 skipped, 9 in all.
            reader.skipBy(2);
            int settingsCount = reader.nextInteger();
            reader.skipBy(settingsCount * 2);
        }
        bean.passwordChangeMessage = reader.nextString();
        bean.agreementsRequired = reader.nextBoolean();
        bean.setOperator(OperatorEnum.safeValueOf(reader.nextString()));
        bean.carrierName = reader.nextString();
        // The SIM type is optional: if reading or mapping it throws, simType keeps its previous
        // value and parsing goes on with the IMEI.
        try {
            bean.simType = RegistrationFormValidationResponse.SimType.getByValue(reader.nextInteger());
        } catch (Exception ignored) {}
        bean.imei = reader.nextString();
        bean.iccid = reader.nextString();
        bean.locale = reader.nextString();
        bean.rewardType = RewardType.safeValueOf(reader.nextString());
        bean.rewardPoints = reader.nextInteger();
        // The sync time is the local clock at parse time, not a value from the server.
        bean.lastSyncTime = System.currentTimeMillis();
        return result;
    }

    @Override
    public String getCommand() {
        return "GJD_a2";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_logingIn;
    }
}
