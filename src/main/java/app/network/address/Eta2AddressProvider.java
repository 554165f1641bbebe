/*
 * Returns the server, driver and context addresses from the eta2 string resources, paired with the
 * test Arya address. Each value is looked up again on every call, with nothing cached.
 */
package app.network.address;

import pl.fenlalia.gjd_zwd.R;

public class Eta2AddressProvider extends ServerAddressProvider {
    @Override
    public String getServerAddress() {
        return getString(R.string.server_address_eta2);
    }

    @Override
    public String getDriverAddress() {
        return getString(R.string.driver_address_eta2);
    }

    @Override
    public String getContextAddress() {
        return getString(R.string.driver_context_eta2);
    }

    @Override
    public String getAryaAddress() {
        return getString(R.string.server_address_arya_test);
    }

}
