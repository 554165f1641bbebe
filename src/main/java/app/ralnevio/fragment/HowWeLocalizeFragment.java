/*
 * Shows a tutorial video step: the video id from the arguments feeds both a thumbnail view and a
 * tap that plays the video, and the next button hides the step through callbacks. The thumbnail is
 * set up asynchronously with the API key, and a failed initialization does nothing. Playback first
 * tries the standalone player and falls back to viewing the formatted video URL.
 */
package app.ralnevio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import pl.fenlalia.gjd_zwd.R;

public class HowWeLocalizeFragment extends BaseAddWatchFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_how_we_localize_info;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must be non-null here; a missing id key gives a null videoId, which both
        // the thumbnail and the play intent then use.
        String videoId = getArguments().getString("pl.fenlalia.gjd.IntentExtras.VIDEO_ID");
        YouTubeThumbnailView thumbnailView = root.findViewById(R.id.fragment_how_we_localize_tutorial_youtube_thumbnail_view);
        Button nextButton = root.findViewById(R.id.fragment_add_smart_watch_how_we_localize_next_button);
        thumbnailView.initialize(context.getString(R.string.google_api_key), new YouTubeThumbnailView.OnInitializedListener() {

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
            }

            @Override
            public void onInitializationSuccess(final YouTubeThumbnailView youTubeThumbnailView ,final YouTubeThumbnailLoader youTubeThumbnailLoader) {
                // The loader only exists after a successful initialization; setVideo asks it to
                // fetch the thumbnail for videoId.
                youTubeThumbnailLoader.setVideo(videoId);
                // Releases the loader once the thumbnail has been shown
                YouTubeThumbnailLoader.OnThumbnailLoadedListener loadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                    @Override
                    public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                        youTubeThumbnailLoader.release();
                    }

                    @Override
                    public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String loadedVideoId) {
                        youTubeThumbnailLoader.release();
                    }
                };
                // Either outcome of the load releases the loader, so it is not kept after its one
                // load.
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(loadedListener);
            }
        });
        thumbnailView.setOnClickListener(v -> {
            try {
                // The arguments after the id mean: start at 0 ms, autoplay on, lightbox mode off.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                        getActivity(),
                        getActivity().getString(R.string.google_api_key),
                        videoId,
                        0,
                        true,
                        false);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.youtube_url, videoId))));
            }
        });
        nextButton.setOnClickListener(v -> callbacks.onHide());
        return root;
    }
}
