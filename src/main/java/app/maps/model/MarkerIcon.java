/*
 * Wraps a Bitmap and turns it into the descriptor the Maps API uses for marker icons, for the
 * marker builder and the marker wrapper.
 */
package app.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MarkerIcon {
    
    public Bitmap bitmap;
    
    public MarkerIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    /**
     * Builds a marker descriptor from the bitmap.
     */
    public BitmapDescriptor toDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(this.bitmap);
    }
}
