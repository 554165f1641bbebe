/*
 * Handles a click on the play control of a voice message in the chat. The chat adapter holds a
 * single player in its player field. A click on the message already loaded there pauses or resumes
 * it. A click on another message resets the previous row's controls and stops playback. It then
 * creates a new VoiceMessagePlayer whose callbacks keep this row's icon, times and seek bar in
 * step. It marks an unread incoming message as read and refreshes the row and the new-messages
 * divider. Nothing happens while the adapter's playbackEnabled flag is false.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.dialog.PackageViewUtilsKt;
import app.listener.PlaybackListener;
import app.model.VoiceMessagePlayer;
import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd_zwd.R;

public class VoiceClickListener implements View.OnClickListener {
	
	public final VoiceMessage voiceMessage;
	public final ChatAdapter.ChatViewHolder holder;
	public final ChatAdapter chatAdapter;
	public final Uri voiceUri;
	public final boolean autoPlay;
   
    public VoiceClickListener(ChatAdapter chatAdapter, VoiceMessage voiceMessage, Uri voiceUri, ChatAdapter.ChatViewHolder holder, boolean autoPlay) {
        this.voiceMessage = voiceMessage;
        this.chatAdapter = chatAdapter;
        this.voiceUri = voiceUri;
        this.holder = holder;
        this.autoPlay = autoPlay;
    }
	
	@Override
	public void onClick(View view) {
        if (chatAdapter.playbackEnabled) {
            // A message counts as already loaded when the current player's messageId equals this
            // message's id.
            if ((chatAdapter.player != null) && (chatAdapter.player.messageId == voiceMessage.id)) {
                if (chatAdapter.player.isPlaying()) {
                    chatAdapter.player.pause();
                } else {
                    chatAdapter.player.start();
                }
            } else {
                new StringBuilder("Voice file URL ").append(voiceUri).toString();

                // Resets the old row while chatAdapter.player still refers to the previous player,
                // before it is replaced below.
                if (chatAdapter.player != null) {
                    chatAdapter.player.holder.playImage.setImageResource(R.drawable.ic_play);
                    chatAdapter.player.holder.playImage.setVisibility(View.VISIBLE);
                    chatAdapter.player.holder.loadingBar.setVisibility(View.INVISIBLE);
                }

                chatAdapter.stopPlayback();
                chatAdapter.player = new VoiceMessagePlayer(holder.rootView.getContext(), holder, voiceMessage.id, voiceUri, new PlaybackListener() {
                    @Override
                    public void onStartPlay(ChatAdapter.ChatViewHolder holder, int duration) {
                        holder.loadingBar.setVisibility(View.INVISIBLE);
                        holder.playImage.setVisibility(View.VISIBLE);
                        // The duration is divided by 1000 with integer division before formatting,
                        // so 65400 becomes 65.
                        holder.endTimeText.setText(PackageViewUtilsKt.formatDuration(duration / 1000, true, false));
                        holder.endTimeText.setVisibility(View.VISIBLE);
                        holder.startTimeText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPlay(ChatAdapter.ChatViewHolder holder) {
                        holder.playImage.setImageResource(R.drawable.ic_pause);
                    }

                    @Override
                    public void onPausePlay(ChatAdapter.ChatViewHolder holder, int duration) {
                        holder.playImage.setImageResource(R.drawable.ic_play);
                    }

                    @Override
                    public void onCompletePlay(ChatAdapter.ChatViewHolder holder) {
                        holder.playImage.setImageResource(R.drawable.ic_play);
                    }

                    // The row goes back to its idle state: play icon, empty seek bar, time 0.
                    @Override
                    public void onStopPlay(ChatAdapter.ChatViewHolder holder) {
                        holder.loadingBar.setVisibility(View.INVISIBLE);
                        holder.playImage.setVisibility(View.VISIBLE);
                        holder.playImage.setImageResource(R.drawable.ic_play);
                        holder.seekBar.setProgress(0);
                        holder.startTimeText.setText(PackageViewUtilsKt.formatDuration(0L, true, false));
                    }

                    @Override
                    public Context getContext() {
                        return holder.rootView.getContext();
                    }
                });
                // The shared listener returns false on errors, so they are not marked as handled.
                chatAdapter.player.setOnErrorListener(NoOpErrorListener.INSTANCE);

                // Only incoming messages are marked read; outgoing ones keep their flag.
                if (!voiceMessage.read && VoiceMessage.Direction.IN.equals(voiceMessage.direction)) {
                    voiceMessage.read = true;
                }

                // A null payload makes the row rebind fully, so it reflects the read flag just
                // changed.
                chatAdapter.notifyItemChanged(chatAdapter.items.indexOf(voiceMessage), null);
                chatAdapter.updateNewMessagesDivider();
            }
        }
	}
}
