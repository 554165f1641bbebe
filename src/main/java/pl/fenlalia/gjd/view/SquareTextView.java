/*
 * Text view that, after normal measuring, uses the larger of its measured width and height for
 * both sides, so it is always square.
 */
package pl.fenlalia.gjd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: measured 120 x 80 becomes 120 x 120.
        int value = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(value, value);
    }

}
