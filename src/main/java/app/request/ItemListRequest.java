/*
 * Asks for the SavedContact entries under one non-negative id and reads a counted list of them
 * into a RecordListResponse.
 */
package app.request;

import java.util.ArrayList;

import app.data.event.RecordListResponse;
import app.model.SavedContact;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class ItemListRequest extends Request2 {

    public long id;

    public ItemListRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        return buildMessage(Math.abs(id));
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        // The reply starts with the contact count, then four values per contact; a count of 2
        // consumes 1 + 8 values. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        int count = tokens.nextInteger();
        ArrayList<SavedContact> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            SavedContact contact = new SavedContact();
            contact.contactId = tokens.nextInteger();
            contact.name = tokens.nextString();
            contact.phone = tokens.nextString();
            contact.selected = tokens.nextBoolean();
            list.add(contact);
        }
        return new RecordListResponse(list);
    }

    @Override
    public String getCommand() {
        return "GJDPT_gwcl";
    }
}
