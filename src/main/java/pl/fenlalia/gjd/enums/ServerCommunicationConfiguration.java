/*
 * Binds each server configuration constant to one address provider, created once when the enum
 * loads, so every caller of a constant shares that instance. Lookup by name always resolves to
 * PROD.
 */
package pl.fenlalia.gjd.enums;

import app.network.address.ConfiguredAddressProvider;
import app.network.address.Eta2AddressProvider;
import app.network.address.EtaAddressProvider;
import app.network.address.PrdAddressProvider;
import app.network.address.ServerAddressProvider;

public enum ServerCommunicationConfiguration {

	/**
	 * Production server
	 */
	PROD(new PrdAddressProvider()),

	ETA(new EtaAddressProvider()),

	ETA2(new Eta2AddressProvider()),

	/**
	 * User defined configuration
	 */
	CUSTOM(new ConfiguredAddressProvider());

	/**
	 * This field is public and not final, so assigning it changes the provider for every user of
	 * that constant.
	 */
	public ServerAddressProvider mConfiguration;

	private ServerCommunicationConfiguration(ServerAddressProvider configuration) {
		mConfiguration = configuration;
	}

	public static ServerCommunicationConfiguration getByName(String name) {
		// the name is ignored, the production configuration is always used
		return PROD;
	}

	public ServerAddressProvider getConfiguration() {
		return mConfiguration;
	}

	

}
