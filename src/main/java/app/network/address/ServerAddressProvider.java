/*
 * Subclasses supply four base addresses. The final builders here format them into download, voice
 * and icon URLs through string resources, adding the logged-in user name as the session key where
 * a resource takes one. Every lookup goes through GJDApplication.instance, so that instance must
 * exist before any method is called.
 */
package app.network.address;

import androidx.annotation.StringRes;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public abstract class ServerAddressProvider {


    public abstract String getServerAddress();

    public abstract String getDriverAddress();

    public abstract String getContextAddress();

    public abstract String getAryaAddress();


    public final String getSessionKey() {
        return GJDApplication.instance.getUserName();
    }

    /**
     * The arguments fill the resource's format placeholders in order. With no arguments, the plain
     * string is returned.
     */
    public String getString(@StringRes int resId, Object... formatArgs) {
        return GJDApplication.instance.getString(resId, formatArgs);
    }

    public final String buildTrackerUrl(int id, String key) {
        // The key is lowercased before formatting, so "ABC" and "abc" give the same URL.
        return getString(R.string.download_address_tracker_power_on, getServerAddress(), id, key.toLowerCase());
    }

    public final String buildVoiceUrl(long callId, long fileId) {
        // The session key is the current user name, read at call time, so a later login changes
        // the URLs built after it.
        return getString(R.string.voice_message_servlet_p5, getDriverAddress(),
                getContextAddress(),
                getSessionKey(),
                callId, fileId);
    }

    public final String buildAttachmentUrl(long attachId, String fileName) {
        return getString(R.string.download_address_attachments_p5, getServerAddress(), getContextAddress(), attachId, fileName, getSessionKey());
    }

    public final String buildIconUrl(String skp, int countryId, int widthPixels) {
        return getString(R.string.download_address_icon_p6, getServerAddress(), getContextAddress(), skp, countryId, widthPixels, getSessionKey());
    }

}
