/*
 * Builds a place request for the chosen action and reads back one long result in a LongValue.
 * toMessage writes the action value and the place id first. It then picks a branch from the
 * action's ordinal: either the full place with its connected objects, or a fixed row of empty
 * slots. getDialogMessageRes uses the same action to pick the progress text.
 */
package app.net.request;

import java.util.ArrayList;

import app.model2.BaseBean;
import app.model2.LongValue;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.ConnectedObject;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class CrudPlaceRequest extends Request2 {

	public Place place;
	public CrudActionType action;

	public CrudPlaceRequest(CrudActionType action, Place place) {
		this.action = action;
		this.place = place;
	}

	@Override
	public String getCommand() {
		return "GJD_zcrud";
	}

	@Override
	public String toMessage() {
		ArrayList<Object> args = new ArrayList<>(8);
		args.add(action.getValue());
		// An id of zero or below goes out as null, so the server gets no id. A place with id 0
		// sends null, and id 15 sends 15.
		args.add(place.id > 0 ? place.id : null);
		// Ordinals 0 and 2 send the place data, 1 and 3 send empty values
		switch (action.ordinal()) {
			case 0:
			case 2:
				args.add(place.name);
				args.add(place.latitude);
				args.add(place.longitude);
				args.add(place.radius);
				args.add(place.category.getValue());
				// The count comes before the objects so the reader knows how many groups of four
				// values follow. Two objects add eight values after the count.
				args.add(place.connectedObjects.size());
				for (ConnectedObject connectedObject : place.connectedObjects) {
					// Only the size of the signed id is sent, so -12 and 12 both go out as 12.
					args.add(Math.abs(connectedObject.getSignedId()));
					args.add(connectedObject.objectType.getCode());
					args.add(7);
					args.add(connectedObject.eventType.getValue());
				}
				break;
			case 1:
			case 3:
				args.add(null); //name
				args.add(null); //latitude
				args.add(null); //longitude
				args.add(null); //radius
				args.add(null); //category
				// Zero keeps the message the same shape as the full branch, with no object groups
				// after the count.
				args.add(0); //objects count
				break;
		}
		return buildMessage(args.toArray());
	}

	@Override
	public int getDialogMessageRes() {
		// Any action other than DELETE or UPDATE gets the saving text.
		if (CrudActionType.DELETE.equals(action)) {
			return R.string.dialog_connectingWithServer_deleting;
		} else if (CrudActionType.UPDATE.equals(action)) {
			return R.string.dialog_connectingWithServer_actualizing;
		} else {
			return R.string.dialog_connectingWithServer_savingData;
		}
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		LongValue result = new LongValue();
		result.value = reader.nextLong();
		return result;
	}
}
