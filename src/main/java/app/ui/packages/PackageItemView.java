/*
 * Builds one row of the packages list from a PaymentPackage: it inflates its layout into itself,
 * shows the active marker, the price converted from HTML and the description, hides the parts that
 * are empty, and asks ImageCache to load an icon. The package is kept for getPackage, so a shared
 * click handler can tell which row was tapped.
 */
package app.ui.packages;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.ImageCache;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd_zwd.R;

public class PackageItemView extends LinearLayout {

    public final PaymentPackage paymentPackage;

    public PackageItemView(Activity context, PaymentPackage paymentPackage, OnClickListener listener) {
        super(context);

        this.paymentPackage = paymentPackage;

        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        context.getLayoutInflater().inflate(R.layout.activity_packages_list_package_item, this, true);

        ImageView icon = (ImageView) findViewById(R.id.package_icon);
        ImageView activeIcon = (ImageView) findViewById(R.id.is_active_iv);
        TextView price = (TextView) findViewById(R.id.package_name);
        TextView description = (TextView) findViewById(R.id.package_desc);

		if (paymentPackage.active) {
			activeIcon.setVisibility(View.VISIBLE);
		} else {
			activeIcon.setVisibility(View.GONE);
		}
        price.setText(PackageViewUtilsKt.htmlToSpanned(paymentPackage.price));
        // TextUtils.isEmpty treats null and empty alike, and both hide the view.
        if (TextUtils.isEmpty(paymentPackage.description)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(paymentPackage.description);
        }
        this.setOnClickListener(listener);

        ImageCache imageCache = ImageCache.getInstance();
        // One pixel size serves as both width and height of the requested icon. priceText must be
        // non-null, because its hashCode forms the cache key.
        int size = GJDApplication.instance.getResources().getDimensionPixelSize(R.dimen.activity_packages_icon_size);
		
        imageCache.loadImage(
        		icon,
        		GJDApplication.instance.getServerConfiguration().buildIconUrl(paymentPackage.priceText, size, size),
        		0, new StringBuilder("packageIcon_").append(paymentPackage.priceText.hashCode()).toString(), null);
	}

	public PaymentPackage getPackage() {
		return paymentPackage;
	}
}
