package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/*
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (the API is on no Maven
 * repository): an intent that opens the video in the YouTube app. Without that app no activity
 * takes it, and the callers fall back to the video's web address.
 */
public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)).setPackage("com.google.android.youtube");
    }
}
