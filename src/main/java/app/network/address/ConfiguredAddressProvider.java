/*
 * Supplies the server, driver and context addresses from app preferences and caches each in its
 * public field on first use. While a field is null, every call reads the preference again, and
 * assigning a field directly overrides the stored value. The Arya address always comes from the
 * test string resource.
 */
package app.network.address;

import app.analytics.AppPrefs;

import pl.fenlalia.gjd_zwd.R;

public class ConfiguredAddressProvider extends ServerAddressProvider {

    public String serverAddress;
    public String driverAddress;
    public String contextAddress;

    @Override
    public String getServerAddress() {
        if (serverAddress == null) {
            serverAddress = AppPrefs.getString("pl.fenlalia.gjd.SERVER_ADDRESS");
        }
        return serverAddress;
    }

    @Override
    public String getDriverAddress() {
        if (driverAddress == null) {
            driverAddress = AppPrefs.getString("pl.fenlalia.gjd.DRIVER_ADDRESS");
        }
        return driverAddress;
    }

    @Override
    public String getContextAddress() {
        if (contextAddress == null) {
            contextAddress = AppPrefs.getString("pl.fenlalia.gjd.CONTEXT");
        }
        return contextAddress;
    }

    @Override
    public String getAryaAddress() {
        return getString(R.string.server_address_arya_test);
    }
}
