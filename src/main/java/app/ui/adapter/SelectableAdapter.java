/*
 * Base RecyclerView adapter that keeps selected positions as keys of a SparseBooleanArray.
 * clearSelection empties the array and redraws each row that was selected.
 */
package app.ui.adapter;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common class for adapter with ability to select items.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SparseBooleanArray selectedPositions;

    public SelectableAdapter() {
        selectedPositions = new SparseBooleanArray();
    }

    public void clearSelection() {
        // The positions are collected before clearing, because afterwards there would be nothing
        // left to refresh.
        List<Integer> selectedItems = getSelectedPositions();
        selectedPositions.clear();

        for (Integer position : selectedItems) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Returns the keys in ascending order, since SparseBooleanArray keeps them sorted. Stored
     * values are ignored, so a key set to false still counts, here and in getSelectedCount.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedPositions.size());

        for (int i = 0; i < selectedPositions.size(); i++) {
            items.add(selectedPositions.keyAt(i));
        }

        return items;
    }
}
