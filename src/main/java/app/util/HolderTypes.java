package app.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the app's lists, with the base adapter and view holder their rows use.
 */
public class HolderTypes<T> extends DefaultItemAnimator {

    /**
     * False keeps a changed row in place instead of cross-fading it.
     */
    public HolderTypes(boolean supportsChangeAnimations) {
        setSupportsChangeAnimations(supportsChangeAnimations);
    }

    public abstract static class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    }

    /**
     * rootView is the row's whole view.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
