/*
 * Handles a click in one of two ways chosen by an integer mode, both acting through a
 * MyPackagesFragment.SubscriptionsAdapter passed in as a plain Object. Mode 0 opens the phone
 * dialer with a number read from string resources, and mode 1 signals completion to the adapter's
 * listener.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.mypackages.MyPackagesFragment;

import pl.fenlalia.gjd_zwd.R;

public final class DialClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;

    public DialClickListener(int mode, Object obj) {
        this.mode = mode;
        this.holder = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                // Modes other than 0 and 1 end in a NullPointerException.
                throw null;
            }
            ((MyPackagesFragment.SubscriptionsAdapter) this.holder).listener.onComplete();
        } else {
            // The DIAL action only opens the dialer prefilled; the user still places the call.
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + ((MyPackagesFragment.SubscriptionsAdapter) holder).context.getString(R.string.call_center_number)));
            ((MyPackagesFragment.SubscriptionsAdapter) holder).context.startActivity(intent);
        }
    }
}
