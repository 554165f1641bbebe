package app.core.main.api.rest.json.response;

import app.model2.BaseBean;

/**
 * The seven server-side notification switches, in the order GJD_gns sends them.
 */
public class SettingsResponse extends BaseBean {

	public boolean enableEmail;
	public boolean enableSms;
	public boolean enablePlaces;
	public boolean enableLocalizationFailed;
	public boolean enableTips;
	public boolean enableRemovedFromHand;
	public boolean enableLowBattery;

}
