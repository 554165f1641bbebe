/*
 * Supplies images for Html rendering by returning an empty placeholder drawable at once and
 * downloading the real image on an AsyncTask. When the download finishes, the task passes the
 * bitmap to the placeholder. The placeholder then takes the image's size and re-sets the
 * TextView's text, so the layout is recomputed with the real bounds.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {

    public Context context;
	public TextView textView;

	public HtmlImageGetter(Context context, TextView textView) {
		this.context  = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// The placeholder has empty bounds until loaded, so the text first lays out with no room
		// for the image.
		DeferredDrawable drawable = new DeferredDrawable();
		new ImageDownloadTask(drawable).execute(source);
		return drawable;
	}
    
    public class DeferredDrawable extends BitmapDrawable {

	    public Drawable loadedDrawable;

	    @Override
	    public void draw(Canvas canvas) {
		    // Nothing is drawn until the downloaded image arrives.
		    if (loadedDrawable != null) {
			    loadedDrawable.draw(canvas);
		    }
	    }

	    // shows the downloaded bitmap and makes the TextView lay out its text again
	    void onBitmapLoaded(Bitmap bitmap) {
		    Drawable loadedDrawable = new BitmapDrawable(context.getResources(), bitmap);
		    this.loadedDrawable = loadedDrawable;

		    int imageWidth  = loadedDrawable.getIntrinsicWidth();
		    int imageHeight = loadedDrawable.getIntrinsicHeight();

		    loadedDrawable.setBounds(0, 0, imageWidth, imageHeight);
		    // The outer bounds must change too, because the TextView sizes the image span from
		    // this drawable, not from the inner one.
		    setBounds(0, 0, imageWidth, imageHeight);

		    if (textView != null) {
			    // Re-setting the same text makes the TextView measure the spans again and show the
			    // image at its new size.
			    textView.setText(textView.getText());
		    }
	    }
    }

	/**
	 * The static task holds only the drawable. The drawable reaches the getter's context and
	 * TextView through its own outer reference.
	 */
	@SuppressWarnings("deprecation")
	public static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

		public DeferredDrawable drawable;

		public ImageDownloadTask(DeferredDrawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String url = params[0];
			InputStream inputStream = null;
			try {
				// Any IOException is printed and the result stays null. decodeStream also returns
				// null for data it cannot decode.
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						//ignore
					}
				}

			}
			return bitmap;
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			drawable.onBitmapLoaded(bitmap);
		}
	}
}
