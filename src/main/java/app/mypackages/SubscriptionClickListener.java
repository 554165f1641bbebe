/*
 * Click handler that opens SelectSubscriptionActivity from MyPackagesFragment with request code 1,
 * so its result returns to that fragment's onActivityResult.
 */
package app.mypackages;

import android.content.Intent;
import android.view.View;

import java.util.List;

import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final MyPackagesFragment fragment;

    public SubscriptionClickListener(MyPackagesFragment myPackagesFragment, List list) {
        this.fragment = myPackagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MyPackagesFragment myPackagesFragment = this.fragment;
        myPackagesFragment.startActivityForResult(new Intent(myPackagesFragment.getContext(), SelectSubscriptionActivity.class), 1);
    }
}
