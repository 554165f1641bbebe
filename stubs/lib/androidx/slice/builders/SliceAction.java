package androidx.slice.builders;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;

/*
 * Stand-in for AndroidX Slices' SliceAction (androidx.slice:slice-builders, not served by Maven
 * Central): the intent a slice row sends when tapped, with its icon and title.
 */
public class SliceAction {

    public final PendingIntent action;
    public final IconCompat icon;
    public final int imageMode;
    public final CharSequence title;

    private SliceAction(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        this.action = action;
        this.icon = icon;
        this.imageMode = imageMode;
        this.title = title;
    }

    public static SliceAction create(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        return new SliceAction(action, icon, imageMode, title);
    }
}
