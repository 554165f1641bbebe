/*
 * Loads older voice messages while the chat list scrolls. When the first visible item is at
 * position 3 and the activity is neither loading nor fully loaded, it asks the activity to fetch
 * again.
 */
package app.ui.handlers;

import androidx.recyclerview.widget.RecyclerView;

import pl.fenlalia.gjd.activity.ChatActivity.ChatScrollHolder;

public class ChatScrollListener extends RecyclerView.OnScrollListener {

    public final ChatScrollHolder adapterHolder;

    public ChatScrollListener(final ChatScrollHolder holder) {
        this.adapterHolder = holder;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Checked on every scroll callback; the loading and allLoaded flags keep repeated frames
        // at position 3 from starting a second fetch.
        if (adapterHolder.activity.layoutManager.findFirstVisibleItemPosition() == 3
                && !adapterHolder.activity.loading
                && !adapterHolder.activity.allLoaded) {
            adapterHolder.activity.fetchVoiceMessages(false, false);
        }
    }
}
