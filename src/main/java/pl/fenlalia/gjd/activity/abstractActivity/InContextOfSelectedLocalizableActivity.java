/*
 * Requires the starting intent to carry a child ID and looks it up in onCreate through the
 * application's getTrackerOrChild, storing the result in selectedChild for subclasses. A missing
 * or unknown ID throws InvalidParameterException, so the activity fails to start.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.os.Bundle;

import app.model.TrackableObject;

import java.security.InvalidParameterException;

import pl.fenlalia.gjd.GJDApplication;

/**
 * Convenience class for handling a selected child object as a "context" of
 * an activity.
 */
public abstract class InContextOfSelectedLocalizableActivity extends GJDActivity {

	public TrackableObject selectedChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Long.MIN_VALUE is the absent marker, so an intent that really carries Long.MIN_VALUE is
		// treated as having no ID.
		long childId = getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID",
				Long.MIN_VALUE);
		if (childId > Long.MIN_VALUE) {
			TrackableObject chosen = GJDApplication.instance.getTrackerOrChild(childId);
			if (chosen == null) {
				throw new InvalidParameterException("Child with given ID does not exist or is not assigned to current account.");
			} else {
				selectedChild = chosen;
			}
		} else {
			throw new InvalidParameterException(String.format(
					"Must contain %s in Intent.", "pl.fenlalia.gjd.IntentExtras.ID"));
		}
	}
}
