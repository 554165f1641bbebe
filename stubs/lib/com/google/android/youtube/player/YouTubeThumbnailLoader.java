package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (the API is on no Maven
 * repository; see YouTubeThumbnailView, which implements it).
 */
public interface YouTubeThumbnailLoader {

    enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR,
        UNKNOWN
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();
}
