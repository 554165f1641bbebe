/*
 * Lists the medicine reminders of the selected tracker and lets one be edited. onCreate loads them
 * with a READ request and shows them in a list fragment, and onItemSelected swaps in an editor
 * fragment for the chosen entry. onItemAction sends the given CrudActionType for a medicine and,
 * once that replies, issues another READ whose reply goes to MedicinesReminderListener. Both
 * fragments share one container frame layout, and every request carries the absolute value of the
 * tracker id.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;

import app.data.event.ActionResponse;
import app.listener.ActionListener;
import app.medicines.reminder.MedicineEditFragment;
import app.medicines.reminder.MedicinesListFragment;
import app.model.WorkSchedule;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;
import app.request.MedicineCrudRequest;
import app.ui.handlers.MedicinesReminderListener;

import java.util.ArrayList;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class MedicinesReminderActivity extends InContextOfSelectedLocalizableActivity implements ActionListener {
  public GpsTracker tracker;
  public MedicinesListFragment medicinesFragment;
  public MedicineEditFragment medicineFragment;
  public ArrayList<WorkSchedule> medicines;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment_container);

    // selectedChild comes from the parent activity class and is expected to be a GpsTracker here;
    // the cast fails for any other type.
    tracker = (GpsTracker) selectedChild;

    executeRequest(
            new MedicineCrudRequest(
                    Math.abs(tracker.getId()), CrudActionType.READ)
            , new ResultCallbackAdapter() {
              @Override
              public void onResult(BaseBean payload) {
                ActionResponse actionResponse = ((ActionResponse) payload);
                medicines = actionResponse.entries;
                MedicinesListFragment listFragment = new MedicinesListFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("pl.fenlalia.gjd.IntentExtras.MEDICINES", medicines);
                listFragment.setArguments(bundle);
                medicinesFragment = listFragment;
                replaceFragment(R.id.activity_fragment_container_frame_layout
                        , medicinesFragment, null);
              }
            }, true);
  }

  @Override
  public boolean isSecondaryScreen() {
    return true;
  }

  @Override
  public void onItemSelected(WorkSchedule medicine) {
    MedicineEditFragment editFragment = new MedicineEditFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("pl.fenlalia.gjd.IntentExtras.MEDICINE", medicine);
    editFragment.setArguments(bundle);
    medicineFragment = editFragment;

    replaceFragment(R.id.activity_fragment_container_frame_layout, editFragment, null);
  }

  @Override
  public void onRefresh() {
    // Relies on the list fragment that the first READ reply creates, because medicinesFragment is
    // null until that reply arrives.
    medicinesFragment.addButton.show();
  }

  @Override
  public void onItemAction(WorkSchedule medicine, CrudActionType crudActionType, boolean showProgress) {
    executeRequest(
            new MedicineCrudRequest(
                    Math.abs(tracker.getId()),
                    crudActionType,
                    medicine)
            , new RemindersCallback(showProgress) {
              @Override
              public void onResult(BaseBean payload) {
                ActionResponse actionResponse = ((ActionResponse) payload);
                // The reload's listener receives this callback, whose public fields give it
                // outerActivity and finishAfter.
                executeRequest(
                        new MedicineCrudRequest(Math.abs(tracker.getId()), CrudActionType.READ)
                        , new MedicinesReminderListener(this), true);
              }
            }, true);
  }

  /**
   * Reply handler of a medicine action; with finishAfter set (actions from the editor) the editor
   * is left once the list is reloaded.
   */
  public abstract class RemindersCallback extends ResultCallbackAdapter {
    /**
     * Reference to the owning activity for handlers that hold only the callback.
     */
    public final MedicinesReminderActivity outerActivity = MedicinesReminderActivity.this;
    public final boolean finishAfter;

    public RemindersCallback(boolean finishAfter) {
      this.finishAfter = finishAfter;
    }
  }
}
