/*
 * Horizontal RecyclerView that snaps to one item at a time and sizes items so each fills the
 * screen width minus a spacing on each side. The spacing comes from a layout attribute read in the
 * constructor. setAdapter accepts only a MetalAdapter and copies the spacing and the derived item
 * width into it. applyItemSpacing then uses those values per holder to set padding and width.
 * Before the adapter is attached, itemWidth is still 0.
 */
package pl.fenlalia.gjd.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import pl.fenlalia.gjd_zwd.R;

public class MetalRecyclerViewPager extends RecyclerView {

    public int         spacing;
    public SnapHelper  snapHelper;

    public MetalRecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MetalRecyclerViewPager, 0, 0);
            // Index 0 of the MetalRecyclerViewPager styleable, in pixels truncated to int; it
            // stays 0 when no attributes are given or the attribute is absent.
            spacing = (int) typedArray.getDimension(0, 0.0F);
            typedArray.recycle();
        }

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // PagerSnapHelper makes scrolling settle on a single item, giving page-like swipes.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public SnapHelper getSnapHelper() {
        return snapHelper;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Any other adapter, null included, is rejected, because the width fields set below exist
        // only on MetalAdapter.
        if (!(adapter instanceof MetalAdapter))
            throw new IllegalArgumentException("Only MetalAdapter is allowed here");

        ((MetalAdapter) adapter).itemPaddingStart = spacing;
        ((MetalAdapter) adapter).itemWidth = ((MetalAdapter) adapter).displayMetrics.widthPixels - (((MetalAdapter) adapter).itemPaddingStart * 2);

        // The fields are filled before super.setAdapter, so the first binds already see them.
        // Example: a screen 1080 px wide with spacing 40 gives itemWidth 1080 - 80 = 1000.
        super.setAdapter(adapter);
    }

    public static abstract class MetalViewHolder extends ViewHolder {

        public ViewGroup rootLayout;

        public MetalViewHolder(View itemView) {
            super(itemView);

            // The item layout must contain a ViewGroup with id root_layout; applyItemSpacing pads
            // and resizes it.
            rootLayout = (ViewGroup) itemView.findViewById(R.id.root_layout);
        }

    }

    public static abstract class MetalAdapter<VH extends MetalViewHolder> extends RecyclerView.Adapter<VH> {

        public int                 itemPaddingStart;
        public int                 itemWidth;
        public DisplayMetrics      displayMetrics;

        public MetalAdapter(@NonNull DisplayMetrics displayMetrics) {
            this.displayMetrics = displayMetrics;
        }

        /**
         * Example with itemWidth 1000 and spacing 40: position 0 gets width 1040 with 40 px left
         * padding, the last position gets 1040 with 40 px right padding, and the others get 1000
         * with no padding. This leaves a gap at both list edges. With a single item, only the
         * first-position branch applies.
         */
        public void applyItemSpacing(@NonNull VH holder, int position) {
            int componentWidth = itemWidth;

            if (position == 0) {
                componentWidth += itemPaddingStart;
                holder.rootLayout.setPadding(itemPaddingStart, 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                componentWidth += itemPaddingStart;
                holder.rootLayout.setPadding(0, 0, itemPaddingStart, 0);
            } else {
                holder.rootLayout.setPadding(0, 0, 0, 0);
            }

            // The current height is kept and only the width changes; new plain LayoutParams
            // replace the old ones.
            int height = holder.rootLayout.getLayoutParams().height;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(componentWidth, height);
            holder.rootLayout.setLayoutParams(params);
        }

    }

}
