/*
 * Draws in three fixed passes: circles in list order, then polylines sorted by zIndex, then
 * markers that are visible and have a position, sorted by zIndex. Circles ignore zIndex and always
 * lie under every polyline, whereas Maps orders circles and polylines together by zIndex and keeps
 * markers above both.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * Part of the Google Maps stand-in (see LatLng), not of the Maps API: the markers, circles and
 * polylines that the stand-in GoogleMap keeps in memory (Play services keeps them behind internal
 * delegates), drawn onto the stand-in MapView, hit-tested for taps, and the one open info window.
 */
public final class Shapes {

    public final List<Object> items = new ArrayList<>();
    final ViewGroup view;
    Marker infoWindowMarker;
    View infoWindow;
    public GoogleMap.InfoWindowAdapter infoWindowAdapter;
    public GoogleMap.OnInfoWindowClickListener infoWindowClickListener;

    public Shapes(ViewGroup view) {
        this.view = view;
    }

    public Marker add(MarkerOptions options) {
        return added(new Marker(this, options));
    }

    public Circle add(CircleOptions options) {
        return added(new Circle(this, options));
    }

    public Polyline add(PolylineOptions options) {
        return added(new Polyline(this, options));
    }

    private <T> T added(T shape) {
        items.add(shape);
        changed();
        return shape;
    }

    public void clear() {
        showInfoWindow(null);
        items.clear();
        changed();
    }

    void remove(Object shape) {
        if (shape == infoWindowMarker) showInfoWindow(null);
        items.remove(shape);
        changed();
    }

    void changed() {
        view.requestLayout();
        view.invalidate();
    }

    /** Opens the adapter's window for the marker (closing any other), or closes it for null. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
        // Maps' own window shows the marker's title, and no marker here has one.
        if (marker == null || infoWindowAdapter == null) return;
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null) return;
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts the open window's bottom centre on its marker's info window anchor. */
    public void layoutInfoWindow(Projection projection) {
        if (infoWindow == null || infoWindowMarker.position == null) return;
        RectF icon = bounds(infoWindowMarker, projection);
        float x = icon.left + infoWindowMarker.infoWindowAnchorU * icon.width();
        float y = icon.top + infoWindowMarker.infoWindowAnchorV * icon.height();
        int left = Math.round(x - infoWindow.getMeasuredWidth() / 2f);
        int top = Math.round(y - infoWindow.getMeasuredHeight());
        infoWindow.layout(left, top, left + infoWindow.getMeasuredWidth(), top + infoWindow.getMeasuredHeight());
    }

    /** The topmost visible marker whose image covers the point, or null. */
    public Marker markerAt(Projection projection, float x, float y) {
        List<Marker> markers = markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (bounds(markers.get(i), projection).contains(x, y)) return markers.get(i);
        }
        return null;
    }

    public void draw(Canvas canvas, Projection projection) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object item : items) {
            if (!(item instanceof Circle) || !((Circle) item).visible || ((Circle) item).center == null) continue;
            Circle circle = (Circle) item;
            Point center = projection.toScreenLocation(circle.center);
            Point edge = projection.toScreenLocation(new LatLng(circle.center.latitude + circle.radius / 111320.0, circle.center.longitude));
            float radius = Math.abs(center.y - edge.y);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.strokeWidth);
            paint.setColor(circle.strokeColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        List<Polyline> lines = new ArrayList<>();
        for (Object item : items) if (item instanceof Polyline) lines.add((Polyline) item);
        lines.sort(Comparator.comparingDouble(line -> line.zIndex));
        for (Polyline line : lines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                Point p = projection.toScreenLocation(line.points.get(i));
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.width);
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markers()) {
            RectF bounds = bounds(marker, projection);
            canvas.save();
            canvas.rotate(marker.rotation, bounds.left + marker.anchorU * bounds.width(), bounds.top + marker.anchorV * bounds.height());
            if (marker.icon != null && marker.icon.bitmap != null) {
                Paint alpha = new Paint();
                alpha.setAlpha(Math.round(marker.alpha * 255));
                canvas.drawBitmap(marker.icon.bitmap, bounds.left, bounds.top, alpha);
            } else {
                // Maps' default marker: a red pin
                paint.setStyle(Paint.Style.FILL);
                // With no icon bitmap the marker is a filled circle in square bounds of 24 dp (see
                // bounds), not the pin-shaped bitmap Maps uses, so taps and the info window anchor
                // go by that square.
                paint.setColor(0xffea4335);
                paint.setAlpha(Math.round(marker.alpha * 255));
                canvas.drawOval(bounds, paint);
            }
            canvas.restore();
        }
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Marker && ((Marker) item).visible && ((Marker) item).position != null) markers.add((Marker) item);
        }
        markers.sort(Comparator.comparingDouble(marker -> marker.zIndex));
        return markers;
    }

    private RectF bounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.position);
        float size = 24 * view.getResources().getDisplayMetrics().density;
        boolean image = marker.icon != null && marker.icon.bitmap != null;
        float width = image ? marker.icon.bitmap.getWidth() : size;
        float height = image ? marker.icon.bitmap.getHeight() : size;
        float left = p.x - marker.anchorU * width;
        float top = p.y - marker.anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }
}
