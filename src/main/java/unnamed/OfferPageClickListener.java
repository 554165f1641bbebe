/*
 * Opens one of five offer web pages when a view is clicked, picking the page by an integer kind
 * fixed at construction. Each branch casts the stored owner to MyPackagesFragment, reads a page
 * string from its resources and hands both to the fragment's static openWebPage.
 */
package unnamed;

import android.view.View;

import app.mypackages.MyPackagesFragment;

import pl.fenlalia.gjd_zwd.R;

public final class OfferPageClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must be a MyPackagesFragment; any other object fails with ClassCastException on click, not
     * at construction.
     */
    public final Object owner;

    public OfferPageClickListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        // Kind 0 maps to the check_offer_br_page string; kinds 1 to 4 map, in order, to the bz,
        // bs, bd and gja page strings.
        if (i != 0) {
            if (i == 1) {
                MyPackagesFragment myPackagesFragment = (MyPackagesFragment) this.owner;
                String string = myPackagesFragment.getString(R.string.check_offer_bz_page);
                MyPackagesFragment.openWebPage(myPackagesFragment, string);
                return;
            }else if (i == 2) {
                MyPackagesFragment myPackagesFragment2 = (MyPackagesFragment) this.owner;
                String string2 = myPackagesFragment2.getString(R.string.check_offer_bs_page);
                MyPackagesFragment.openWebPage(myPackagesFragment2, string2);
                return;
            }else if (i == 3) {
                MyPackagesFragment myPackagesFragment3 = (MyPackagesFragment) this.owner;
                String string3 = myPackagesFragment3.getString(R.string.check_offer_bd_page);
                MyPackagesFragment.openWebPage(myPackagesFragment3, string3);
                return;
            }else if (i == 4) {
                MyPackagesFragment myPackagesFragment4 = (MyPackagesFragment) this.owner;
                String string4 = myPackagesFragment4.getString(R.string.check_offer_gja_page);
                MyPackagesFragment.openWebPage(myPackagesFragment4, string4);
                return;
            }else {
                // Kinds outside 0 to 4 raise a NullPointerException here.
                throw null;
            }
        } else {
            MyPackagesFragment myPackagesFragment5 = (MyPackagesFragment) this.owner;
            String string5 = myPackagesFragment5.getString(R.string.check_offer_br_page);
            MyPackagesFragment.openWebPage(myPackagesFragment5, string5);
            return;
        }
    }
}
