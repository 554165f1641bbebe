package app.analytics;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import j.c.a.e.a.c.a;

/**
 * Binds videoId to a thumbnail loader. The initialization-failure callback is left empty.
 */
public final class VideoThumbnailInitializer implements YouTubeThumbnailView.a {

    public final String videoId;

    public VideoThumbnailInitializer(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void b(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
        final a youTubeLoader = (a) youTubeThumbnailLoader;
        // The loader is given the id before the released check below, so a released loader still
        // receives the call before the exception.
        youTubeLoader.c(videoId);
        YouTubeThumbnailLoader.a listener = new YouTubeThumbnailLoader.a() {
            @Override
            public void a(YouTubeThumbnailView youTubeThumbnailView, String s) {
                // Runs only on the success callback; the error callback does nothing.
                youTubeLoader.b();
            }

            @Override
            public void b(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
            }
        };
        if (!youTubeLoader.a()) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        // Assigned only after the check passes.
        youTubeLoader.b = listener;
    }

    @Override
    public void a(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

    }
}
