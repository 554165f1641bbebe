/*
 * Abstract Parcelable base for an object tracked on the map: id, name, phone number, current
 * position, location and alert details, flags, and up to eight previous positions.
 * setLatLng(Double, Double) moves the current position into the history before replacing it, and
 * getMarkerOptions builds a marker at getPosition. writeToParcel and the Parcel constructor must
 * keep the same field order, and equals and hashCode both depend on the id alone. Subclasses
 * supply the object type and whether the object can be localized.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.maps.model.GeoPoint;
import app.maps.model.MarkerIcon;
import app.maps.model.MarkerOptionsBuilder;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;

import pl.fenlalia.gjd.beans.ConnectedObject;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationSource;

public abstract class TrackableObject implements Parcelable, MarkerProvider {

    public long mId;
    public String mName;
    public String mMsisdn;
    public GeoPoint mLatLng;
    public String mLocationDescription;
    public String mLocationShortDescription;
    public String mLocationDate;
    public long mLocationTimestamp;
    public int mLocationAccuracy;
    public int mAlertId;
    public AlertType mAlertType;
    public String mAlertCategoryName;
    public String mAlertDate;
    public Long mAlertTimestamp;
    public LocationSource mLocationSource;
    public boolean mIsFavourite;
    public boolean mManageable;
    /**
     * Previous positions, newest first; setLatLng keeps it at eight entries at most.
     */
    public LinkedList<GeoPoint> mPrevLocations = new LinkedList<>();

    public TrackableObject(){

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TrackableObject) {
            TrackableObject c = (TrackableObject) o;
            // Equality looks at the id alone, so any two TrackableObject instances with the same
            // id are equal, even of different subclasses; hashCode follows the same id.
            return c.getId() == getId();
        } else return super.equals(o);

    }

    public String getAlertCategoryName() {
        return mAlertCategoryName;
    }

    public String getAlertDate() {
        return mAlertDate;
    }

    public int getAlertId() {
        return mAlertId;
    }

    public Long getAlertTimestamp() {
        return mAlertTimestamp;
    }

    public AlertType getAlertType() {
        return mAlertType;
    }

    public long getId() {
        return mId;
    }

    public abstract ConnectedObject.ObjectType getObjectType();

    public GeoPoint getLatLng() {
        return mLatLng;
    }

    public int getLocationAccuracy() {
        return mLocationAccuracy;
    }

    public String getLocationDate() {
        return mLocationDate;
    }

    public String getLocationDescription() {
        return mLocationDescription;
    }

    public String getLocationShortDescription() {
        return mLocationShortDescription;
    }

    public LocationSource getLocationSource() {
        return mLocationSource;
    }

    public long getLocationTimestamp() {
        return mLocationTimestamp;
    }

    public MarkerOptionsBuilder getMarkerOptions(Context context, MarkerIcon defaultIcon) {
        MarkerOptionsBuilder markerOptions = MarkerOptionsBuilder.create();
        markerOptions.setIcon(defaultIcon);
        // The position is null when no location has been set, since getPosition returns mLatLng as
        // is.
        markerOptions.setPosition(getPosition());
        // The info-window anchor is set only when options is not null.
        MarkerOptions options = markerOptions.options;
        if (options != null) {
            // In map anchor units 0.5 centres the info window horizontally and -0.05 lifts it just
            // above the top edge of the icon.
            options.infoWindowAnchor(0.5f, -0.05f);
        }
        return markerOptions;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getName() {
        return mName;
    }

    public GeoPoint getPosition() {
        return getLatLng();
    }

    public LinkedList<GeoPoint> getPrevLocations() {
        return mPrevLocations;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does; id 5 hashes to 5, and
        // ids equal for equals give equal hashes.
        return (int) (mId ^ (mId >>> 32));
    }

    public boolean isFavourite() {
        return mIsFavourite;
    }

    public boolean isManageable() {
        return mManageable;
    }

    public void setAlertCategoryName(String alertCategoryName) {
        mAlertCategoryName = alertCategoryName;
    }

    public void setAlertDate(String alertDate) {
        mAlertDate = alertDate;
    }

    public void setAlertId(Integer alertId) {
        // A null id leaves the current mAlertId unchanged.
        if (alertId != null) mAlertId = alertId;
    }

    public void setAlertTimestamp(Long alertTimestamp) {
        mAlertTimestamp = alertTimestamp;
    }

    public void setAlertType(AlertType alertType) {
        mAlertType = alertType;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIsFavourite(boolean favourite) {
        mIsFavourite = favourite;
    }

    public void setLatLng(GeoPoint latLng) {
        // Replaces the position without adding the old one to mPrevLocations.
        mLatLng = latLng;
    }

    public void setLatLng(Double latitude, Double longitude) {
        // A missing coordinate ignores the call: position and history stay as they were.
        if (latitude == null || longitude == null) return;
        if (mLatLng == null) {
            // The first position has nothing to push into the history.
            this.mLatLng = new GeoPoint(latitude, longitude);
        } else {
            GeoPoint curLoc = new GeoPoint(latitude, longitude);
            // Trimming before adding caps the history at eight: with eight entries the oldest goes
            // and the old current joins the front, back to eight; with seven, nothing is removed
            // and it grows to eight.
            if (mPrevLocations.size() > 7) {
                mPrevLocations.removeLast();
            }
            mPrevLocations.addFirst(mLatLng);
            mLatLng = curLoc;
        }

    }

    public void setLocationAccuracy(Integer locationAccuracy) {
        // Null is stored as -1 because the field is a primitive int.
        if (locationAccuracy == null)
            mLocationAccuracy = -1;
        else
            this.mLocationAccuracy = locationAccuracy;
    }

    public void setLocationDate(String locationDate) {
        mLocationDate = locationDate;
    }

    public void setLocationDescription(String locationDescription) {
        mLocationDescription = locationDescription;
    }

    public void setLocationShortDescription(String locationShortDescription) {
        mLocationShortDescription = locationShortDescription;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    public void setLocationTimestamp(Long locationTimestamp) {
        // Same -1 sentinel for a missing timestamp.
        if (locationTimestamp == null)
            mLocationTimestamp = -1;
        else
            mLocationTimestamp = locationTimestamp;
    }

    public void setManageable(boolean manageable) {
        mManageable = manageable;
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }

    public void setName(String name) {
        mName = name;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Every write here has a matching read in TrackableObject(Parcel), in the same order; adding
     * or moving a field needs both changed.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mName);
        out.writeString(mMsisdn);
        out.writeParcelable(mLatLng, flags);

        out.writeString(mLocationDescription);
        out.writeString(mLocationShortDescription);
        out.writeString(mLocationDate);
        out.writeLong(mLocationTimestamp);
        out.writeInt(mLocationAccuracy);
        out.writeInt(mAlertId);
        // Enums travel as ordinals with -1 for null, so the constructor maps the index back
        // through values().
        out.writeInt(mAlertType == null ? -1 : mAlertType.ordinal());
        out.writeString(mAlertCategoryName);
        out.writeString(mAlertDate);
        // writeValue keeps a null Long distinct from any number, unlike writeLong.
        out.writeValue(mAlertTimestamp);
        out.writeInt(mLocationSource != null ? mLocationSource.ordinal() : -1);
        out.writeByte((byte) (mIsFavourite ? 1 : 0));
        out.writeByte((byte) (mManageable ? 1 : 0));
        out.writeTypedList(mPrevLocations);
    }

    /**
     * Only the id is set; the int widens to long.
     */
    public TrackableObject(int id) {
        this.mId = id;
    }

    /**
     * Recreates the object from a parcel; fields are read in the order
     * in which {@link #writeToParcel(Parcel, int)} writes them.
     *
     * @param in
     */
    public TrackableObject(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mMsisdn = in.readString();
        // GeoPoint's class loader lets the parcel rebuild the position object.
        mLatLng = in.readParcelable(GeoPoint.class.getClassLoader());
        mLocationDescription = in.readString();
        mLocationShortDescription = in.readString();
        mLocationDate = in.readString();
        mLocationTimestamp = in.readLong();
        mLocationAccuracy = in.readInt();
        mAlertId = in.readInt();
        int tmpAlertType = in.readInt();
        // An ordinal outside AlertType.values() would throw ArrayIndexOutOfBoundsException here.
        mAlertType = tmpAlertType == -1 ? null : AlertType.values()[tmpAlertType];
        mAlertCategoryName = in.readString();
        mAlertDate = in.readString();
        mAlertTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        int tmpLocationSource = in.readInt();
        mLocationSource = tmpLocationSource != -1 ? LocationSource.values()[tmpLocationSource] : null;
        mIsFavourite = in.readByte() != 0;
        mManageable = in.readByte() != 0;
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(mPrevLocations, GeoPoint.CREATOR);
    }

    public abstract boolean canBeLocalized();
}
