package app.analytics;

import android.Manifest;
import android.net.Uri;
import android.widget.Toast;

import com.marchinram.rxgallery.RxGallery;

import app.permission.PermissionCallback;

import j.c.a.d.w.y;
import j.e.a.a;
import j.e.a.c;

import java.util.ArrayList;

import pl.fenlalia.androidutils.activities.PermissionActivity;

/**
 * After camera permission, captures one photo, then asks for storage permission before cropping
 * it.
 */
public final class CameraPermissionAction implements PermissionCallback {

    public final PermissionActivity activity;

    public CameraPermissionAction(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        ArrayList<RxGallery.MimeType> mimeTypes = new ArrayList<>();
        mimeTypes.add(RxGallery.MimeType.IMAGE);
        // Photo capture with the image MIME type only.
        m.c.h_2 images = y.t0(activity, new c(RxGallery.Source.PHOTO_CAPTURE, mimeTypes, false, null, null));
        images.l(new a()).n((m.c.w.d_2<Uri>) imageUri -> {
            // Each emitted Uri leads to a separate storage-permission request and crop.
            requestStorageThenCrop(activity, imageUri);
        });
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "Brak dostępu do aparatu lub pamięci wewnętrznej.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The crop starts only when the storage permission callback reports it granted.
     */
    public static void requestStorageThenCrop(PermissionActivity activity, Uri imageUri) throws Exception {
        activity.M(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CropImageAction(imageUri, activity));
    }
}
