/*
 * Handles the storage-write permission result. When it is granted, it starts the cropper activity
 * for sourceUri with fixed crop settings, and the hosting activity receives the result in
 * onActivityResult under request code 203. When it is denied, it shows a Polish toast.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.permission.PermissionCallback;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public final class CropImageAction implements PermissionCallback {

    public final Uri sourceUri;
    public final PermissionActivity activity;

    public CropImageAction(Uri sourceUri, PermissionActivity activity) {
        this.sourceUri = sourceUri;
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Uri source = sourceUri;
        CropImageOptions options = new CropImageOptions();
        // The crop frame is locked to a 1:1 square, and guidelines are shown.
        options.guidelines = CropImageView.Guidelines.ON;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.fixAspectRatio = true;
        // The output is scaled to fit inside 200 by 200 pixels and saved as PNG.
        options.outputRequestWidth = 200;
        options.outputRequestHeight = 200;
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        options.outputCompressFormat = Bitmap.CompressFormat.PNG;
        Activity activity = this.activity;

        Intent intent = new Intent();

        // validate checks the option values before they are packed into the intent.
        options.validate();
        options.validate();

        intent.setClass(activity, CropImageActivity.class);
        Bundle bundle = new Bundle();
        // The source URI and options are sent together in one nested bundle under
        // CROP_IMAGE_EXTRA_BUNDLE, which is the extras layout the cropper activity reads.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

        // The caller's onActivityResult must match request code 203 to pick up the cropped image.
        activity.startActivityForResult(intent, 203);
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "Brak dostępu do pamięci wewnętrznej.", Toast.LENGTH_SHORT).show();
    }

}
