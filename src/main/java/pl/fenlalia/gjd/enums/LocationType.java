/*
 * Maps each way a location was obtained to a numeric code and a display-name string resource, so
 * that a stored code can be turned back into a constant and a label.
 */
package pl.fenlalia.gjd.enums;

import pl.fenlalia.gjd_zwd.R;

public enum LocationType {

	LOCATION_FROM_PLAN(0, R.string.global_locationType_plan),
	LOCATION_FROM_ALERT(1, R.string.global_locationType_alert),
	LOCATION_FROM_EVENT_LOCATOR(2, R.string.global_locationType_eventLocator),
	LOCATION_FROM_USER_DEMAND(3, R.string.global_locationType_onDemand),
	LOCATION_FROM_PHONE_CALL_FROM_CHILD(4, R.string.global_locationType_callIncomming),
	LOCATION_FROM_PHONE_CALL_TO_CHILD(5, R.string.global_locationType_callOutgoing);
	
	public final int code;
	public final int nameStringResId;
	
	private LocationType(int code, int nameStringResId) {
		this.code = code;
		this.nameStringResId = nameStringResId;
	}

	/**
	 * A null code yields LOCATION_FROM_PLAN, while a code matching no constant, for example 6,
	 * yields null, so callers must still handle null.
	 */
	public static LocationType getByCode(Integer code) {
		if(code == null) {
			return LOCATION_FROM_PLAN;
		}
		
		for (LocationType locationType : LocationType.values()) {
			if(locationType.getCode() == code.intValue()) {
				return locationType;
			}
		}
		
		return null;
	}

	public int getCode() {
		return code;
	}
	
	public int getNameStringResId() {
		return nameStringResId;
	}
}
