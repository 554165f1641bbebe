/*
 * Returns the server, driver and context addresses from the prd string resources. It is the only
 * provider shown that uses the prod Arya resource instead of the test one.
 */
package app.network.address;

import pl.fenlalia.gjd_zwd.R;

public class PrdAddressProvider extends ServerAddressProvider {

    @Override
    public String getServerAddress() {
        return getString(R.string.server_address_prd);
    }

    @Override
    public String getDriverAddress() {
        return getString(R.string.driver_address_prd);
    }

    @Override
    public String getContextAddress() {
        return getString(R.string.driver_context_prd);
    }

    @Override
    public String getAryaAddress() {
        return getString(R.string.server_address_arya_prod);
    }
}
