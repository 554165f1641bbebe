/*
 * Toggle button that, after normal measuring, uses the smaller of its measured width and height
 * for both sides, so it is always square.
 */
package pl.fenlalia.gjd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class SquareToggleButton extends ToggleButton {

    public SquareToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: measured 120 x 80 becomes 80 x 80.
        int value = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(value, value);
    }

}
