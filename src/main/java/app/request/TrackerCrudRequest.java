/*
 * Builds one create, read, update or delete request for a GpsTracker as a flat list of values
 * whose positions stay fixed across these actions, then reads back the tracker's id, name and
 * phone and a status into a TrackerCrudResponse. Create and update fill six tracker slots; read
 * and delete put nulls in the same slots so serial, contact count, contacts and comment land at
 * the same positions.
 */
package app.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.SavedContact;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;
import pl.fenlalia.gjd_zwd.R;

public class TrackerCrudRequest extends Request2 {

    public CrudActionType crudAction;
    public String code;
    public GpsTracker tracker;
    public String serial;
    public List<SavedContact> items;
    public String comment;

    public TrackerCrudRequest(CrudActionType crudAction, GpsTracker tracker) {
        this.crudAction = crudAction;
        this.tracker = tracker;
        // An empty list keeps items.size() and the contact loop usable; code, serial and comment
        // stay null.
        this.items = Collections.emptyList();
    }

    public TrackerCrudRequest(CrudActionType crudAction, String code, GpsTracker tracker, String serial, String comment, List<SavedContact> items) {
        this.crudAction = crudAction;
        this.code = code;
        this.tracker = tracker;
        this.serial = serial;
        this.items = items;
        this.comment = comment;
    }

    @Override
    public String toMessage() {
        // Capacity 12 + 2n matches the exact value count: nine slots up to the last tracker slot,
        // then serial, count and comment, plus name and phone per contact; 3 contacts give 18.
        List values = new ArrayList(2 * items.size() + 12);
        values.add(crudAction.getValue());
        values.add(code); // code
        // With no tracker the id slot is null; create and update still call tracker getters below,
        // so they need a tracker.
        if (tracker != null) {
            values.add(Math.abs(tracker.getId())); // tracker_id
        } else {
            values.add(null);
        }
        switch (crudAction) {
            case CREATE:
            case UPDATE: {
                values.add(tracker.getName());
                values.add(tracker.getAttachedToChildId());
                // A fixed null fills the third tracker slot between the child id and the
                // notification flags.
                values.add(null);
                values.add(tracker.isBatteryNotificationEnabled());
                values.add(tracker.isMovementNotificationEnabled());
                values.add(tracker.isRemovedFromHandNotificationEnabled());
                break;
            }
            case READ:
            case DELETE: {
                values.add(null);
                values.add(null);
                values.add(null);
                values.add(null);
                values.add(null);
                values.add(null);
                break;
            }
        }
        values.add(serial);
        values.add(items.size()); // items.size
        for (SavedContact item : items) {
            values.add(item.name); // items.name
            values.add(item.phone); // items.phone
        }
        values.add(comment); // comment
        return buildMessage(values.toArray());
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_actualizing;
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        TrackerCrudResponse response = new TrackerCrudResponse();
        Long id = tokens.nextLong();
        if (id != null) {
            // The returned id is always made non-positive, so 17 or -17 both become -17.
            response.trackerId = Math.abs(id) * -1;
        } else {
            response.trackerId = null;
        }
        response.name = tokens.nextString();
        response.phone = tokens.nextString();
        // Seven values between phone and status are discarded to reach the status.
        tokens.skip();
        tokens.skip();
        tokens.skip();
        tokens.skip();
        tokens.skip();
        tokens.skip();
        tokens.skip();

        // valueOf needs the exact constant name; an unknown name throws IllegalArgumentException
        // and a null one NullPointerException.
        response.status = TrackerCrudResponse.Status.valueOf(tokens.nextString());
        return response;
    }

    @Override
    public String getCommand() {
        return "GJDPT_crud";
    }

}
