/*
 * Handles the gallery permission result. When it is granted, it opens the RxGallery image picker
 * and then asks for write-storage permission, passing a CropImageAction for the first picked
 * image. When it is denied, it shows a Polish toast.
 */
package app.analytics;

import android.Manifest;
import android.net.Uri;
import android.widget.Toast;

import com.marchinram.rxgallery.RxGallery;

import app.permission.PermissionCallback;

import io.reactivex.Maybe;

import java.util.List;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public final class GalleryPermissionAction implements PermissionCallback {

    public final PermissionActivity activity;

    public GalleryPermissionAction(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Maybe<List<Uri>> images = RxGallery.gallery(activity, false, RxGallery.MimeType.IMAGE);
        images.subscribe(imageUris -> {
            // An empty selection does nothing, and the empty error consumer drops picker errors.
            if (!imageUris.isEmpty()) {
                cropFirstResult(activity, imageUris);
            }
        }, throwable -> {
        });
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "Brak dostępu do pamięci wewnętrznej.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The list is raw, so the caller must pass a non-empty list whose first element is a Uri,
     * otherwise get or the cast throws. Only that first image is cropped.
     */
    public static void cropFirstResult(PermissionActivity activity, List imageUris) throws Exception {
        Uri imageUri = (Uri) imageUris.get(0);
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CropImageAction(imageUri, activity));
    }

}
