/*
 * Draws a circle filled to the clamped progress, with titles, but no wave.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview:library): a JCenter-era library that
 * Maven Central does not serve. A plain view that shows its value: a circle filled up to the
 * progress, with the top and centre titles; the wave itself (amplitude, animation) is not drawn.
 */
public class WaveLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String topTitle;
    private String centerTitle;
    private int progressValue;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, unlike the library's view, which uses the duration for its wave animation.
     */
    public void setAnimDuration(long duration) {
    }

    /**
     * Empty; the library sets the wave height from it.
     */
    public void setAmplitudeRatio(int amplitudeRatio) {
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setProgressValue(int progress) {
        this.progressValue = progress;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.clipRect(0, cy + radius - 2 * radius * Math.max(0, Math.min(100, progressValue)) / 100f, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff4fc3f7);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff0277bd);
        canvas.drawCircle(cx, cy, radius - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 4);
        if (topTitle != null) canvas.drawText(topTitle, cx, cy - radius / 2, paint);
        if (centerTitle != null) canvas.drawText(centerTitle, cx, cy, paint);
    }
}
