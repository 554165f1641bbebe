/*
 * Loads avatar and device images through a single Picasso instance, backed by a shared in-memory
 * LruCache and by PNG files in the app cache directory that are named by stable key. loadImage
 * shows any bitmap already cached under the stable key as the placeholder while Picasso fetches a
 * fresh copy. Requests whose URL contains *LAST_MODIFIED* go to ImageRequestHandler. It puts the
 * cached file's modification time into the URL, reuses the local copy on a 304, remembers keys
 * answered with a 204 and writes network results back to disk. cacheBitmap lets callers seed both
 * cache layers directly.
 */
package app.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;

import app.model.TrackableObject;
import app.network.address.ServerAddressProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

/**
 *WARNING!!! assuming that there will be no multiple trackers nor children with the same ids
 */
public class ImageCache {
	public final File cacheDir = GJDApplication.instance.getCacheDir();
	/**
	 * Stable keys that the server answered with 204; load skips them without a network call, and
	 * nothing in this class removes them, not even clear().
	 */
	public final Map<String, Boolean> unavailableKeys = Collections.synchronizedMap(new HashMap<String, Boolean>());
	public final LruCache memoryCache = new LruCache(GJDApplication.instance.getApplicationContext());
	public Picasso picasso;

	static public ImageCache getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * A null color falls back to "black", and any other color is lowercased, so "Red" becomes
	 * "red" before it is formatted into the download address.
	 */
	static public String formatDeviceDescription(int model, String color) {
		ServerAddressProvider addressProvider = GJDApplication.instance.getServerConfiguration();
		String devColor = color != null ? color.toLowerCase() : "black";
		return addressProvider.getString(R.string.download_address_tracker_dialog_p3, addressProvider.getServerAddress(), model, devColor);
	}

	static public String formatTrackerDescription(GpsTracker tracker) {
		return formatDeviceDescription(tracker.getDeviceModel(), tracker.getDeviceColor());
	}

	static public String buildAvatarUrl(TrackableObject observedObject) {
		// getDimension returns pixels as a float, and the cast truncates it, so 48.7 becomes 48.
		int emptyChildPhotoHeight = (int) GJDApplication.instance.getResources().getDimension(R.dimen.activity_parent_main_panel_child_photo_height);
		final String url;
		if (observedObject instanceof GpsTracker) {
			ServerAddressProvider addressProvider = GJDApplication.instance.getServerConfiguration();
			// Tracker ids go into the URL as absolute values, so -42 is sent as 42; child ids are
			// used as they are.
			long trackerId = Math.abs(observedObject.getId());
			url = addressProvider.getString(R.string.download_address_tracker_avatar_p4, addressProvider.getServerAddress(), trackerId, emptyChildPhotoHeight, addressProvider.getSessionKey());
		} else {
			ServerAddressProvider addressProvider = GJDApplication.instance.getServerConfiguration();
			long childId = observedObject.getId();
			url = addressProvider.getString(R.string.download_address_child_avatar_p4, addressProvider.getServerAddress(), childId, emptyChildPhotoHeight, addressProvider.getSessionKey());
		}
		return url;
	}

	/**
	 * Deletes only the disk files; the memory cache and unavailableKeys stay as they are.
	 */
	public void clear() {
		for (File file : cacheDir.listFiles()) {
			file.delete();
		}
	}

	public Bitmap getBitmapById(long id) {
		return getBitmapByKey(String.valueOf(id));
	}

	/**
	 * Looks in memory first, under the plain key and then under key plus newline, and falls back
	 * to decoding the file named by the key; returns null when neither layer has it. A disk hit is
	 * not copied into memory.
	 */
	public Bitmap getBitmapByKey(String key) {
		// fast internal cache
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null && !key.endsWith("\n")) { // memory cache keys carry a trailing newline
			bitmap = memoryCache.get(key + "\n");
		}

		if (bitmap == null) {
			// slow disk
			File file = new File(cacheDir, key);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		}

		return bitmap;
	}

	/**
	 * Built lazily on the first call using that caller's context; later calls return the same
	 * instance whatever context they pass. Load failures are only printed.
	 */
	public final Picasso getPicasso(Context context) {
		if (picasso == null) {
			picasso = new Picasso.Builder(context)
					.memoryCache(memoryCache)
					.listener(new Picasso.Listener() {
						@Override
						public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
							exception.printStackTrace();
						}
					}).addRequestHandler(new ImageRequestHandler())
					.build();
		}
		return picasso;
	}

	/**
	 * Uses the same id-based stable key as loadChildImage, so the prefetched image lands in the
	 * caches that loadChildImage reads.
	 */
	public void prefetch(Context context, TrackableObject trackable) {
		String url = buildAvatarUrl(trackable);

		getPicasso(context)
				.load(url)
				.stableKey(String.valueOf(trackable.getId()))
				.fetch();
	}

	public void loadImage(ImageView target, String url) {
		loadImage(target, url, 0, null, null);
	}

	/**
	 * The placeholder is chosen in this order: a bitmap cached under stableKey, then the
	 * placeHolder resource if it is positive, then the target's current drawable. The same image
	 * is used on error, so a failed load leaves that image in place; with placeHolder 0 and
	 * nothing cached, the view keeps what it shows.
	 */
	public void loadImage(final ImageView target, String url, final int placeHolder, String stableKey, Callback callback) {
		RequestCreator creator = getPicasso(target.getContext()).load(url);

		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(stableKey)) {
			bitmap = getBitmapByKey(stableKey);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(target.getContext().getResources(), bitmap);
				creator = creator.placeholder(drawable).error(drawable);
			}
		}

		if (bitmap == null) {
			if (placeHolder > 0) {
				creator = creator.placeholder(placeHolder).error(placeHolder);
			} else if (target.getDrawable() != null) {
				creator = creator.placeholder(target.getDrawable()).error(target.getDrawable());
			}
		}

		// Setting the stable key keeps Picasso's cache entries and ImageRequestHandler's file name
		// tied to the key instead of to the URL.
		if (!TextUtils.isEmpty(stableKey)) {
			creator = creator.stableKey(stableKey);
		}

		creator.into(target, callback);
	}

	/**
	 * Trackers get the grey tracker icon as placeholder, and every other object gets the default
	 * child photo.
	 */
	public void loadChildImage(TrackableObject trackable, ImageView target, Callback callback) {
		int placeHolder = trackable instanceof GpsTracker ? R.drawable.ic_gps_tracker_grey : R.drawable.img_child_default_photo_large;
		loadImage(target, buildAvatarUrl(trackable), placeHolder, String.valueOf(trackable.getId()), callback);
	}

	public void cacheBitmap(long id, Bitmap bitmap) {
		String key = String.valueOf(id);
		// The trailing newline matches the second lookup in getBitmapByKey, while the disk file
		// uses the plain id, the same name ImageRequestHandler reads for that stable key.
		memoryCache.set(key + "\n", bitmap);
		File file = new File(cacheDir, key);
		writeToFile(bitmap, file);
	}

	public final void writeToFile(Bitmap bitmap, File toWrite) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(toWrite);
			// The quality argument 100 has no effect on lossless PNG; any write error is printed
			// and the stream is still closed in finally.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * makes that creation happen once.
	 */
	public static class InstanceHolder {
		public static final ImageCache instance = new ImageCache();
	}

	public class ImageRequestHandler extends RequestHandler {

		@Override
		public boolean canHandleRequest(Request data) {
			// The request must have a non-empty stable key and the token in its URL; any other
			// request falls through to Picasso's built-in handlers.
			if (!TextUtils.isEmpty(data.stableKey) && data.uri.toString().contains("*LAST_MODIFIED*")) {
				return true;
			}
			data.uri.toString();
			return false;
		}

		/**
		 * Returns null, giving no image, for a key marked unavailable, for a 204, or when the
		 * connection throws; exceptions are reported to Crashlytics rather than rethrown.
		 */
		@Override
		public Result load(Request request, int networkPolicy) throws IOException {
			Bitmap serverBitmap = null;

			Boolean extraKey = unavailableKeys.get(request.stableKey);
			if (extraKey != null && extraKey) {
				return null;
			}

			Result result = null;
			File cachedFile = new File(cacheDir, request.stableKey);
			// File.lastModified returns 0 when no cached file exists, so the first request sends
			// 0; a file modified at time t sends t, which lets the server answer 304.
			String updatedUrl = request.uri.toString().replace("*LAST_MODIFIED*", String.valueOf(cachedFile.lastModified()));
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(updatedUrl).openConnection();
				int status = connection.getResponseCode();
				// On a 304 the memory copy is preferred; otherwise the cached file is decoded and
				// marked as loaded from disk.
				if (status == 304) { // not modified
					Bitmap bmp = getBitmapByKey(request.stableKey);
					if (bmp != null) {
						result = new Result(bmp, Picasso.LoadedFrom.MEMORY);
					} else {
						serverBitmap = BitmapFactory.decodeFile(cachedFile.getPath());
						result = new Result(serverBitmap, Picasso.LoadedFrom.DISK);
					}
				} else if (status == 204) { // no content
					unavailableKeys.put(request.stableKey, true);
				} else if (status == 200) {
					serverBitmap = BitmapFactory.decodeStream(connection.getInputStream());
					result = new Result(serverBitmap, Picasso.LoadedFrom.NETWORK);
				} else {
					connection.getResponseCode();
					serverBitmap = BitmapFactory.decodeStream(connection.getInputStream());
					result = new Result(serverBitmap, Picasso.LoadedFrom.NETWORK);
				}
			} catch (Exception e) {
				e.getClass().getName();
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				if (connection != null) {
					try {
						connection.disconnect();
					} catch (Exception ignored) {
					}
				}
			}

			// Only bitmaps that came over the network are written back, which refreshes the file
			// time that the next request sends; 304 results are not rewritten.
			if (serverBitmap != null && connection != null && Picasso.LoadedFrom.NETWORK.equals(result.getLoadedFrom())) {
				writeToFile(serverBitmap, cachedFile);
			}

			return result;
		}
	}
}
