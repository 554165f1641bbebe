/*
 * Handles the server reply for a history item. It marks the activity's notification inactive,
 * refreshes the menu, and clears the alert type on the tracker or child with the item's id. It
 * then sets result code -30 with that id for the calling screen.
 */
package app.ui.handlers;

import android.content.Intent;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.HistoryItemDetailsActivity;

public class HistoryItemDeleteListener extends ResultCallbackAdapter {
    public final HistoryItemDetailsActivity activity;

    public HistoryItemDeleteListener(HistoryItemDetailsActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        this.activity.notification.active = false;
        // The menu is refreshed after active is cleared, so the items reflect the new state.
        this.activity.updateMenuItems();
        GJDApplication.instance2.getTrackerOrChild(this.activity.historyItem.getId()).setAlertType(null);
        this.activity.setResult(-30, new Intent().putExtra("pl.fenlalia.gjd.IntentExtras.ID", this.activity.historyItem.getId()));
    }
}
