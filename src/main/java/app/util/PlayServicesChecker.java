package app.util;

import android.content.Context;

public class PlayServicesChecker {

	public static Boolean gmsAvailable = null;
	
	/**
	 * The first result is cached for the process and never rechecked, even the false given for a
	 * null context.
	 */
	public static boolean isGmsAvailable(Context context) {
		if (gmsAvailable == null) {
			gmsAvailable = false;
			if (context != null) {
				gmsAvailable = j.c.a.c.f.e.d.b(context, j.c.a.c.f.f.a_4) == 0;
			}
			new StringBuilder("isGmsAvailable: ").append(gmsAvailable).toString();
			return gmsAvailable;
		}
		return gmsAvailable;
	}
	
}
