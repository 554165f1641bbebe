/*
 * One shared MediaPlayer error listener that returns false, which makes the player treat the error
 * as unhandled and then call its completion listener.
 */
package app.ui.adapter;

import android.media.MediaPlayer;

public final class NoOpErrorListener implements MediaPlayer.OnErrorListener {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    private NoOpErrorListener() { }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        return false;
    }

}
