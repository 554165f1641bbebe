/*
 * A RecyclerView that toggles a separate empty-state view depending on whether its adapter has
 * items. It registers its own observer on whichever adapter is set or swapped in, so insertions,
 * removals and full changes re-run updateEmptyState. With no adapter, or a zero item count, the
 * empty view is shown and the list is hidden.
 */
package pl.fenlalia.androidutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewWithEmptyView extends RecyclerView {

    public View emptyView;
    /**
     * Range-changed and move events are not overridden, because they leave the item count
     * unchanged.
     */
    public final AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public RecyclerViewWithEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until setEmptyView has been called, so the list's own visibility is untouched
     * while no empty view exists.
     */
    public void updateEmptyState() {
        if (emptyView != null) {
            final boolean emptyViewVisible = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the list's layout space while the empty view is
            // shown.
            setVisibility(emptyViewVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached from the outgoing adapter first, so later changes in that
        // adapter no longer toggle this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        // Runs even for a null adapter, which counts as empty.
        updateEmptyState();
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        updateEmptyState();
    }

    /**
     * Does not refresh the state itself. Set the empty view before setAdapter or swapAdapter, or
     * its visibility is not updated until the adapter next reports a change.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
