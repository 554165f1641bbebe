/*
 * Sends a request with no arguments and reads the long positional reply into a CompositeState. The
 * reply holds paging numbers, a subscription, alerts, read statuses, location requests,
 * subscription codes, tracker responses, GPS tracker records, extra alerts, routes and a final
 * visibility flag. Every read moves one shared reader position forward, so each section, even the
 * skipped ones, must be read in exactly this order. Reading one value too many or too few shifts
 * every later field. A count at the start of each list decides how many records follow.
 */
package app.net.request;

import app.model.AlertLocation;
import app.model.LocationStatusRecord;
import app.model.Route;
import app.model2.BaseBean;
import app.model2.CompositeState;
import app.model2.LocationRequest;
import app.util.ParamReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.beans.TrackerLocationRequestResponse;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.LocationServicesAccess;
import pl.fenlalia.gjd.enums.LocationSource;
import pl.fenlalia.gjd.enums.LocationType;

public class SyncRequest extends Request2 {

	@Override
	public String getCommand() {
		return "GJD_p";
	}

	@Override
	public String toMessage() {
		return buildMessage();
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		CompositeState result = new CompositeState();
		// The first two tokens go through Integer.parseInt, so a missing or non-numeric value
		// throws NumberFormatException. Note that total gets the end value and pageIndex the start
		// value.
		int scopeStart = Integer.parseInt(reader.nextString());
		int scopeEnd = Integer.parseInt(reader.nextString());

		result.total = scopeEnd;
		result.pageIndex = scopeStart;
		result.limit = reader.nextInteger();
		reader.skip();
		result.subscription = new Subscriptions(reader.nextInteger());
		result.title = reader.nextString();
		result.description = reader.nextToken();
		reader.skip();

		// Each alert is read as twelve tokens. valueOf matches alertType by enum constant name and
		// throws IllegalArgumentException on a name it does not know.
		int alertsCount = Integer.parseInt(reader.nextString());
		for (int i = 0; i < alertsCount; i++) {
			AlertLocation alert = new AlertLocation();
			alert.alertType = AlertType.valueOf(reader.nextString());
			alert.sourceId = Integer.parseInt(reader.nextString());
			alert.alertId = Integer.parseInt(reader.nextString());
			alert.alertName = reader.nextString();
			alert.dateText = reader.nextString();
			alert.dateMillis = reader.nextLong();
			alert.description = reader.nextString();
			alert.zone = reader.nextString();
			alert.address = reader.nextString();
			alert.latitude = reader.nextDouble();
			alert.longitude = reader.nextDouble();
			alert.accuracy = reader.nextInteger();
			result.entries.add(alert);
		}

		// This revision is raised later by the number of extra alerts read near the end.
		result.revision = Integer.parseInt(reader.nextString());
		result.country = reader.nextString();
		result.city = reader.nextString();
		result.address = reader.nextString();

		// Each entry is an alert id and its read flag. If an id repeats, put keeps the last flag
		// read.
		int readStatusesCount = reader.nextInteger();
		for (int i = 0; i < readStatusesCount; i++) {
			long alertId = reader.nextLong();
			Boolean readState = reader.nextBoolean();
			result.readStatuses.put(alertId, readState);
		}

		int requestsCount = reader.nextInteger();
		// Each location request is read as nineteen tokens. The location type, the services-access
		// code and the last two values are read only to keep the position in step.
		ArrayList<LocationRequest> requests = new ArrayList<>(requestsCount);
		for (int i = 0; i < requestsCount; i++) {
			LocationRequest request = new LocationRequest();
			request.requestNumber = reader.nextInteger();
			LocationType.getByCode(reader.nextInteger());
			request.status = LocationRequestStatusEnum.getByCode(reader.nextInteger());
			request.provider = reader.nextString();
			request.phone = reader.nextString();
			request.email = reader.nextString();
			request.description = reader.nextString();
			request.note = reader.nextString();
			request.latitude = reader.nextDouble();
			request.longitude = reader.nextDouble();
			request.address = reader.nextString();
			request.addressLine = reader.nextString();
			request.dateText = reader.nextString();
			Long millis = reader.nextLong();
			// A missing time is stored as 0 instead of null.
			request.dateMillis = millis != null ? millis : 0;
			request.source = LocationSource.getByCode(reader.nextInteger());
			request.accuracy = reader.nextInteger();
			LocationServicesAccess.getByCode(reader.nextInteger());
			reader.nextInteger();
			reader.nextBoolean();
			requests.add(request);
		}
		result.requests = requests;

		// Sections that are read over without being used
		int someObjectsCount = reader.nextInteger();
		reader.skipBy(someObjectsCount * 3);

		// A fixed block of three tokens with no count comes before the history section, which is
		// seven tokens per entry.
		reader.skipBy(3);

		int historyRequestsCount = reader.nextInteger();
		reader.skipBy(historyRequestsCount * 7);

		int subscriptionCodesCount = reader.nextInteger();
		// Only a positive count creates the list. With zero, codes keeps whatever value
		// CompositeState gave it.
		if (subscriptionCodesCount > 0) {
			result.codes = new ArrayList<>();
			for (int i = 0; i < subscriptionCodesCount; i++) {
				Integer code = reader.nextInteger();
				result.codes.add(code);
			}
		}

		int trackerResponsesCount = reader.nextInteger();
		// Each tracker response is read as ten tokens. The location source is read and dropped.
		for (int i = 0; i < trackerResponsesCount; i++) {
			TrackerLocationRequestResponse response = new TrackerLocationRequestResponse();
			response.trackerId = reader.nextInteger();
			response.status = TrackerLocationRequestResponse.TrackerLocationRequestStatusEnum.getByCode(reader.nextInteger());
			response.lat = reader.nextDouble();
			response.lon = reader.nextDouble();
			response.locationDesc = reader.nextString();
			response.locationTimestamp = reader.nextLong();
			response.velocity = reader.nextDouble();
			LocationSource.getByCode(reader.nextInteger());
			response.popupMessage = reader.nextString();
			response.popupTitle = reader.nextString();

			result.trackerResponses.add(response);
		}

		// Whether this value is present sets the size of the next block: eleven tokens when it is
		// non-null, ten when it is null. A fixed twelve-token block follows either way.
		Integer istest = reader.nextInteger();
		if (istest != null) {
			reader.skipBy(11);
		} else {
			reader.skipBy(10);
		}

		reader.skipBy(12);

		int gpsTrackerRequestsCount = Integer.parseInt(reader.nextString());
		if (gpsTrackerRequestsCount > 0)
			for (int i = 1; i <= gpsTrackerRequestsCount; i++) {
				LocationStatusRecord record = new LocationStatusRecord();
				// The id is negated, so 42 from the server is stored as -42.
				record.id = Integer.parseInt(reader.nextString()) * -1;
				record.sequence = Integer.parseInt(reader.nextString());
				int _batteryLevel = reader.nextInteger();
				record.batteryPercent = _batteryLevel;
				record.signalStrength = reader.nextInteger();
				int i2 = Integer.parseInt(reader.nextString());
				GpsTracker.ConfigurationStatus _status = GpsTracker.ConfigurationStatus.getByValue(i2);
				record.configurationStatus = _status;
				record.minInterval = Integer.parseInt(reader.nextString());

				// The token before maxInterval is read and dropped.
				reader.nextString();
				Integer maxInterval = reader.nextInteger();
				record.maxInterval = maxInterval;

				// The token between maxInterval and enabled is read and dropped.
				reader.nextInteger().intValue();

				record.enabled = reader.nextBoolean();
				record.requested = reader.nextBoolean();
				record.accuracyFlag = reader.nextBoolean();

				// The token after the three flags is read and dropped.
				reader.nextInteger();

				record.latitude = reader.nextDouble();
				record.longitude = reader.nextDouble();
				record.accuracy = reader.nextInteger();
				record.timestamp = reader.nextLong();
				record.message = reader.nextString();

				LocationSource requestLocationSource = LocationSource.getByCode(reader.nextInteger());
				record.locationSource = requestLocationSource;

				LocationRequestStatusEnum requestStatus = LocationRequestStatusEnum.getByCode(reader.nextInteger());
				record.requestStatus = requestStatus;

				record.finished = reader.nextBoolean();
				record.retryCount = reader.nextInteger();
				record.errorCode = reader.nextInteger();

				record.lastUpdate = reader.nextLong();
				result.locations.add(record);
			}

		int noReadActivesCount = reader.nextInteger();
		if (noReadActivesCount > 0) {
			// The revision grows by the count, so a revision of 10 with 3 extra alerts becomes 13.
			result.revision += noReadActivesCount;
			for (int i = 0; i < noReadActivesCount; i++) {
				AlertLocation l = new AlertLocation();
				// These ids are negated like the tracker record ids. These alerts go into the same
				// entries list as the earlier alerts.
				l.alertId = reader.nextInteger() * -1;
				l.sourceId = reader.nextInteger();
				l.dateMillis = reader.nextLong();
				AlertType alertType = AlertType.getByCode(reader.nextInteger(), false);
				l.alertType = alertType;
				l.alertName = reader.nextString();
				reader.nextInteger();
				reader.nextInteger();
				l.latitude = reader.nextDouble();
				l.longitude = reader.nextDouble();
				l.accuracy = reader.nextInteger();
				l.timestampMillis = reader.nextLong();
				// The date text is built on the device from dateMillis, as year-month-day
				// hours:minutes:seconds in the default locale and time zone.
				l.dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(l.dateMillis);
				l.zone = reader.nextString();

				// One more step past the zone closes each extra alert record.
				reader.skip();

				result.entries.add(l);
			}
		}

		// Each route is three tokens, a long, a string and a flag, given to the Route constructor
		// in read order.
		int eventsCount = reader.nextInteger();
		result.events = new ArrayList<>(eventsCount);
		for (int i = 0; i < eventsCount; i++) {
			Route event = new Route(reader.nextLong(), reader.nextString(),
				reader.nextBoolean());
			result.events.add(event);
		}

		// The visibility flag is the last token read.
		result.visible = reader.nextBoolean();

		return result;
	}
}
