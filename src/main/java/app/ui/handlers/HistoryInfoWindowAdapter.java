/*
 * Supplies the info-window content for history markers on the map. For the tapped marker it finds
 * the LocationPoint in the activity's markerPoints map and redraws the accuracy circle. It fills
 * the activity's detail panel with time, date, description and accuracy text, and returns a
 * per-point view with a bold time label. The activity's pathOverlay field holds the circle drawn
 * last, which the next call removes before it draws again. The inflated view is cached on the
 * LocationPoint and reused on later calls for the same point.
 */
package app.ui.handlers;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.map.CircleOptionsBuilder;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PlaceInfoAdapter;
import app.model.LocationPoint;
import app.maps.model.MarkerWrapper;

import common.internal.NotificationHelper;
import app.util.ResourceNameBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.HistoryActivity;
import pl.fenlalia.gjd_zwd.R;

public class HistoryInfoWindowAdapter implements PlaceInfoAdapter {
    public final HistoryActivity activity;

    public HistoryInfoWindowAdapter(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.map.PlaceInfoAdapter
    public View getInfoWindow(MarkerWrapper marker) {
        // Null means no custom frame is supplied, so all custom content comes from
        // getInfoContents.
        return null;
    }

    @Override // app.ui.map.PlaceInfoAdapter
    public View getInfoContents(MarkerWrapper marker) {
        // Every marker shown must have an entry in markerPoints, because locationPoint is used
        // below without a null check.
        LocationPoint locationPoint = this.activity.markerPoints.get(marker);
        // The previous point's circle is removed first, so at most one accuracy circle remains. A
        // point without accuracy still loses the old circle and gets no new one.
        if (this.activity.pathOverlay != null) {
            this.activity.pathOverlay.remove();
        }
        if (locationPoint.accuracy != null) {
            HistoryActivity historyActivity = this.activity;
            GoogleMapWrapper googleMapWrapper = historyActivity.mapController;
            CircleOptionsBuilder create = CircleOptionsBuilder.create();
            create.setCenter(marker.getPosition());
            // intValue() drops any fraction, so an accuracy of 25.7 draws a circle of radius 25.
            create.setRadius(locationPoint.accuracy.intValue());
            // Fill and stroke colours are resolved from theme attributes, so they follow the
            // activity's current theme.
            create.setFillColor(NotificationHelper.resolveThemeColor(this.activity, R.attr.accuracyCircleFillColor));
            create.setStrokeColor(NotificationHelper.resolveThemeColor(this.activity, R.attr.accuracyCircleStrokeColor));
            create.setStrokeWidth(1.0f);
            // The new circle is stored on the activity so that the next call can remove it.
            historyActivity.pathOverlay = googleMapWrapper.addMarker(create);
            this.activity.accuracyDescriptionTextView.setVisibility(View.VISIBLE);
            // With a known source, the p2 string also shows the source's label resource. Otherwise
            // the p1 string shows only the accuracy value.
            if (locationPoint.source != null) {
                this.activity.accuracyDescriptionTextView.setText(this.activity.getString(R.string.activity_history_locationAccuracy_description_p2, this.activity.getString(locationPoint.source.getStringResId()), locationPoint.accuracy));
            } else {
                this.activity.accuracyDescriptionTextView.setText(this.activity.getString(R.string.activity_history_locationAccuracy_description_p1, locationPoint.accuracy));
            }
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the panel does
            // not shift between points.
            this.activity.accuracyDescriptionTextView.setVisibility(View.INVISIBLE);
        }
        this.activity.localizationDetailsLayout.setVisibility(View.VISIBLE);
        // Both formats use the device locale. The time line shows hours and minutes, such as
        // 14:05, and the date line shows day, short month and year.
        this.activity.timeRangeTextView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(locationPoint.timestamp));
        this.activity.dateTextView.setText(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(locationPoint.timestamp));
        this.activity.descriptionTextView.setText(locationPoint.description);
        Activity activity = this.activity;
        View v = locationPoint.view;
        LocationPoint.ViewHolder holder;
        // The view is inflated only on the first call for a point and is kept on
        // locationPoint.view with a ViewHolder tag. Later calls take the holder from the tag and
        // only reset the label.
        if (v == null) {
            locationPoint.view = activity.getLayoutInflater().inflate(R.layout.info_window_vip_history_point, null);
            holder = locationPoint.new ViewHolder();
            holder.label = (TextView) locationPoint.view.findViewById(R.id.dates_line);
            locationPoint.view.setTag(holder);
        } else {
            holder = (LocationPoint.ViewHolder) v.getTag();
        }
        // A time range is shown only when the alert time differs from the point time
        String labelText = PackageViewUtilsKt.formatDate(locationPoint.timestamp, "HH:mm");
        Long alertTimestamp = locationPoint.alertTimestamp;
        // A null alertTimestamp falls back to the point time, so both strings match and a single
        // time such as 14:05 is shown. An alert at 14:20 gives 14:05 - 14:20.
        String endText = PackageViewUtilsKt.formatDate(alertTimestamp == null ? locationPoint.timestamp : alertTimestamp, "HH:mm");
        if (!labelText.equals(endText)) {
            labelText = ResourceNameBuilder.concat(labelText, " - ", endText);
        }
        SpannableString labelSpannable = new SpannableString(labelText);
        // The bold span covers the whole label, including the range separator when there is one.
        labelSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.label.setText(labelSpannable, TextView.BufferType.SPANNABLE);
        return locationPoint.view;
    }
}
