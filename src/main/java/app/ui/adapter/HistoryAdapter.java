/*
 * Shows the LocationPoint entries of one tracked user in reverse, so the last element of the list
 * appears as the top row. Each row shows the address, the accuracy, and a time or time range. It
 * also shows a marker bitmap numbered by the point's place in the list. When the point has an
 * alert type, a colored strip names the alert. The constructor decides once whether times show
 * without dates, based on the requested span. OK, SOS and NEED alerts get a button that opens
 * HistoryItemDetailsActivity for a result. Taps on a row go to the optional itemClickListener
 * field, which callers set directly.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.map.marker.AccuracyCircle;
import app.map.marker.MarkerBitmap;
import app.listener.ItemClickListener;
import app.model.LocationPoint;
import app.model.TrackableObject;
import app.util.HolderTypes;

import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.HistoryActivity;
import pl.fenlalia.gjd.activity.HistoryItemDetailsActivity;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

/**
 * Adapter for displaying user's path on History activity.
 *
 * LocationPoint elements are displayed in reversed order (newest on top).
 *
 * @see LocationPoint
 * @see TrackableObject
 */
public class HistoryAdapter extends RecyclerView.Adapter {

    public Activity activity;

    public List<LocationPoint> items;
    public TrackableObject user;
    public final boolean showTimeOnly;
    public ItemClickListener itemClickListener;

    /**
     * Creates new instance of default adapter for displaying user's path.
     *
     * @param activity     - activity element
     * @param objects      - list of points to display
     * @param fromDate     - first point date on list to display
     * @param toDate       - last point date to display
     * @param trackableObject      - user having path
     */
    public HistoryAdapter(final Activity activity,
                          final List<LocationPoint> objects,
                          final Long fromDate,
                          final Long toDate,
                          final TrackableObject trackableObject) {
        this.items = objects;
        // True when toDate - fromDate is at most ONE_DAY_MILLIS; with fromDate 0 and toDate equal
        // to ONE_DAY_MILLIS it is true. Both Long values are unboxed here, so neither may be null.
        this.showTimeOnly = HistoryActivity.ONE_DAY_MILLIS + fromDate >= toDate;
        this.activity = activity;
        this.user = trackableObject;
    }

    /**
     * Launch next activity and display more detailed information about GPS point.
     *
     * @param item - selected item
     */
    public void openDetails(final LocationPoint item, final View v) {
        final Intent intent = new Intent(activity, HistoryItemDetailsActivity.class);
        // The details screen receives the user's id and the point's alertLimit; request code 1
        // routes the result back to the activity's onActivityResult.
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", user.getId());
        intent.putExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", item.alertLimit);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
        final HistoryAdapter.HistoryViewHolder holder = (HistoryAdapter.HistoryViewHolder) viewHolder;
        final Context context = holder.detailsButton.getContext();

        // Order of points on List is always reversed (newest on top)
        int position = items.size() - 1 - pos;
        final LocationPoint currentItem = items.get(position);

        if (!TextUtils.isEmpty(currentItem.description)) {
            holder.addressView.setText(currentItem.description);
        } else {
            // The text is cleared explicitly so a recycled row does not keep the previous point's
            // address.
            holder.addressView.setText("");
        }

        // Accuracy is shown only when it is present and positive; null or 0 hides the line.
        if (currentItem.accuracy != null && currentItem.accuracy > 0) {
            holder.accuracyView.setText(context.getString(R.string.activity_history_inRange_p1, currentItem.accuracy));
            holder.accuracyView.setVisibility(View.VISIBLE);
        } else {
            holder.accuracyView.setVisibility(View.GONE);
        }

        String fromDate;
        String toDate;

        if (showTimeOnly) {
            fromDate = PackageViewUtilsKt.formatDate(currentItem.timestamp, "HH:mm");
            // The end of the range is alertTimestamp when present, otherwise the point's own
            // timestamp, which makes both ends format identically.
            toDate = PackageViewUtilsKt.formatDate(currentItem.alertTimestamp != null ? currentItem.alertTimestamp : currentItem.timestamp, "HH:mm");
        } else {
            fromDate = PackageViewUtilsKt.formatDate(currentItem.timestamp, "dd.MM.yyyy HH:mm");
            toDate = PackageViewUtilsKt.formatDate(currentItem.alertTimestamp != null ? currentItem.alertTimestamp : currentItem.timestamp, "dd.MM.yyyy HH:mm");
        }

        // Compares the formatted strings, so two timestamps within the same minute, both giving
        // "10:05", show as a single time rather than "10:05 - 10:05".
        final boolean hasRange = !fromDate.equals(toDate);
        final StringBuilder dateStringBuilder = new StringBuilder(fromDate);

        if (hasRange) {
            dateStringBuilder.append(" - ").append(toDate);
        }

        holder.datesView.setText(dateStringBuilder.toString());

        // The marker is taller when a range is shown: 50 dp instead of 35 dp, converted to pixels.
        int orderSize = (int) PackageViewUtilsKt.dpToPx(context, hasRange ? 50 : 35);

        // The marker number is items.size() - pos, which equals the list index plus one; with 5
        // items the top row shows 5.
        final MarkerBitmap markerBitmap = new AccuracyCircle(context, orderSize, false, items.size() - pos, currentItem.alertType, true);
        holder.orderImage.setImageBitmap(markerBitmap.bitmap);

        final AlertType eventType = currentItem.alertType;

        if (eventType != null) {
            holder.detailsBackground.setBackgroundColor(context.getResources().getColor(eventType.getColorResId()));

            // Only these three alert types expose the details button; every other type hides it.
            if (AlertType.OK.equals(eventType) || AlertType.SOS.equals(eventType) || AlertType.NEED.equals(eventType)) {
                holder.detailsButton.setOnClickListener(v -> openDetails(currentItem, v));
                holder.detailsButton.setVisibility(View.VISIBLE);
            } else {
                holder.detailsButton.setVisibility(View.GONE);
            }

            holder.detailsTextView.setText(activity.getString(eventType.getReadableTextStringResId()));
            holder.detailsTextView.setCompoundDrawablesWithIntrinsicBounds(eventType.getNotificationIconResId(), 0, 0, 0);
            holder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.detailsLayout.setVisibility(View.GONE);
        }

        // getAdapterPosition is read at click time, so the listener gets the row's current
        // displayed position, not the bind-time pos and not the reversed list index.
        holder.rootView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.rootView, holder.getAdapterPosition());
            }
        });

        // Each bind, including rebinds of a visible row, fades the row in from fully transparent
        // over 700 ms with a strong deceleration.
        holder.rootView.setAlpha(0F);
        holder.rootView.animate()
                .alpha(1F)
                .setDuration(700)
                .setInterpolator(new DecelerateInterpolator(3F))
                .start();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_history_item, parent, false);
        return new HistoryAdapter.HistoryViewHolder(itemView);
    }

    /**
     * History element view holder class.
     *
     * Holds references for list elements.
     */
    public static class HistoryViewHolder extends HolderTypes.BaseViewHolder {

        public View detailsLayout;
        public View detailsBackground;

        public Button detailsButton;

        public TextView addressView;
        public TextView accuracyView;
        public TextView datesView;
        public TextView detailsTextView;

        public ImageView orderImage;

        public HistoryViewHolder(final View itemView) {
            super(itemView);
            orderImage = itemView.findViewById(R.id.activity_history_item_order_image_view);
            datesView = itemView.findViewById(R.id.activity_history_item_dates_text_view);

            addressView = itemView.findViewById(R.id.activity_history_item_address_text_view);
            accuracyView = itemView.findViewById(R.id.new_history_accuracy_text_view);

            detailsLayout = itemView.findViewById(R.id.activity_history_item_event_details_layout);
            detailsBackground = itemView.findViewById(R.id.activity_history_item_event_details_background_layout);
            detailsTextView = itemView.findViewById(R.id.activity_history_item_event_details_text_view);
            detailsButton = itemView.findViewById(R.id.activity_history_item_details_button);
        }
    }
}
