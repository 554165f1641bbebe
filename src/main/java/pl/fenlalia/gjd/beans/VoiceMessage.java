/*
 * Chat list item for a voice message, identified by id and direction, whose display text is a
 * relative date label derived from the timestamp. The label is set by the constructors or lazily
 * by getText, using shared static date formats and application strings. A nested divider item
 * marks the position of new messages in the same adapter.
 */
package pl.fenlalia.gjd.beans;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd_zwd.R;

public class VoiceMessage extends ChatAdapter.ChatAdapterItem implements Serializable
{
    /**
     * Static and shared by all instances; SimpleDateFormat is not thread-safe, so calls to format
     * must stay on one thread. The default locale is taken once, when the class loads.
     */
    public static final SimpleDateFormat DAY_FORMAT =
        new SimpleDateFormat("EEEE", Locale.getDefault());

    public static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    public enum Direction
    {
        IN, OUT
    }

    public long id;
    public long timestamp;
    public Direction direction;
    public String text;

    public boolean read;

    public VoiceMessage()
    {
    }

    public VoiceMessage(int id, Direction direction, long timestamp, boolean read)
    {
        this.id = id;
        this.direction = direction;
        this.timestamp = timestamp;
        this.read = read;

        updateText();
    }

    public VoiceMessage(int id, Direction direction, long timestamp, long duration)
    {
        this.id = id;
        this.direction = direction;
        this.timestamp = timestamp;

        updateText();
    }


    @Override
    public ViewType getViewType()
    {
        return ViewType.VOICE_MESSAGE;
    }

    public String getText()
    {
        // The label is computed on first access when text is empty, for example after the
        // no-argument constructor; once set, it is not recomputed here.
        if (TextUtils.isEmpty(text))
        {
            updateText();
        }

        return text;
    }

    public final void updateText()
    {
        // 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int. A timestamp
        // inside that window becomes today, yesterday or a weekday name. An older one, for example
        // ten days ago, prints as a full date.
        if (timestamp > System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7)
        {
            if (DateUtils.isToday(timestamp))
            {
                text = GJDApplication.instance.getString(R.string.today);
            }
            else if (DateUtils.isToday(timestamp + 1000 * 60 * 60 * 24))
            {
                // Shifting the timestamp forward by one day and testing isToday detects yesterday.
                text = GJDApplication.instance.getString(R.string.yesterday);
            }
            else
            {
                text = DAY_FORMAT.format(timestamp);
            }
        }
        else
        {
            text = DATE_FORMAT.format(timestamp);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || VoiceMessage.class != o.getClass())
        {
            return false;
        }

        VoiceMessage message = (VoiceMessage) o;

        // Only id and direction count, so the same id with IN and with OUT gives two different
        // messages; hashCode combines the same two fields, so direction must be non-null there.
        return id == message.id && direction == message.direction;
    }

    @Override
    public int hashCode()
    {
        int result = (int) (id ^ (id >>> 32));

        result = 31 * result + direction.hashCode();

        return result;
    }

    public static class NewMessagesDivider extends ChatAdapter.ChatAdapterItem implements Serializable
    {
        public int position;

        public NewMessagesDivider(int position)
        {
            this.position = position;
        }

        @Override
        public ViewType getViewType()
        {
            return ViewType.NEW_MESSAGES_DIVIDER;
        }

        @Override
        public boolean equals(Object o)
        {
            // Any two dividers are equal whatever their position.
            return o instanceof NewMessagesDivider;
        }
    }
}
