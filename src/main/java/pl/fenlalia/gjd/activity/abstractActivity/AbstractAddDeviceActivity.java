package pl.fenlalia.gjd.activity.abstractActivity;

import android.content.Intent;

import app.network.ResultCallback;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;

/**
 * Base of the add-device wizards: trackerName holds the IMEI sent as the tracker's code, tracker
 * the device being saved. It takes the replies to its own CRUD requests.
 */
public abstract class AbstractAddDeviceActivity extends EditCustomPhotoActivity implements ResultCallback<TrackerCrudResponse> {

	public String trackerName;

	public GpsTracker tracker;

	/**
	 * Stores the saved tracker's id, status and number, lists it in the application and sets -29
	 * with its id as the result, which the screens below pass up to the map.
	 */
	public void onCrudResponse(TrackerCrudResponse response) {
		tracker.setId(response.trackerId);
		tracker.setTrackerStatus(TrackerCrudResponse.Status.ACTIVE.equals(response.status) ? 1 : 0);
		tracker.setMsisdn(response.phone);
		if (GJDApplication.instance.getGpsTracker(tracker.getId()) == null) {
			GJDApplication.instance.getGpsTrackers().add(tracker);
		}
		Intent data = new Intent();
		data.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
		setResult(-29, data);
	}

	@Override
	public void onSuccess(TrackerCrudResponse response) {
		onCrudResponse(response);
	}

	@Override
	public boolean onFailure() {
		return false;
	}

	@Override
	public boolean onErrorCode(int errorCode, String[] values) {
		return false;
	}
}
