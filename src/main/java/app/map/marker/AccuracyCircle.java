/*
 * Draws a square marker bitmap whose side is radius, and leaves the result in the inherited bitmap
 * field. It paints a white disc, then a smaller colored disc on top so the white shows as an outer
 * ring, then the group number in bold white text at the center. Over a background map the white
 * disc casts a black shadow, and both discs shrink by twice the shadow radius so the shadow stays
 * inside the bitmap.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import common.internal.NotificationHelper;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

/**
 * Marker bitmap showing a number inside a colored ring.
 */
public class AccuracyCircle extends MarkerBitmap {

	public AccuracyCircle( final Context context, final int radius, final boolean small,
			final int groupId, final AlertType alertType, final boolean backgroundMap ) {

		// create bitmap
		bitmap = Bitmap.createBitmap( radius, radius, Bitmap.Config.ARGB_8888 );

		// prepare canvas
		final Canvas canvas = new Canvas( bitmap );
		final Paint paint = new Paint();
		paint.setAntiAlias( true );
		paint.setColor( Color.WHITE );

		final float shadowRadius;
		if ( backgroundMap ) {
			shadowRadius = PackageViewUtilsKt.dpToPx( context, 1f );
			paint.setShadowLayer( shadowRadius, 0, 0, Color.BLACK );
		} else {
			shadowRadius = 0;
		}

		// draw white circle
		final float center = radius / 2;
		// Example: a radius of 60 and a 3 px shadow give a white disc of diameter 54 around center
		// 30, leaving 3 px on each side for the shadow blur.
		final float innerDiameter = radius - ( shadowRadius * 2f );
		canvas.drawCircle( center, center, innerDiameter / 2f, paint );

		// draw colored ring
		final Paint paintRing = new Paint();
		paintRing.setAntiAlias( true );
		if ( alertType != null ) {
			final int color = context.getResources().getColor( alertType.getColorResId() );
			paintRing.setColor( color );
		} else {
			final int color = NotificationHelper.resolveThemeColor(context, small ? R.attr.accuracyCircleStrokeColor : R.attr.colorAccent);
			paintRing.setColor( color );
		}

		// The colored disc is 5 dp narrower than the white one, which leaves the white ring.
		// borderSize is truncated to an int and halved with integer division, so a diameter of 39
		// gives a radius of 19.
		final int borderSize = (int) ( radius - PackageViewUtilsKt.dpToPx( context, 5f ) - shadowRadius * 2f );
		canvas.drawCircle( center, center, borderSize / 2, paintRing );

		// draw text
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		float textSize = (float) height / 2f;
		final TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias( true );
		textPaint.setColor( Color.WHITE );
		textPaint.setTextSize( textSize );
		textPaint.setTypeface( Typeface.create( Typeface.SANS_SERIF, Typeface.BOLD ) );
		textPaint.setTextAlign( Paint.Align.CENTER );

		// draw item number
		canvas.drawText( Integer.toString( groupId ), width / 2, height / 2 + ( textSize / 3f ), textPaint );
	}

}
