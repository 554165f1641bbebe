package androidx.slice.builders;

import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for AndroidX Slices' ListBuilder (androidx.slice:slice-builders, not served by Maven
 * Central): collects rows and builds a Slice that holds them.
 */
public class ListBuilder {

    public static final long INFINITY = -1;

    private final Uri uri;
    private final List<RowBuilder> rows = new ArrayList<>();

    /**
     * The context and ttl are ignored, whereas AndroidX uses the ttl as the slice's expiry; build
     * stores the RowBuilders themselves as items, not SliceItems.
     */
    public ListBuilder(Context context, Uri uri, long ttl) {
        this.uri = uri;
    }

    public ListBuilder addRow(RowBuilder row) {
        rows.add(row);
        return this;
    }

    public Slice build() {
        return new Slice(uri, rows);
    }

    public static class RowBuilder {

        public CharSequence title;
        public CharSequence subtitle;
        public final List<Long> endItems = new ArrayList<>();
        public SliceAction primaryAction;

        public RowBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public RowBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder addEndItem(long timeStamp) {
            endItems.add(timeStamp);
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            this.primaryAction = action;
            return this;
        }
    }
}
