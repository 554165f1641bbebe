package app.listener;

import android.content.Context;

import pl.fenlalia.gjd.adapter.ChatAdapter;

/**
 * Playback events of a voice message, each with the row it is shown in; durations are in
 * milliseconds.
 */
public interface PlaybackListener {

    void onStartPlay(ChatAdapter.ChatViewHolder holder, int duration);

    void onPlay(ChatAdapter.ChatViewHolder holder);

    void onPausePlay(ChatAdapter.ChatViewHolder holder, int duration);

    void onCompletePlay(ChatAdapter.ChatViewHolder holder);

    void onStopPlay(ChatAdapter.ChatViewHolder holder);

    Context getContext();
}
