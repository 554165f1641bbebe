/*
 * Keeps a single random UUID per installation in the private "INSTALLATION" preferences file and
 * caches it in a static field after the first read.
 */
package app.analytics;

import android.content.SharedPreferences;

import java.util.UUID;

import pl.fenlalia.gjd.GJDApplication;

public class InstallationId {

	public static String installationId;

	public synchronized static String getInstallationId() {
		return getOrCreateInstallationId(true);
	}

	/**
	 * With create false and nothing stored, this returns null and leaves the field null, so a
	 * later call reads the preferences again; with create true, it generates and commits a UUID on
	 * first use.
	 */
	public synchronized static String getOrCreateInstallationId(boolean create) {
		if (installationId == null) {
			SharedPreferences preferences = GJDApplication.instance.getSharedPreferences("INSTALLATION", 0);
			installationId = preferences.getString("INSTALLATION", null);
			if (installationId == null && create) {
				installationId = UUID.randomUUID().toString();
				preferences.edit().putString("INSTALLATION", installationId).commit();
			}
		}
		return installationId;
	}

	/**
	 * Overwrites both the cached field and the stored value.
	 */
	public static void setInstallationId(String installationId) {
		SharedPreferences preferences = GJDApplication.instance.getSharedPreferences("INSTALLATION", 0);
		InstallationId.installationId = installationId;
		preferences.edit().putString("INSTALLATION", installationId).commit();
	}
}
