/*
 * Caches whether Google Play services is usable. The first call decides, and later calls return
 * that answer even with a different context.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class PlayServicesChecker {

	public static Boolean gmsAvailable = null;
	
	public static boolean isGmsAvailable(Context context) {
		if (gmsAvailable == null) {
			// A null context on the first call caches false for the life of the process.
			gmsAvailable = false;
			if (context != null) {
				// A result of 0 is ConnectionResult.SUCCESS; any other status counts as
				// unavailable.
				gmsAvailable = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
			}
			new StringBuilder("isGmsAvailable: ").append(gmsAvailable).toString();
			return gmsAvailable;
		}
		return gmsAvailable;
	}
	
}
