/*
 * Holds a tracked child's account state and route data, and moves them between Android components
 * as a Parcel. The status code, combined with the app-activated flag, decides whether the child
 * can be localized. The child's trackers are found by scanning the app-wide tracker list in
 * GJDApplication.instance2.dataStore for a matching child id. writeToParcel and the Parcel
 * constructor handle this class's fields after the superclass part, in one fixed order that both
 * must keep.
 */
package pl.fenlalia.gjd.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Route;
import app.model.TrackableObject;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.GJDApplication;

public class Child extends TrackableObject implements Parcelable {

	public String mEmail;

	public boolean mAppActivated;

	public boolean mHasSmartphone;

	public boolean mAutoguardEnabled;

	/**
	 * The four status codes combine a PARENT flag and a LOC flag. setStatus accepts any int
	 * without checking it against these codes.
	 */
	public static final int CHILD_STATUS_PARENT_NO_LOC_NO = 0;
	public static final int CHILD_STATUS_PARENT_YES_LOC_NO = 1;
	public static final int CHILD_STATUS_PARENT_YES_LOC_YES = 2;
	public static final int CHILD_STATUS_PARENT_NO_LOC_YES = 3;

	public int mStatus;

	public Route mRouteInfo;
	
	public boolean mIsInDanger;
	
	public boolean isInDanger() {
		return mIsInDanger;
	}

	public void setInDanger(boolean isInDanger) {
		this.mIsInDanger = isInDanger;
	}

	public boolean mWasSharingRoute;

	public boolean wasSharingRoute() {
		return mWasSharingRoute;
	}

	public void setWasSharingRoute(boolean wasSharingRoute) {
		this.mWasSharingRoute = wasSharingRoute;
	}

	public Child() {
		super();
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isAppActivated() {
		return mAppActivated;
	}

	public void setAppActivated(boolean appActivated) {
		this.mAppActivated = appActivated;
	}

	public boolean isHasSmartphone() {
		return mHasSmartphone;
	}

	public void setHasSmartphone(boolean hasSmartphone) {
		this.mHasSmartphone = hasSmartphone;
	}

	public boolean isAutoguardEnabled() {
		return mAutoguardEnabled;
	}

	public void setAutoguardEnabled(boolean autoguardEnabled) {
		this.mAutoguardEnabled = autoguardEnabled;
	}	

	public Route getRouteInfo() {
		return mRouteInfo;
	}

	public void setRouteInfo(Route routeInfo) {
		this.mRouteInfo = routeInfo;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public List<GpsTracker> getAttachedTrackers() {
		List<GpsTracker> toReturn = new ArrayList<GpsTracker>(); 
		// The shared tracker list is read directly, so a null list would throw in the loop. The
		// result is a new list, and changing it does not touch the store.
		List<GpsTracker> trackersList = GJDApplication.instance2.dataStore.trackers;

		for (GpsTracker gpsTracker : trackersList) {
			// Trackers with no child id are skipped before the id comparison. The result keeps the
			// store's order.
			if (gpsTracker.getAttachedToChildId() != null 
					&& gpsTracker.getAttachedToChildId() == getId()) {
				toReturn.add(gpsTracker);
			}
		}

		return toReturn;

	}

	@Override
	public boolean canBeLocalized() {
		// Example: status 2 is localizable on its own, status 1 needs the app activated, and
		// statuses 0 and 3 never are, whatever the app flag.
		return (getStatus() == CHILD_STATUS_PARENT_YES_LOC_YES || (getStatus() == CHILD_STATUS_PARENT_YES_LOC_NO && isAppActivated()));
	}

	@Override
	public ConnectedObject.ObjectType getObjectType() {
		return ConnectedObject.ObjectType.CHILD;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes its fields first, and Child(Parcel) reads them first through
		// super(in). Any field added here must be read at the same position in that constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.mEmail);
		// Booleans are written as single bytes, 1 for true, and any non-zero byte reads back as
		// true.
		dest.writeByte(mAppActivated ? (byte) 1 : (byte) 0);
		dest.writeByte(mHasSmartphone ? (byte) 1 : (byte) 0);
		dest.writeByte(mAutoguardEnabled ? (byte) 1 : (byte) 0);		
		dest.writeInt(this.mStatus);
		// The route goes through Java serialization, so it and everything it references must be
		// serializable. A null route is written and read back as null.
		dest.writeSerializable(this.mRouteInfo);
		dest.writeByte(mIsInDanger ? (byte) 1 : (byte) 0);
		dest.writeByte(mWasSharingRoute ? (byte) 1 : (byte) 0);
	}

	public Child(Parcel in) {
		super(in);
		this.mEmail = in.readString();
		this.mAppActivated = in.readByte() != 0;		
		this.mHasSmartphone = in.readByte() != 0;	
		this.mAutoguardEnabled = in.readByte() != 0;			
		this.mStatus = in.readInt();
		this.mRouteInfo = (Route) in.readSerializable();
		this.mIsInDanger = in.readByte() != 0;
		this.mWasSharingRoute = in.readByte() != 0;
	}

	/**
	 * Android uses this to rebuild Child objects, and arrays of them, from a parcel.
	 */
	public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
		@Override
		public Child createFromParcel(Parcel source) {
			return new Child(source);
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
}
