/*
 * Turns taps and long presses on the chat list into selecting voice messages for deletion. A long
 * press on a voice message opens a contextual action mode if none is open, turns playback off and
 * toggles that item. While the mode is open, single taps toggle more voice messages. The mode's
 * delete item hands off to the activity's deletion confirmation. Closing the mode clears the
 * selection, turns playback back on and resets the activity's actionMode field, which both
 * handlers read to tell whether selection is active.
 */
package app.ui.handlers;

import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import pl.fenlalia.gjd.activity.ChatActivity;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd_zwd.R;

public class ChatGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ChatActivity activity;

    public ChatGestureListener(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Outside selection mode the tap returns false, so it is not consumed. Inside it the tap
        // is consumed even when it lands on a gap or on a non-voice item.
        if (activity.actionMode != null) {
            // A touch on empty space yields no child, and the position check below then skips the
            // toggle.
            int position = activity.recyclerView.getChildAdapterPosition(activity.recyclerView.findChildViewUnder(event.getX(), event.getY()));

            if (position != RecyclerView.NO_POSITION && activity.adapter.items.get(position) instanceof VoiceMessage) {
                ChatActivity.toggleSelection(activity, position);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        int position = activity.recyclerView.getChildAdapterPosition(activity.recyclerView.findChildViewUnder(event.getX(), event.getY()));

        if (position != RecyclerView.NO_POSITION && activity.adapter.items.get(position) instanceof VoiceMessage) {
            // Only the first long press starts the mode; later long presses while it is open just
            // toggle the item.
            if (activity.actionMode == null) {
                // Playback stays off for as long as the action mode lives; onDestroyActionMode
                // turns it back on.
                activity.adapter.setPlaybackEnabled(false);

                activity.actionMode = activity.startActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        activity.getMenuInflater().inflate(R.menu.smart_watch_chat_deletion_action_menu, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu was not changed.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_messages:
                                ChatActivity.confirmDeletion(activity);
                                return true;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clearing the field lets the next long press open a new mode and makes
                        // single taps fall through again.
                        activity.actionMode = null;
                        activity.adapter.clearSelection();
                        activity.adapter.setPlaybackEnabled(true);
                    }
                });
                activity.actionMode.setTitle(activity.getString(R.string.delete));
            }

            // Runs for both a newly opened mode and an existing one, so the pressed item is
            // toggled either way.
            ChatActivity.toggleSelection(activity, position);
        }
    }
}
