package app.map.marker;

import android.graphics.Bitmap;

/**
 * Holds a bitmap for a map marker.
 */
public abstract class MarkerBitmap {

	/**
	 * Stays null until a subclass constructor assigns it.
	 */
	public Bitmap bitmap;

}
