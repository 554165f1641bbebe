/*
 * Fills the package details screen once the server returns the details for a package picked from a
 * list. The package passed in supplies the sku, SMS command, active flag and type, while the
 * response supplies the texts and activation type. The handler loads the icon, decides whether the
 * order view appears and sets the texts. It then wires the activate button to the package dialog
 * and finally applies any remote text overrides for the package type.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.model.PaymentPackageDetails;
import app.model2.BaseBean;
import app.model2.DataHolder;
import app.network.ResultCallbackAdapter;
import app.contacts.RemoteConfigActivity;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.PackageDetailsActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd_zwd.R;

public class PackageDetailsHandler extends ResultCallbackAdapter {

    public final PackageDetailsActivity activity;
    public final PaymentPackage paymentPackage;

    public PackageDetailsHandler(PackageDetailsActivity activity, PaymentPackage paymentPackage) {
        this.activity = activity;
        this.paymentPackage = paymentPackage;
    }

    @Override
    public void onResult(BaseBean result) {
        // The result must be a DataHolder whose data is the PaymentPackageDetails; any other bean
        // type throws on the cast.
        final PaymentPackageDetails paymentPackageDetails = ((DataHolder) result).data;
        // The list's sku and SMS command are copied onto the response before anything reads them,
        // so the checks below and the package dialog both see those values.
        paymentPackageDetails.sku = this.paymentPackage.sku;
        paymentPackageDetails.smsCommand = this.paymentPackage.smsCommand;
        int iconSize = GJDApplication.instance2.getResources().getDimensionPixelSize(R.dimen.activity_packages_icon_size);
        ImageCache instance = ImageCache.InstanceHolder.instance;
        ImageView imageView = this.activity.icon;
        String loadImage2 = GJDApplication.instance2.getServerConfiguration().buildIconUrl(this.paymentPackage.priceText, iconSize, iconSize);
        // The icon is cached under a key built from the hash of the response's priceText, so equal
        // texts share one cache entry.
        instance.loadImage(imageView, loadImage2, 0, "packageIcon_".concat(String.valueOf(paymentPackageDetails.priceText.hashCode())), null);
        // An active package hides ordering entirely and shows the active label instead.
        if (this.paymentPackage.active) {
            this.activity.orderView.setVisibility(View.GONE);
            this.activity.isActiveText.setVisibility(View.VISIBLE);
        } else {
            // SMS activation needs both moreInfo and smsCommand non-empty to offer ordering; every
            // other activation type needs a non-empty sku.
            if (paymentPackageDetails.activationType == PaymentPackage.ActivationType.ACTIVATION_BY_SMS) {
                if (TextUtils.isEmpty(paymentPackageDetails.moreInfo) || TextUtils.isEmpty(paymentPackageDetails.smsCommand)) {
                    this.activity.orderView.setVisibility(View.GONE);
                } else {
                    this.activity.orderView.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.isEmpty(paymentPackageDetails.sku)) {
                this.activity.orderView.setVisibility(View.GONE);
            } else {
                this.activity.orderView.setVisibility(View.VISIBLE);
            }
            this.activity.isActiveText.setVisibility(View.GONE);
        }
        this.activity.nameText.setText(paymentPackageDetails.price);
        this.activity.priceText.setText(paymentPackageDetails.headline);
        this.activity.descriptionText.setText(paymentPackageDetails.formattedDescription);
        // The "more at" label and its link show or hide together, depending only on whether
        // subtitle is empty.
        if (!TextUtils.isEmpty(paymentPackageDetails.subtitle)) {
            this.activity.moreAtText.setVisibility(View.VISIBLE);
            this.activity.moreLinkText.setVisibility(View.VISIBLE);
            this.activity.moreLinkText.setText(paymentPackageDetails.subtitle);
        } else {
            this.activity.moreAtText.setVisibility(View.GONE);
            this.activity.moreLinkText.setVisibility(View.GONE);
        }
        // The lambda captures this response, so the dialog opens with the details that were shown,
        // including the copied sku and SMS command.
        this.activity.activateButton.setOnClickListener(view -> {
            AnalyticsHelper.logEvent("ui_action->PackageDetailsActivity", "button_press", "activate");
            this.activity.showPackageDialog(paymentPackageDetails);
        });
        // A missing config, or missing texts for the type, leaves the layout's texts as they are.
        // Type CYCLE picks the subscription texts, and any other type picks the one-time texts.
        PackageDetailsActivity.Products products = this.activity.loadConfig("textOverrides", PackageDetailsActivity.Products.class);
        if (products != null) {
            PackageDetailsActivity.Products.ProductTexts productTexts = this.paymentPackage.type.equals(PaymentPackage.Type.CYCLE) ? products.subscription : products.oneTime;
            if (productTexts != null) {
                RemoteConfigActivity.setTextIfNotEmpty(this.activity.activateButton, productTexts.orderButtonText);
                RemoteConfigActivity.setTextIfNotEmpty(this.activity.paymentObligationText, productTexts.paymentObligation);
                RemoteConfigActivity.setTextIfNotEmpty(this.activity.regulationsCheckBox, productTexts.regulationsAcceptance);
                RemoteConfigActivity.setTextIfNotEmpty(this.activity.confirmCheckBox, productTexts.earlyAccess);
            }
        }
    }

}
