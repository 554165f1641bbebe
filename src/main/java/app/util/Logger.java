/*
 * Writes log lines to standard output when a marker class is on the classpath, and to Android's
 * error log otherwise. The class lookup runs once and its result is cached.
 */
package app.util;

import android.util.Log;

public class Logger {

	public static Boolean dummyClassFound;

	public static void log(String sender, String message) {
		if (hasDummyClass()) {
			System.out.println(sender + ", " + message);
		} else {
			// the tag is cut to at most 23 characters
			if (sender.length() > 23) {
				sender = sender.substring(0, 23);
			}
			Log.e(sender, message);
		}
	}

	/**
	 * Synchronized so concurrent first calls agree on one cached answer. A null cache means the
	 * check has not run yet.
	 */
	public static synchronized boolean hasDummyClass() {
		if (dummyClassFound == null) {
			try {
				Class.forName("pl.fenlalia.gja.DummyClass");
				dummyClassFound = true;
			} catch (ClassNotFoundException dummyException) {
				dummyClassFound = false;
			}
		}
		return dummyClassFound;
	}
}
