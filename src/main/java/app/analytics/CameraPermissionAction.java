/*
 * Handles the camera permission result. When access is granted, it captures a photo through
 * RxGallery and then asks for write-storage permission, passing a CropImageAction for the new
 * image. When access is denied, it shows a Polish toast.
 */
package app.analytics;

import android.Manifest;
import android.net.Uri;
import android.widget.Toast;

import com.marchinram.rxgallery.RxGallery;

import app.permission.PermissionCallback;

import io.reactivex.Maybe;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public final class CameraPermissionAction implements PermissionCallback {

    public final PermissionActivity activity;

    public CameraPermissionAction(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Maybe<Uri> images = RxGallery.photoCapture(activity);
        // The empty error consumer drops capture errors, and if the capture yields no image the
        // chain simply stops.
        images.subscribe(imageUri -> {
            requestStorageThenCrop(activity, imageUri);
        }, throwable -> {
        });
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "Brak dostępu do aparatu lub pamięci wewnętrznej.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The crop starts only after the storage permission is granted, inside
     * CropImageAction.onGranted.
     */
    public static void requestStorageThenCrop(PermissionActivity activity, Uri imageUri) throws Exception {
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CropImageAction(imageUri, activity));
    }
}
