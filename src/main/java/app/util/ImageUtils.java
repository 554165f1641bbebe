/*
 * Static bitmap helpers for contact avatars and image views. They draw a coloured circle with
 * text, load a bitmap from a content URI, tint a drawable resource into a bitmap, find a contact's
 * photo URI by phone number, and show a bitmap with a fade-in. The methods share no state; each
 * takes a Context for resources or the content resolver.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.dialog.PackageViewUtilsKt;
public class ImageUtils {
	public static Bitmap createInitialsBitmap(Context context, String name) {
		Paint paint = new Paint();
		int widthInDp = 48;
		int heightInDp = 48;
		// The bitmap is 48dp square in pixels, but the text size set below is 48 raw pixels. At
		// density 3 that is a 144px circle holding 48px text.
		int width = (int)PackageViewUtilsKt.dpToPx(context, widthInDp);
		int height = (int)PackageViewUtilsKt.dpToPx(context, heightInDp);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawPaint(paint);
		Random rng = new Random();
		// Each call picks a fresh random opaque colour, so the same name gets a different colour
		// each time.
		paint.setARGB(0xff, rng.nextInt(256), rng.nextInt(256), rng.nextInt(256));
		paint.setAntiAlias(true);
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(48);

		int xPos = (canvas.getWidth() / 2);
		// ascent is negative, so subtracting half of descent+ascent lowers the baseline and
		// centres the glyphs vertically. With ascent -36 and descent 10 the baseline sits 13px
		// below the middle.
		int yPos = (int)((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(name, xPos, yPos, paint);
		return bitmap;
	}

	/**
	 * Returns null when the URI cannot be opened or read; errors are only printed.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap tintDrawable(Context context, @DrawableRes int resourceId, int color) {
		Drawable drawable = ContextCompat.getDrawable(context, resourceId);
		// MULTIPLY scales each colour channel and leaves transparent pixels transparent, so a
		// white icon takes exactly the given colour.
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The bitmap is created at the drawable's intrinsic size, so the resource must have one,
		// as a bitmap or vector icon does.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * PhoneLookup lets the contacts provider do the number matching, and only the first matching
	 * row is read. Returns null when there is no match, no photo, or the query throws.
	 */
	public static Uri getContactPhotoUri(Context context, String phoneNumber) {
		Uri contactPhotoUri = null;
		List<String> projection = Collections.singletonList(
				ContactsContract.PhoneLookup.PHOTO_URI
		);
		Map<String, String> contactDetails = new HashMap<>(projection.size());

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
					projection.toArray(new String[projection.size()]), null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				for (String key : projection) {
					contactDetails.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		String contactPhotoUriStr = contactDetails.get(ContactsContract.PhoneLookup.PHOTO_URI);
		if (!TextUtils.isEmpty(contactPhotoUriStr)) {
			contactPhotoUri = Uri.parse(contactPhotoUriStr);
		}
		return contactPhotoUri;
	}

	public static void showImage(Context context, ImageView target, Bitmap bitmap, @DrawableRes int placeholderResourceId) {
		// With a bitmap, the image fades in from transparent over 500 ms. Without one, the
		// placeholder is shown only for a positive resource ID; otherwise the ImageView keeps what
		// it had.
		if (bitmap != null) {
			Drawable[] layers = new Drawable[2];
			layers[0] = new ColorDrawable(Color.TRANSPARENT);
			layers[1] = new BitmapDrawable(context.getResources(), bitmap);
			TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
			target.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} else if (placeholderResourceId > 0) {
			target.setImageDrawable(context.getResources().getDrawable(placeholderResourceId));
		}
	}
}
