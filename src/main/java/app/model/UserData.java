/*
 * Parcelable holder for the signed-in user's state: session token, profile and address fields,
 * device and notification settings, subscription and reward data, lists of trackers, children,
 * places and services, and a map of tracker devices keyed by id. The no-argument constructor fills
 * the operator from the running application; the Parcel constructor instead reads everything back
 * in the exact order writeToParcel writes it. Fields missing from writeToParcel, such as the
 * paging, title, auto-localization and session-prompt fields, come back at their Java defaults
 * after a parcel round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.MessageSet;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.RewardType;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;

public class UserData implements Parcelable {

	public OperatorEnum operator;
	public String sessionToken;

	public String msisdnPrefix;
	public String firstName;
	public String lastName;
	public String email;
	public String phoneNumber;
	public long createdAt;
	public long updatedAt;
	public Subscriptions subscription;
	public int accountType;
	public String accountName;
	public String accountStatus;
	public String language;
	public String timezone;
	/**
	 * The lists start empty for a new instance; after unparcelling they are the lists the parcel
	 * constructor creates.
	 */
	public ArrayList<GpsTracker> trackers = new ArrayList<>();
	public ArrayList<Child> children = new ArrayList<>();
	public String login;
	public int loginCount;
	public int pinCode;
	public boolean gpsEnabled;
	public int batteryLevel;
	public int signalLevel;
	public int networkType;
	public boolean roamingEnabled;
	public boolean notificationsEnabled;
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public String countryCode;
	public String cityName;
	public String streetName;
	public String postalCode;
	public String regionName;
	public List<LoconServiceType> services = new ArrayList<LoconServiceType>();
	public String addressLine;
	public String address;
	public String deviceModel;
	public String osVersion;
	public boolean active;

	public ArrayList<Place> places = new ArrayList<>();
	public long lastSyncTime;
	public MessageSet messageSet;
	public MessageSet messageSetDetails;
	public String pushToken;
	public String appVersion;
	public String platform;
	public String carrierName;
	/**
	 * A new instance starts at UNKNOWN, but the parcel constructor can leave it null when -1 was
	 * written.
	 */
	public RegistrationFormValidationResponse.SimType simType = RegistrationFormValidationResponse.SimType.UNKNOWN;
	public String imei;
	public String iccid;
	public String locale;
	public boolean premium;
	public RewardType rewardType;
	public Integer rewardPoints;
	/**
	 * Copied from the last poll and from the auto-localization screen; not parcelled.
	 */
	public int total;
	/**
	 * pageIndex, limit, title and autoLocalizationSettings are not written to the parcel either.
	 */
	public int pageIndex;
	public Integer limit;
	public String title;
	public AutoLocalizationSettings autoLocalizationSettings;
	/**
	 * Session prompts StartingActivity shows once: the agreements request, a password change and
	 * the RWD page; not parcelled.
	 */
	public boolean agreementsRequired;
	public String passwordChangeMessage;
	public String rwdUrl;
	public String rwdTitle;

	public UserData() {
		// Only this constructor asks the application for the operator; the Parcel constructor
		// restores it from the parcel.
		operator = OperatorEnum.getCurrentOperator(GJDApplication.instance);
	}

	public ArrayList<Child> getChildren() {
		return children;
	}

	/**
	 * volatile so a map set by setDevices on one thread is seen by readers on another; it can hold
	 * null until getDevices or writeToParcel replaces it.
	 */
	public volatile Map<Long, TrackerDevice> devices = new HashMap<>();

	public Map<Long, TrackerDevice> getDevices() {
		// The substitute Collections.emptyMap() is immutable, so callers that put into the
		// returned map get UnsupportedOperationException until setDevices stores a mutable one.
		if (devices == null)
			devices = Collections.emptyMap();
		return devices;
	}

	public ArrayList<GpsTracker> getTrackers() {
		return trackers;
	}

	public String getLogin() {
		return login;
	}

	public OperatorEnum getOperator() {
		return operator;
	}

	public ArrayList<Place> getPlaces() {
		return places;
	}

	public String getAddress() {
		return address;
	}

	public boolean isActive() {
		return active;
	}

	public void setDevices(Map<Long, TrackerDevice> devices) {
		this.devices = devices;
	}

	public void setOperator(@NonNull OperatorEnum operator) {
		this.operator = operator;
		// Each change is also recorded as an analytics user property holding the enum name; a null
		// operator would fail at name(), hence @NonNull.
		AnalyticsHelper.setUserProperty("user_msisdn_operator", operator.name());
	}

	/**
	 * Lets Android recreate UserData from a parcel through UserData(Parcel).
	 */
	public static final Creator<UserData> CREATOR = new Creator<UserData>() {
		@Override
		public UserData createFromParcel(Parcel in) {
			return new UserData(in);
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is a contract with UserData(Parcel): it differs from field declaration order
		// (sessionToken after the lists, operator near the end), and each line here must keep the
		// same position as its read.
		dest.writeString(this.msisdnPrefix);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.email);
		dest.writeString(this.phoneNumber);
		dest.writeLong(this.createdAt);
		dest.writeLong(this.updatedAt);
		// subscription, messageSet and messageSetDetails go through Java serialization rather than
		// Parcelable.
		dest.writeSerializable(this.subscription);
		dest.writeInt(this.accountType);
		dest.writeString(this.accountName);
		dest.writeString(this.accountStatus);
		dest.writeString(this.language);
		dest.writeString(this.timezone);
		dest.writeTypedList(this.trackers);
		dest.writeTypedList(this.children);
		dest.writeString(this.sessionToken);
		dest.writeString(this.login);
		dest.writeInt(this.loginCount);
		dest.writeInt(this.pinCode);
		dest.writeByte(this.gpsEnabled ? (byte) 1 : (byte) 0);
		dest.writeInt(this.batteryLevel);
		dest.writeInt(this.signalLevel);
		dest.writeInt(this.networkType);
		dest.writeByte(this.roamingEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte(this.notificationsEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte(this.soundEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte(this.vibrationEnabled ? (byte) 1 : (byte) 0);
		dest.writeString(this.countryCode);
		dest.writeString(this.cityName);
		dest.writeString(this.streetName);
		dest.writeString(this.postalCode);
		dest.writeString(this.regionName);
		dest.writeList(this.services);
		dest.writeString(this.addressLine);
		dest.writeString(this.address);
		dest.writeString(this.deviceModel);
		dest.writeString(this.osVersion);
		dest.writeByte(this.active ? (byte) 1 : (byte) 0);
		dest.writeList(this.places);
		dest.writeSerializable(this.messageSet);
		dest.writeSerializable(this.messageSetDetails);
		dest.writeString(this.pushToken);
		dest.writeString(this.appVersion);
		dest.writeString(this.platform);
		dest.writeByte(this.premium ? (byte) 1 : (byte) 0);
		// Enums are stored as ordinals with -1 for null, read back by index into values().
		dest.writeInt(this.operator == null ? -1 : this.operator.ordinal());
		dest.writeString(this.carrierName);
		dest.writeInt(this.simType == null ? -1 : this.simType.ordinal());
		dest.writeString(this.imei);
		dest.writeString(this.iccid);
		dest.writeString(this.locale);
		// rewardType goes by name and is read with RewardType.valueOf, which throws
		// IllegalArgumentException for a name the enum lacks.
		dest.writeString(this.rewardType != null ? this.rewardType.name() : null);
		// -1 stands for null, so a stored -1 comes back as null rather than -1.
		dest.writeInt(this.rewardPoints != null ? this.rewardPoints : -1);
		// Also replaces a null field, so writing has the same side effect as getDevices.
		if (devices == null)
			devices = Collections.emptyMap();
		// Devices are written as a count followed by key and value pairs; two devices give 2,
		// key1, device1, key2, device2.
		dest.writeInt(devices.size());
		for (Map.Entry<Long, TrackerDevice> kv : devices.entrySet()) {
			dest.writeValue(kv.getKey());
			// TrackerDevice is Serializable, so each value goes through Java serialization.
			dest.writeSerializable(kv.getValue());
		}

	}

	public UserData(Parcel in) {
		this.msisdnPrefix = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.phoneNumber = in.readString();
		this.createdAt = in.readLong();
		this.updatedAt = in.readLong();
		this.subscription = (Subscriptions) in.readSerializable();
		this.accountType = in.readInt();
		this.accountName = in.readString();
		this.accountStatus = in.readString();
		this.language = in.readString();
		this.timezone = in.readString();
		// createTypedArrayList builds new lists, replacing the empty defaults from the field
		// initializers.
		this.trackers = in.createTypedArrayList(GpsTracker.CREATOR);
		this.children = in.createTypedArrayList(Child.CREATOR);
		this.sessionToken = in.readString();
		this.login = in.readString();
		this.loginCount = in.readInt();
		this.pinCode = in.readInt();
		this.gpsEnabled = in.readByte() != 0;
		this.batteryLevel = in.readInt();
		this.signalLevel = in.readInt();
		this.networkType = in.readInt();
		this.roamingEnabled = in.readByte() != 0;
		this.notificationsEnabled = in.readByte() != 0;
		this.soundEnabled = in.readByte() != 0;
		this.vibrationEnabled = in.readByte() != 0;
		this.countryCode = in.readString();
		this.cityName = in.readString();
		this.streetName = in.readString();
		this.postalCode = in.readString();
		this.regionName = in.readString();
		// readList appends, so a fresh list is created first.
		this.services = new ArrayList<LoconServiceType>();
		in.readList(this.services, LoconServiceType.class.getClassLoader());
		this.addressLine = in.readString();
		this.address = in.readString();
		this.deviceModel = in.readString();
		this.osVersion = in.readString();
		this.active = in.readByte() != 0;
		this.places = new ArrayList<Place>();
		in.readList(this.places, Place.class.getClassLoader());
		this.messageSet = (MessageSet) in.readSerializable();
		this.messageSetDetails = (MessageSet) in.readSerializable();
		this.pushToken = in.readString();
		this.appVersion = in.readString();
		this.platform = in.readString();
		this.premium = in.readByte() != 0;
		int tmpOperator = in.readInt();
		// The index must be within OperatorEnum.values(); -1 restores null.
		this.operator = tmpOperator == -1 ? null : OperatorEnum.values()[tmpOperator];
		this.carrierName = in.readString();
		int tmpSimType = in.readInt();
		this.simType = tmpSimType == -1 ? null : RegistrationFormValidationResponse.SimType.values()[tmpSimType];
		this.imei = in.readString();
		this.iccid = in.readString();
		this.locale = in.readString();
		String rewardTypeStr = in.readString();
		this.rewardType = rewardTypeStr != null ? RewardType.valueOf(rewardTypeStr) : null;
		int tmpRewardPoints = in.readInt();
		this.rewardPoints = tmpRewardPoints == -1 ? null : tmpRewardPoints;

		int devicesCount = in.readInt();
		// Sized from the count and always a mutable HashMap after unparcelling, even when zero
		// devices were written.
		this.devices = new HashMap<>(devicesCount);
		for (int i = 0; i < devicesCount; i++) {
			// Keys were written with writeValue, so they come back as Long objects in the same
			// pair order.
			Long id = (Long) in.readValue(Long.class.getClassLoader());
			TrackerDevice tracker = (TrackerDevice) in.readSerializable();
			devices.put(id, tracker);
		}
	}

}
