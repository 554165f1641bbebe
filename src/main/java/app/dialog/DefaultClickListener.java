package app.dialog;

import android.content.DialogInterface;

/**
 * Positive button used when a dialog gets no listener of its own. The AlertDialog dismisses itself
 * after a button click, so there is nothing left to do here.
 */
public final class DefaultClickListener implements DialogInterface.OnClickListener {
    public static final DefaultClickListener INSTANCE = new DefaultClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
