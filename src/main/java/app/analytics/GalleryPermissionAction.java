package app.analytics;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.marchinram.rxgallery.RxGallery;

import app.permission.PermissionCallback;

import j.c.a.d.w.y;
import j.e.a.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.androidutils.activities.PermissionActivity;

/**
 * After storage permission, lets the user pick from the gallery and crops the first picked image.
 */
public final class GalleryPermissionAction implements PermissionCallback {

    public final PermissionActivity activity;

    public GalleryPermissionAction(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        RxGallery.MimeType[] types = new RxGallery.MimeType[]{RxGallery.MimeType.IMAGE};
        // list of distinct MIME types
        List<RxGallery.MimeType> mimeTypes;
        // From API 19 the types are de-duplicated in order; below it only the first is used. With
        // the single IMAGE entry both give [IMAGE].
        if (Build.VERSION.SDK_INT >= 19) {
            ArrayList<RxGallery.MimeType> distinctTypes = new ArrayList<>();
            for (RxGallery.MimeType type : types) {
                if (!distinctTypes.contains(type)) {
                    distinctTypes.add(type);
                }
            }
            mimeTypes = distinctTypes;
        } else {
            mimeTypes = Collections.singletonList(types[0]);
        }
        m.c.h_2 images = y.t0(activity, new c(RxGallery.Source.GALLERY, mimeTypes, false, null, null));
        // The picker emits a list; only its first element is cropped.
        images.n((m.c.w.d_2<List>) imageUris -> {
            cropFirstResult(activity, imageUris);
        });
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "Brak dostępu do pamięci wewnętrznej.", Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty list throws IndexOutOfBoundsException at get(0). The crop still waits for the
     * storage permission.
     */
    public static void cropFirstResult(PermissionActivity activity, List imageUris) throws Exception {
        Uri imageUri = (Uri) imageUris.get(0);
        activity.M(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CropImageAction(imageUri, activity));
    }

}
