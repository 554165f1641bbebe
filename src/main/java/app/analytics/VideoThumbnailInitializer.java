/*
 * Handles a YouTubeThumbnailView's initialization. On success it loads the thumbnail for videoId
 * and releases the loader once loading finishes or fails. On failure it does nothing.
 */
package app.analytics;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

public final class VideoThumbnailInitializer implements YouTubeThumbnailView.OnInitializedListener {

    public final String videoId;

    public VideoThumbnailInitializer(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
        final YouTubeThumbnailLoader youTubeLoader = youTubeThumbnailLoader;
        // The video is set first, and the listener registered afterwards is the one that releases
        // the loader.
        youTubeLoader.setVideo(videoId);
        YouTubeThumbnailLoader.OnThumbnailLoadedListener listener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                // Runs on the success callback; the error callback releases the loader too.
                youTubeLoader.release();
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                // Releasing on error as well means the loader is freed whatever the outcome.
                youTubeLoader.release();
            }
        };
        youTubeLoader.setOnThumbnailLoadedListener(listener);
    }

    /**
     * An initialization failure is ignored, so the thumbnail view is left unchanged.
     */
    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

    }
}
