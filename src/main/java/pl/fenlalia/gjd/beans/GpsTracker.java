/*
 * Models a personal GPS tracker, defaulting to a watch, with its battery, step, pulse, live
 * tracking, movement alert and configuration state. It is passed between Android components as a
 * Parcel. setId forces ids negative, matching the sign rule of ConnectedObject.getSignedId. A
 * tracker can be localized only once its status grants access and its configuration has reached
 * 100 percent. Several setters store a fixed value for a null argument, while the boxed fields
 * keep null and go through the parcel with writeValue so that null survives. writeToParcel and the
 * Parcel constructor must list the fields in the same order after the superclass part.
 */
package pl.fenlalia.gjd.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.TrackableObject;
import app.maps.model.GeoPoint;

import pl.fenlalia.androidutils.enums.DeviceType;

public class GpsTracker extends TrackableObject implements Parcelable {

	public String mPhotoPath;

	/**
	 * Id of the child this tracker is attached to, or null when it is unattached.
	 * Child.getAttachedTrackers selects trackers by this id.
	 */
	public Long mAttachedToChildId;

	/**
	 * Starts at 0. setBatteryLevel stores -1 for null, although a parcel can still bring back
	 * null.
	 */
	public Integer mBatteryLevel = 0;

	public Integer mStepCounter;

	public Integer mStepGoal;

	/**
	 * Only the value 1 counts as access granted; null or any other value denies access.
	 */
	public Integer mTrackerStatus;

	public boolean mLiveTrackingStatus;

	public Long mLiveTrackingEndTime;

	public Integer mLiveTrackingEstUpTime;

	public boolean mBatteryNotificationEnabled;

	public boolean mMovementNotificationEnabled;

	/**
	 * Holds -1 when set from a null radius.
	 */
	public int mMovementNotificationRadius;

	public GeoPoint mMovementNotificationLatLng;

	public boolean mMovementNotificationSoundEnabled;

	public Boolean mRemovedFromHandNotificationEnabled;

	public int mDeviceModel;

	public String mDeviceColor;

	/**
	 * Defaults to WATCH, but a parcel holding -1 for this field restores null.
	 */
	public DeviceType mDeviceType = DeviceType.WATCH;

	public ConfigurationStatus mConfigurationStatus = ConfigurationStatus.IDLE;

	/**
	 * canBeLocalized requires 100 or more here.
	 */
	public int mConfigurationPercentage = 0;

	public boolean mIsOnline;

	public int mNewVoiceMessagesCount;

	/**
	 * Pulse and its timestamp start at -1 rather than null, so their getters return -1 until set
	 * otherwise.
	 */
	public Integer mPulse = -1;

	public Long mPulseTimestamp = -1l;

	public boolean mManualMsisdn;

	public String mMarketingName;

	public Integer getStepCounter() {
		return mStepCounter;
	}

	public void setStepCounter(Integer stepCounter) {
		this.mStepCounter = stepCounter;
	}

	public Integer getStepGoal() {
		return mStepGoal;
	}

	public void setStepGoal(Integer stepGoal) {
		this.mStepGoal = stepGoal;
	}

	public boolean getLiveTrackingStatus() {
		return mLiveTrackingStatus;
	}

	public void setLiveTrackingStatus(boolean liveTrackingStatus) {
		this.mLiveTrackingStatus = liveTrackingStatus;
	}

	public Long getLiveTrackingEndTime() {
		return mLiveTrackingEndTime;
	}

	public void setLiveTrackingEndTime(Long liveTrackingEndTime) {
		this.mLiveTrackingEndTime = liveTrackingEndTime;
	}

	public Integer getLiveTrackingEstUpTime() {
		return mLiveTrackingEstUpTime;
	}

	public void setLiveTrackingEstUpTime(Integer liveTrackingEstUpTime) {
		this.mLiveTrackingEstUpTime = liveTrackingEstUpTime;
	}

	public boolean isBatteryNotificationEnabled() {
		return mBatteryNotificationEnabled;
	}

	public void setBatteryNotificationEnabled(
			boolean batteryNotificationEnabled) {
		this.mBatteryNotificationEnabled = batteryNotificationEnabled;
	}

	public boolean isMovementNotificationEnabled() {
		return mMovementNotificationEnabled;
	}

	/**
	 * Takes a Boolean so a missing value can be passed in; null is stored as false.
	 */
	public void setMovementNotificationEnabled(
			Boolean movementNotificationEnabled) {
		if (movementNotificationEnabled != null) {
			this.mMovementNotificationEnabled = movementNotificationEnabled;
		} else {
			this.mMovementNotificationEnabled = false;
		}
	}

	public int getMovementNotificationRadius() {
		return mMovementNotificationRadius;
	}

	public void setMovementNotificationRadius(Integer movementNotificationRadius) {
		if (movementNotificationRadius != null) {
			this.mMovementNotificationRadius = movementNotificationRadius;			
		} else {
			this.mMovementNotificationRadius = -1;
		}

	}

	public GeoPoint getMovementNotificationLatLng() {
		return mMovementNotificationLatLng;
	}

	public void setMovementNotificationLatLng(GeoPoint movementNotificationLatLng) {
		this.mMovementNotificationLatLng = movementNotificationLatLng;
	}

	public boolean isMovementNotificationSoundEnabled() {
		return mMovementNotificationSoundEnabled;
	}

	public void setMovementNotificationSoundEnabled(
			boolean movementNotificationSoundEnabled) {
		this.mMovementNotificationSoundEnabled = movementNotificationSoundEnabled;
	}

	/**
	 * Returns the boxed value, so null is passed on as null, and unboxing it in a caller would
	 * throw.
	 */
	public Boolean isRemovedFromHandNotificationEnabled() {
		return mRemovedFromHandNotificationEnabled;
	}

	public void setRemovedFromHandNotificationEnabled(
			Boolean removedFromHandNotificationEnabled) {
		this.mRemovedFromHandNotificationEnabled = removedFromHandNotificationEnabled;
	}

	public int getDeviceModel() {
		return mDeviceModel;
	}

	public void setDeviceModel(int deviceModel) {
		this.mDeviceModel = deviceModel;
	}

	public String getDeviceColor() {
		return mDeviceColor;
	}

	public void setDeviceColor(String deviceColor) {
		this.mDeviceColor = deviceColor;
	}

	public DeviceType getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.mDeviceType = deviceType;
	}

	public ConfigurationStatus getConfigurationStatus() {
		return mConfigurationStatus;
	}

	public void setConfigurationStatus(ConfigurationStatus configurationStatus) {
		this.mConfigurationStatus = configurationStatus;
	}

	public int getConfigurationPercentage() {
		return mConfigurationPercentage;
	}

	public void setConfigurationPercentage(int configurationPercentage) {
		this.mConfigurationPercentage = configurationPercentage;
	}

	public boolean isOnline() {
		return mIsOnline;
	}

	public void setOnline(boolean isOnline) {
		this.mIsOnline = isOnline;
	}

	public int getNewVoiceMessagesCount() {
		return mNewVoiceMessagesCount;
	}

	public void setNewVoiceMessagesCount(int newVoiceMessagesCount) {
		this.mNewVoiceMessagesCount = newVoiceMessagesCount;
	}

	public Integer getPulse() {
		return mPulse;
	}

	public void setPulse(Integer pulse) {
		this.mPulse = pulse;
	}

	public Long getPulseTimestamp() {
		return mPulseTimestamp;
	}

	public void setPulseTimestamp(Long pulseTimestamp) {
		this.mPulseTimestamp = pulseTimestamp;
	}	

	public boolean isManualMsisdn() {
		return mManualMsisdn;
	}

	public void setManualMsisdn(boolean manualMsisdn) {
		this.mManualMsisdn = manualMsisdn;
	}
	
	public String getMarketingName() {
		return mMarketingName;
	}
	
	public void setMarketingName(String marketingName) {
		this.mMarketingName = marketingName;
	}	

	public String getPhotoPath() {
		return mPhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.mPhotoPath = photoPath;
	}

	public Long getAttachedToChildId() {
		return mAttachedToChildId;
	}

	public void setAttachedToChildId(Long attachedToChildId) {
		this.mAttachedToChildId = attachedToChildId;
	}

	public Integer getBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * Sets the battery level; a null value is stored as -1.
	 */
	public void setBatteryLevel(Integer batteryLevel) {
		if (batteryLevel != null) {
			this.mBatteryLevel = batteryLevel;
		} else {
			this.mBatteryLevel = -1;
		}
	}

	/**
	 * Runs the no-argument constructor first, so the defaults are set before the name.
	 */
	public GpsTracker(String name) {
		this();
		setName(name);
	}

	/**
	 * Tracker ids are kept negative.
	 */
	@Override
	public void setId(long id) {
		// Example: 5 becomes -5, while -5 and 0 are stored as given, so a negative id is never
		// flipped back to positive.
		if (id > 0) {
			id = id *- 1;
		}			
		super.setId(id);
	}

	/**
	 * Sets the movement notification location only when both coordinates are given.
	 */
	public void setMovementNotificationLatLng(Double latitude, Double longitude) {	
		// If either coordinate is null, the previous location is left unchanged rather than
		// cleared.
		if (latitude != null && longitude != null) {		
			this.mMovementNotificationLatLng = new GeoPoint(latitude, longitude);
		}
	}

	public GpsTracker() {
		super();

		mBatteryLevel = 0;
		mConfigurationPercentage = 0;
		mConfigurationStatus = ConfigurationStatus.IDLE;
		mPulse = -1;
		mPulseTimestamp = -1l;
	}

	public Integer getTrackerStatus() {		
		return mTrackerStatus;
	}

	public void setTrackerStatus(Integer trackerStatus) {
		this.mTrackerStatus = trackerStatus;
	}

	public boolean accessGranted() {
		// The null check comes first because comparing a null Integer with 1 would unbox it and
		// throw. Example: 1 gives true, and 0 or null gives false.
		return getTrackerStatus() != null && getTrackerStatus() == 1;
	}

	@Override
	public boolean canBeLocalized() {		
		// Example: status 1 with 99 percent is not localizable, while status 1 with 100 percent
		// is. Status 0 never is, whatever the percentage.
		return accessGranted() && getConfigurationPercentage() >= 100;
	}

	@Override
	public ConnectedObject.ObjectType getObjectType() {
		return ConnectedObject.ObjectType.PERSONAL_TRACKER;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields go first, matching super(in) in GpsTracker(Parcel). Each field below
		// is read back there in the same order and with the matching read call.
		super.writeToParcel(dest, flags);
		dest.writeString(this.mPhotoPath);
		// writeValue tags the type and accepts null, so the boxed fields round-trip null as well
		// as numbers.
		dest.writeValue(this.mAttachedToChildId);
		dest.writeValue(this.mBatteryLevel);
		dest.writeValue(this.mStepCounter);
		dest.writeValue(this.mStepGoal);
		dest.writeValue(this.mTrackerStatus);
		dest.writeByte(mLiveTrackingStatus ? (byte) 1 : (byte) 0);
		dest.writeValue(this.mLiveTrackingEndTime);
		dest.writeValue(this.mLiveTrackingEstUpTime);
		dest.writeByte(mBatteryNotificationEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte(mMovementNotificationEnabled ? (byte) 1 : (byte) 0);
		dest.writeInt(this.mMovementNotificationRadius);
		// GeoPoint travels as a Parcelable and is read back with its own class loader. A null
		// point is written and read back as null.
		dest.writeParcelable(this.mMovementNotificationLatLng, flags);
		dest.writeByte(mMovementNotificationSoundEnabled ? (byte) 1 : (byte) 0);
		dest.writeValue(this.mRemovedFromHandNotificationEnabled);
		dest.writeInt(this.mDeviceModel);
		dest.writeString(this.mDeviceColor);
		// Enums are written as their ordinal, or -1 for null, and are read back with
		// values()[ordinal]. Reordering the constants of DeviceType or ConfigurationStatus
		// therefore changes what a parcel decodes to.
		dest.writeInt(this.mDeviceType == null ? -1 : this.mDeviceType.ordinal());
		dest.writeInt(this.mConfigurationStatus == null ? -1 : this.mConfigurationStatus.ordinal());
		dest.writeInt(this.mConfigurationPercentage);
		dest.writeByte(mIsOnline ? (byte) 1 : (byte) 0);
		dest.writeInt(this.mNewVoiceMessagesCount);
		dest.writeValue(this.mPulse);
		dest.writeValue(this.mPulseTimestamp);
		dest.writeByte(mManualMsisdn ? (byte) 1 : (byte) 0);
		dest.writeString(this.mMarketingName);
	}

	public GpsTracker(Parcel in) {
		super(in);
		this.mPhotoPath = in.readString();
		this.mAttachedToChildId = (Long) in.readValue(Long.class.getClassLoader());
		this.mBatteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mStepCounter = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mStepGoal = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mTrackerStatus = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mLiveTrackingStatus = in.readByte() != 0;
		this.mLiveTrackingEndTime = (Long) in.readValue(Long.class.getClassLoader());
		this.mLiveTrackingEstUpTime = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mBatteryNotificationEnabled = in.readByte() != 0;
		this.mMovementNotificationEnabled = in.readByte() != 0;
		this.mMovementNotificationRadius = in.readInt();
		this.mMovementNotificationLatLng = in.readParcelable(GeoPoint.class.getClassLoader());
		this.mMovementNotificationSoundEnabled = in.readByte() != 0;
		this.mRemovedFromHandNotificationEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.mDeviceModel = in.readInt();
		this.mDeviceColor = in.readString();
		int tmpMDeviceType = in.readInt();
		// Example: a stored 4 for ConfigurationStatus gives IDLE, the fifth constant, and -1 gives
		// null. A number outside the range throws ArrayIndexOutOfBoundsException.
		this.mDeviceType = tmpMDeviceType == -1 ? null : DeviceType.values()[tmpMDeviceType];
		int tmpMConfigurationStatus = in.readInt();
		this.mConfigurationStatus = tmpMConfigurationStatus == -1 ? null : ConfigurationStatus.values()[tmpMConfigurationStatus];
		this.mConfigurationPercentage = in.readInt();
		this.mIsOnline = in.readByte() != 0;
		this.mNewVoiceMessagesCount = in.readInt();
		this.mPulse = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mPulseTimestamp = (Long) in.readValue(Long.class.getClassLoader());
		this.mManualMsisdn = in.readByte() != 0;
		this.mMarketingName = in.readString();
	}

	/**
	 * Android uses this to rebuild trackers, and arrays of them, from a parcel.
	 */
	public static final Parcelable.Creator<GpsTracker> CREATOR = new Parcelable.Creator<GpsTracker>() {
		@Override
		public GpsTracker createFromParcel(Parcel source) {
			return new GpsTracker(source);
		}

		@Override
		public GpsTracker[] newArray(int size) {
			return new GpsTracker[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each status carries its own value from 1 to 5, separate from the ordinal 0 to 4 that the
	 * parcel uses. IDLE, for instance, has value 5 but ordinal 4.
	 */
	public enum ConfigurationStatus {
		FINISHED(1),
		PROCESSING(2),
		ERROR(3),
		READY(4),
		IDLE(5);

		public int mValue;

		private ConfigurationStatus(int val) {
			mValue = val;
		}

		/**
		 * Looks up by that value, not by the ordinal; 0 or 6 gives null.
		 */
		public static ConfigurationStatus getByValue(int val) {
			ConfigurationStatus[] values = values();

			for (ConfigurationStatus status : values) {
				if (status.mValue == val) {
					return status;
				}
			}

			return null;
		}
	}
}
