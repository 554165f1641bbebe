/*
 * Confirmation handler for deleting selected chat messages. On the positive button it gathers the
 * ids of the selected voice messages and sends one delete request for the selected child. On
 * success it removes the selected rows from the adapter and ends the action mode.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;
import app.request.DeleteMultipleRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.gjd.activity.ChatActivity;
import pl.fenlalia.gjd.beans.VoiceMessage;

public class ChatDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ChatActivity activity;

    public ChatDeleteConfirmListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final ArrayList<Long> checkedMessageIds = new ArrayList<>();
            ArrayList<Integer> positions = (ArrayList<Integer>) activity.adapter.getSelectedPositions();
            // Only VoiceMessage items add ids; items of other types at selected positions are left
            // out of the request.
            for (int position : positions) {
                Object item = activity.adapter.items.get(position);
                if (item instanceof VoiceMessage) {
                    checkedMessageIds.add(((VoiceMessage) item).id);
                }
            }
            activity.sendRequest(new DeleteMultipleRequest(activity.selectedChild.getId(), checkedMessageIds), new ResultCallbackAdapter() {
                @Override
                public void onResponse(BaseBean response) {
                    EmptyBean responseObject = (EmptyBean) response;
                    List<Integer> selectedItemPositions = activity.adapter.getSelectedPositions();
                    // Reversing makes removals run from the highest position down when the list is
                    // ascending, so each removal leaves the remaining indices valid; for positions
                    // [2, 5], row 5 goes first and row 2 is still at index 2.
                    Collections.reverse(selectedItemPositions);
                    activity.adapter.clearSelection();
                    for (int selectedItemPosition : selectedItemPositions) {
                        activity.adapter.items.remove(activity.adapter.items.get(selectedItemPosition));
                        activity.adapter.notifyItemRemoved(selectedItemPosition);
                    }
                    activity.actionMode.finish();
                }
            }, true);
        }
    }
}
