package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailView: that API is a jar published on
 * no Maven repository, and its thumbnails come from the YouTube app and servers, neither of which is
 * here. initialize hands over a loader at once; the video set on the loader is shown as its id, and
 * the loaded listener is told so.
 */
public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private String videoId;

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new Loader()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (videoId != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            canvas.drawText("\u25B6 " + videoId, getPaddingLeft(), getHeight() / 2f, paint);
        }
    }

    private final class Loader implements YouTubeThumbnailLoader {

        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setVideo(String videoId) {
            if (released) throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            YouTubeThumbnailView.this.videoId = videoId;
            invalidate();
            post(() -> {
                if (listener != null && !released) listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
            });
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
