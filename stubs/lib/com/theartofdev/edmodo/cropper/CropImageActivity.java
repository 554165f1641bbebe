package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-
 * cropper): Maven Central does not serve the library. This cropper has no screen and crops nothing:
 * it returns the same image, brought within the requested size (RESIZE_INSIDE) and written in the
 * requested format to a file in the cache folder, whose Uri it returns with RESULT_OK. An image
 * that cannot be read ends it with the library's error code, 204.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        CropImageOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Cannot decode " + source);
            if (options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_INSIDE
                    && (bitmap.getWidth() > options.outputRequestWidth || bitmap.getHeight() > options.outputRequestHeight)) {
                float scale = Math.min(options.outputRequestWidth / (float) bitmap.getWidth(), options.outputRequestHeight / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File output = new File(getCacheDir(), "cropped." + (options.outputCompressFormat == Bitmap.CompressFormat.PNG ? "png" : "jpg"));
            try (OutputStream out = new FileOutputStream(output)) {
                bitmap.compress(options.outputCompressFormat, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(output)));
        } catch (Exception e) {
            setResult(204);
        }
        finish();
    }
}
