package pl.fenlalia.gjd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HolderTypes;
import app.ui.adapter.SelectableAdapter;
import app.ui.adapter.VoiceClickListener;
import app.model.VoiceMessagePlayer;

import common.internal.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd_zwd.R;

/**
 * Shows voice messages and at most one new-messages divider from one shared list.
 * updateNewMessagesDivider changes that list in place.
 */
public class ChatAdapter extends SelectableAdapter
{
    public Context context;
    public List<ChatAdapterItem> items;
    public long chatId;
    public boolean playbackEnabled = true;
    public Bitmap avatarBitmap;
    public VoiceMessagePlayer player;

    public ChatAdapter(Context context, List<ChatAdapterItem> items, long chatId, Bitmap avatarBitmap)
    {
        this.context = context;
        this.items = items;
        // Stored as an absolute value for audio URLs and the GPS tracker lookup; -42 and 42 both
        // become 42.
        this.chatId = Math.abs(chatId);
        this.avatarBitmap = avatarBitmap;
    }

    public Uri getAudioUri(long otherPhoneNumber, long messageId)
    {
        return Uri.parse(GJDApplication.instance.getServerConfiguration().buildVoiceUrl(otherPhoneNumber, messageId));
    }

    /**
     * Puts one divider directly before the first unread incoming message and stores the unread
     * count in its position field. The divider is dropped when nothing is unread. Example: unread
     * incoming messages at 5 and 7 with no divider give a divider at 5 with count 2, and the first
     * unread moves to 6.
     */
    public void updateNewMessagesDivider()
    {
        Integer dividerPosition = null;
        int newMessagesCount = 0;
        for(ChatAdapterItem item : items)
        {
            if(!(item instanceof VoiceMessage))
            {
                continue;
            }

            VoiceMessage voiceMessage = (VoiceMessage) item;
            if(VoiceMessage.Direction.IN.equals(voiceMessage.direction))
            {
                if(!voiceMessage.read)
                {
                    // Only the first unread message sets the divider index; later ones only add to
                    // the count.
                    if(dividerPosition == null || dividerPosition < 0)
                    {
                        dividerPosition = items.indexOf(voiceMessage);
                    }
                    newMessagesCount++;
                }
            }
        }
        // Searches with a count of 0, so an existing divider is found only if equality ignores the
        // count.
        int existingDividerPosition = items.indexOf(new VoiceMessage.NewMessagesDivider(0));
        if(dividerPosition != null)
        {
            // The divider stays put when it already sits at dividerPosition - 1, right before the
            // first unread message.
            if(existingDividerPosition < 0 || existingDividerPosition != dividerPosition - 1)
            {
                if(existingDividerPosition >= 0)
                {
                    items.remove(existingDividerPosition);
                    notifyItemRemoved(existingDividerPosition);
                }
                items.add(dividerPosition, new VoiceMessage.NewMessagesDivider(newMessagesCount));
                notifyItemInserted(dividerPosition);
            }
            else if(existingDividerPosition >= 0)
            {
                VoiceMessage.NewMessagesDivider divider = (VoiceMessage.NewMessagesDivider) items.get(existingDividerPosition);
                // The position field holds the unread count, not a list index.
                if(newMessagesCount != divider.position)
                {
                    divider.position = newMessagesCount;
                    notifyItemChanged(existingDividerPosition);
                }
            }
        }
        else
        {
            if(existingDividerPosition >= 0)
            {
                items.remove(existingDividerPosition);
                notifyItemRemoved(existingDividerPosition);
            }
        }

        // Copies the unread count to this chat's GpsTracker, if there is one.
        GpsTracker gpsTracker = GJDApplication.instance.getGpsTracker(this.chatId);
        if(gpsTracker != null)
        {
            gpsTracker.setNewVoiceMessagesCount(newMessagesCount);
        }
    }

    public void setPlaybackEnabled(boolean playbackEnabled)
    {
        this.playbackEnabled = playbackEnabled;
        if(!playbackEnabled)
        {
            stopPlayback();
        }
    }

    /**
     * Errors from stop are ignored. The finally block always releases the player and clears it,
     * even after a failed stop.
     */
    public void stopPlayback()
    {
        if(player != null)
        {
            try
            {
                player.stop();
            }
            catch(IllegalStateException e)
            {
                // Ignore exceptions on stop
            }
            finally
            {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        ChatAdapterItem item = items.get(position);
        // The ordinal is turned back into an enum through ViewType.values() in onCreateViewHolder,
        // so the two must stay in step.
        return item.getViewType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position)
    {
        ChatViewHolder holder = (ChatViewHolder) baseHolder;
        ChatAdapterItem item = items.get(position);
        if(item instanceof VoiceMessage)
        {
            final VoiceMessage voiceMessage = (VoiceMessage) item;
            boolean showDivider = true;
            // The header shows unless the nearest earlier voice message, skipping the divider, has
            // the same text.
            if(position > 0)
            {
                VoiceMessage previousItem = null;
                for(int i = position - 1; i >= 0; --i)
                {
                    ChatAdapterItem currentItem = items.get(i);
                    if(currentItem instanceof VoiceMessage)
                    {
                        previousItem = (VoiceMessage) currentItem;
                        break;
                    }
                }
                if(previousItem != null && voiceMessage.getText().equals(previousItem.getText()))
                {
                    showDivider = false;
                }
            }
            boolean isSelected = getSelectedPositions().contains(position);
            final Uri audioUri = getAudioUri(chatId, voiceMessage.id);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.messageWrapper.getLayoutParams();
            if(VoiceMessage.Direction.IN.equals(voiceMessage.direction))
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                holder.playbackLayout.setBackgroundResource(R.drawable.chat_incomming_message_backgroud);
                if(avatarBitmap != null)
                {
                    holder.avatarImage.setImageBitmap(avatarBitmap);
                }
                holder.avatarLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                holder.playbackLayout.setBackgroundResource(R.drawable.chat_outgoing_message_background);
                holder.avatarLayout.setVisibility(View.GONE);
            }
            // Holders are recycled, so every visibility is reset on each bind to clear state left
            // by an earlier row.
            holder.startTimeText.setVisibility(View.INVISIBLE);
            holder.loadingBar.setVisibility(View.INVISIBLE);
            holder.playImage.setVisibility(View.VISIBLE);
            holder.endTimeText.setVisibility(View.INVISIBLE);
            holder.messageWrapper.setLayoutParams(params);
            // 24-hour time in the default locale; Date takes the timestamp in milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date msgTime = new Date(voiceMessage.timestamp);
            holder.dateText.setText(dateFormat.format(msgTime));

            // Durations are in milliseconds and are turned into whole seconds for k0.s; 65400
            // becomes 65.
            final Integer duration = VoiceMessagePlayer.durations.get(voiceMessage.id);
            if(duration != null && duration > 0)
            {
                holder.endTimeText.setVisibility(View.VISIBLE);
                holder.startTimeText.setVisibility(View.VISIBLE);

                holder.endTimeText.setText(PackageViewUtilsKt.formatDuration(duration / 1000, true, false));
            }
            else
            {
                holder.endTimeText.setVisibility(View.INVISIBLE);
                holder.startTimeText.setVisibility(View.INVISIBLE);
            }
            // When the playing message's row is rebound, the player moves to the new holder so
            // updates reach the visible views.
            if(player != null && player.messageId == voiceMessage.id)
            {
                player.holder = holder;
                if(player.isPlaying())
                {
                    player.holder.playImage.setImageResource(R.drawable.ic_pause);
                }
                else
                {
                    player.holder.playImage.setImageResource(R.drawable.ic_play);
                }
                player.holder.endTimeText.setVisibility(View.VISIBLE);
                player.holder.startTimeText.setVisibility(View.VISIBLE);
                player.startProgressUpdates();
            }
            else
            {
                holder.playImage.setImageResource(R.drawable.ic_play);
                holder.seekBar.setProgress(0);
                holder.startTimeText.setText(PackageViewUtilsKt.formatDuration(0L, true, false));
            }

            if(isSelected)
            {
                // Selected rows get colorPrimary at alpha 128 of 255, about half opacity.
                ColorDrawable colorDrawable = new ColorDrawable(NotificationHelper.resolveThemeColor(holder.rootView.getContext(), R.attr.colorPrimary));
                colorDrawable.setAlpha(128);
                holder.rootView.setBackground(colorDrawable);
            }
            else
            {
                holder.rootView.setBackgroundResource(0);
            }
            // Outgoing rows keep the read icon's space even when it is hidden, while incoming rows
            // remove it with GONE.
            if(VoiceMessage.Direction.OUT.equals(voiceMessage.direction))
            {
                if(voiceMessage.read)
                {
                    holder.readImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.readImage.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                holder.readImage.setVisibility(View.GONE);
                if(voiceMessage.read)
                {
                    holder.micImage.setBackgroundColor(NotificationHelper.resolveThemeColor(holder.micImage.getContext(), R.attr.colorAccent));
                }
                else
                {
                    holder.micImage.setBackgroundColor(holder.micImage.getResources().getColor(R.color.green));
                }
            }

            // The play icon and the wrapper share one listener, which captures the selection state
            // at bind time.
            VoiceClickListener listener = new VoiceClickListener(this, voiceMessage, audioUri, holder, isSelected);
            holder.playImage.setOnClickListener(listener);
            holder.messageWrapper.setOnClickListener(listener);
            if(showDivider)
            {
                holder.dividerText.setText(voiceMessage.getText());
                holder.headerLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.headerLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            VoiceMessage.NewMessagesDivider divider = (VoiceMessage.NewMessagesDivider) item;
            holder.dividerText.setText(holder.dividerText.getContext().getString(R.string.activity_chat_newMessageDivider_text, divider.position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // viewType is an ordinal from getItemViewType.
        ChatAdapterItem.ViewType type = ChatAdapterItem.ViewType.values()[viewType];

        // Any type other than VOICE_MESSAGE gets the divider layout.
        int layoutResId = ChatAdapterItem.ViewType.VOICE_MESSAGE.equals(type) ?
                          R.layout.activity_chat_message :
                          R.layout.activity_chat_new_messages_divider;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ChatViewHolder(view, type);
    }

    /**
     * Only the fields for its own view type are looked up, and the rest stay null.
     */
    public static class ChatViewHolder extends HolderTypes.BaseViewHolder
    {
        // NewMessagesDivider
        public TextView dividerText;

        // VoiceMessage
        public ViewGroup messageWrapper;
        public RelativeLayout playbackLayout;
        public View avatarLayout;
        public ImageView avatarImage;
        public ImageView micImage;
        public ImageView playImage;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView dateText;
        public SeekBar seekBar;
        public ProgressBar loadingBar;
        public View readImage;
        public View headerLayout;

        public ChatViewHolder(View view, ChatAdapterItem.ViewType type)
        {
            super(view);
            if(ChatAdapterItem.ViewType.NEW_MESSAGES_DIVIDER.equals(type))
            {
                dividerText = view.findViewById(R.id.activity_chat_new_messages_divider_text_view);
            }
            else
            {
                messageWrapper = view.findViewById(R.id.activity_chat_message_wrapper_layout);
                playbackLayout = view.findViewById(R.id.activity_chat_message_playback_layout);
                avatarLayout = view.findViewById(R.id.activity_chat_message_avatar_layout);
                avatarImage = view.findViewById(R.id.activity_chat_message_avatar_image_view);
                micImage = view.findViewById(R.id.activity_chat_message_mic_image_view);
                playImage = view.findViewById(R.id.activity_chat_message_play_image_view);
                startTimeText = view.findViewById(R.id.activity_chat_message_start_time_text_view);
                endTimeText = view.findViewById(R.id.activity_chat_message_end_time_text_view);
                dateText = view.findViewById(R.id.activity_chat_message_date_text_view);
                seekBar = view.findViewById(R.id.activity_chat_message_seek_bar);
                loadingBar = view.findViewById(R.id.activity_chat_message_loading_progress_bar);
                readImage = view.findViewById(R.id.activity_chat_message_read_image_view);
                headerLayout = view.findViewById(R.id.activity_chat_message_header_layout);
                // In voice-message rows, dividerText holds the header text view, not the
                // divider's.
                dividerText = view.findViewById(R.id.activity_chat_header_text_view);
            }
        }
    }

    public static abstract class ChatAdapterItem
    {
        public abstract ViewType getViewType();

        public enum ViewType
        {
            VOICE_MESSAGE, NEW_MESSAGES_DIVIDER;
        }
    }
}
