/*
 * One listener class serves two views of SmartWatchOtcFragment, chosen by index. Index 0 opens the
 * packages page in WebActivity, and index 1 opens the dialer with the call-center number filled
 * in.
 */
package app.ralnevio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd_zwd.R;

public final class OtcClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Typed as Object and cast to SmartWatchOtcFragment in each branch, so a holder of any other
     * type fails with ClassCastException on click.
     */
    public final Object fragment;

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: {
                {
                    SmartWatchOtcFragment otcFragment = (SmartWatchOtcFragment) fragment;
                    otcFragment.startActivity(WebActivity.newIntent(SmartWatchOtcFragment.contextOf(otcFragment),
                            ((SmartWatchOtcFragment) fragment).getString(R.string.br_packages_url)));
                }
                break;
            }
            case 1: {
                {
                    // ACTION_DIAL only fills in the number; the user still has to place the call.
                    Intent callCenterIntent = new Intent(Intent.ACTION_DIAL);
                    callCenterIntent.setData(Uri.parse("tel:" + ((SmartWatchOtcFragment) fragment).getString(R.string.call_center_number)));
                    ((SmartWatchOtcFragment) fragment).startActivity(callCenterIntent);
                }
                break;
            }
            default:
                // Any index other than 0 or 1 throws a NullPointerException when clicked.
                throw null;
        }
    }

    public OtcClickListener(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
