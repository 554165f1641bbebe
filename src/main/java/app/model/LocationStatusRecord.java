/*
 * Serializable snapshot of one location request: position, accuracy, battery, source, enablement
 * and interval bounds, configuration and request status, retry count, signal and error code.
 */
package app.model;

import java.io.Serializable;

import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.LocationSource;

public class LocationStatusRecord implements Serializable {

	public long id;
	public int sequence;

	public Double latitude;
	public Double longitude;

	/**
	 * Boxed fields such as accuracy and batteryPercent may be null when a value is absent; the
	 * primitives default to 0 or false.
	 */
	public Integer accuracy;
	public Integer batteryPercent;

	public Long timestamp;

	public String message;

	public LocationSource locationSource;

	public boolean enabled;

	public int minInterval;
	public int maxInterval;

	public GpsTracker.ConfigurationStatus configurationStatus;

	public Long lastUpdate;

	public LocationRequestStatusEnum requestStatus;
	public boolean requested, finished;
	public int retryCount;

	public Integer signalStrength;
	public Boolean accuracyFlag;
	public Integer errorCode;
}
