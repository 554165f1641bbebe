/*
 * Applies a medicines list returned by the server. The entries replace the outer activity's
 * medicines field and the contents of the list fragment's medicines list. The fragment then shows
 * either its empty view or the recycler, notifies its adapter and calls its refresh listener. When
 * finishAfter is set on the callback, it then leaves the screen through onBackPressed.
 */
package app.ui.handlers;

import android.view.View;

import app.medicines.reminder.MedicinesListFragment;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.data.event.ActionResponse;

import pl.fenlalia.gjd.activity.MedicinesReminderActivity;

public class MedicinesReminderListener extends ResultCallbackAdapter {
    public final MedicinesReminderActivity.RemindersCallback reminderActivity;

    public MedicinesReminderListener(MedicinesReminderActivity.RemindersCallback reminderActivity) {
        this.reminderActivity = reminderActivity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        ActionResponse response = (ActionResponse) result;
        this.reminderActivity.outerActivity.medicines = response.entries;
        MedicinesListFragment fragment = this.reminderActivity.outerActivity.medicinesFragment;
        // The fragment's list object is cleared and refilled rather than replaced. Three returned
        // entries give three items here.
        fragment.medicines.clear();
        fragment.medicines.addAll(this.reminderActivity.outerActivity.medicines);
        // An empty list shows emptyView and hides the recycler, and a non-empty list does the
        // reverse.
        fragment.emptyView.setVisibility(fragment.medicines.isEmpty() ? View.VISIBLE : View.GONE);
        fragment.medicinesRecycler.setVisibility(fragment.medicines.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.adapter.notifyDataSetChanged();
        if (!fragment.medicines.isEmpty()) {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.medicinesRecycler.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.medicinesRecycler.setVisibility(View.GONE);
        }
        // listener must be non-null, since it is called after every applied response.
        fragment.listener.onRefresh();
        // The flag is checked after the list update, so the data is already refreshed when the
        // screen is left.
        if (this.reminderActivity.finishAfter) {
            this.reminderActivity.outerActivity.onBackPressed();
        }
    }
}
