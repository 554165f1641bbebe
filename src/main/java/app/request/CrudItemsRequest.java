/*
 * Builds one create, read, update or delete request for a list of SavedContact entries of one
 * tracker, flattening each contact into four values after a three-value header. The reply is a
 * single integer mapped back to a CrudActionType and wrapped in a CrudResponse, and the dialog
 * text is picked from the action.
 */
package app.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.event.CrudResponse;
import app.model.SavedContact;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class CrudItemsRequest extends Request2 {

    public CrudActionType crudAction;
    public long trackerId;
    public List<SavedContact> items;

    public CrudItemsRequest(CrudActionType crudAction, long trackerId, SavedContact item) {
        // Arrays.asList gives a fixed-size list, so later code that adds to or removes from items
        // throws UnsupportedOperationException.
        this(crudAction, trackerId, Arrays.asList(item));
    }

    public CrudItemsRequest(CrudActionType crudAction, long trackerId, List<SavedContact> items) {
        this.crudAction = crudAction;
        this.trackerId = trackerId;
        this.items = items;
    }

    @Override
    public String toMessage() {
        // Capacity 1 + 4n + 2 equals the exact count of three header values plus four per contact;
        // for 2 contacts that is 11.
        List values = new ArrayList(1 + 4 * items.size() + 2);
        values.add(crudAction.getValue());
        // Negative tracker ids are sent as positive, so -8 and 8 put the same value in this slot.
        values.add(Math.abs(trackerId));
        values.add(items.size());
        for (SavedContact item : items) {
            values.add(item.contactId);
            values.add(item.name);
            values.add(item.phone);
            values.add(item.selected);
        }
        return buildMessage(values.toArray());
    }

    @Override
    public int getDialogMessageRes() {
        // A null crudAction fails both equals checks and gets the saving message.
        if (CrudActionType.DELETE.equals(crudAction)) {
            return R.string.dialog_connectingWithServer_deleting;
        } else if (CrudActionType.UPDATE.equals(crudAction)) {
            return R.string.dialog_connectingWithServer_actualizing;
        } else {
            return R.string.dialog_connectingWithServer_savingData;
        }
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        CrudResponse response = new CrudResponse(CrudActionType.getByValue(tokens.nextInteger()));
        return response;
    }

    @Override
    public String getCommand() {
        return "GJDPT_swc";
    }
}
