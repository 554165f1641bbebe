package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * Stand-in for ColorfulRingProgressView (com.timqi.sectorprogressview:library): Maven Central does
 * not serve it. A plain ring view; after animateIndeterminate it shows a quarter arc on the ring
 * (standing, as an endless animation would keep a test's main looper busy for good).
 */
public class ColorfulRingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indeterminate;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void animateIndeterminate() {
        indeterminate = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xffe0e0e0);
        canvas.drawArc(ring, 0, 360, false, paint);
        if (indeterminate) {
            paint.setColor(0xffe53935);
            canvas.drawArc(ring, -90, 90, false, paint);
        }
    }
}
