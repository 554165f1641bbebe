/*
 * Builds the contacts adapter from the reply's records and swaps it into the list. It then fades
 * the info text to full opacity over 700 ms.
 */
package app.ui.handlers;

import app.data.event.RecordListResponse;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.SmartWatchContactsActivity;

public class SmartWatchContactsLoadedHandler extends ResultCallbackAdapter {
    private final SmartWatchContactsActivity activity;

    public SmartWatchContactsLoadedHandler(SmartWatchContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        RecordListResponse responseObject = (RecordListResponse) response;
        // ContactsAdapter is an inner class, so it is created through the activity instance that
        // owns it.
        activity.adapter = activity.new ContactsAdapter(responseObject.records);
        activity.recyclerView.swapAdapter(activity.adapter, true);
        activity.infoTextView.animate().alpha(1.0f).setDuration(700L).start();
    }
}
