package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is on no Maven
 * repository; see YouTubeThumbnailView).
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
