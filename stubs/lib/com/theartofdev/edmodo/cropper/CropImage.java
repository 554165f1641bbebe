package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

/*
 * Stand-in for Android-Image-Cropper's CropImage (not served by Maven Central; see
 * CropImageActivity): reads the result that the stand-in cropper returns.
 */
public final class CropImage {

    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Null when the intent carries no result. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data != null ? data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
        return uri != null ? new ActivityResult(uri) : null;
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
