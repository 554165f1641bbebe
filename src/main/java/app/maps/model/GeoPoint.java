/*
 * Holds a mutable latitude/longitude pair that converts to and from the Maps LatLng type and can
 * be passed through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR is what Android uses to rebuild instances.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class GeoPoint implements Parcelable {
    
    public double latitude;
    public double longitude;
    
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public static GeoPoint fromLatLng(LatLng latLng) {
        return latLng != null ? new GeoPoint(latLng.latitude, latLng.longitude) : null;
    }
    
    public LatLng toLatLng() {
        // LatLng clamps latitude to [-90, 90] and wraps longitude into [-180, 180), so a longitude
        // of 190 comes back as -170.
        return new LatLng(latitude, longitude);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
    
    public GeoPoint(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }
    
    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }
        
        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
