package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper):
 * Maven Central does not serve it. Only its option enums are used; see CropImageActivity.
 */
public class CropImageView extends ImageView {

    public enum Guidelines {
        ON_TOUCH,
        ON
    }

    public enum RequestSizeOptions {
        NONE,
        RESIZE_INSIDE
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
