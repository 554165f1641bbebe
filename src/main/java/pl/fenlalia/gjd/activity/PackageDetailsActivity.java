/*
 * Shows one payment package and lets the user order it, using the package passed in the launching
 * Intent. When the package is activated through Google, its SKU details are queried through the
 * billing base class and bindProduct fills the name, description and price and wires the button to
 * the billing flow. Any other package instead sends a PaymentDataRequest, whose result goes to
 * PackageDetailsHandler together with this activity and the package. If no package arrives, an
 * error dialog is shown and no request is made.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import app.ui.handlers.PackageDetailsHandler;
import app.net.request.PaymentDataRequest;

import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd_zwd.R;

public class PackageDetailsActivity extends InAppPurchaseActivity {

    /**
     * package data
     */
    public PaymentPackage paymentPackage;

    /**
     * views
     */
    public TextView nameText;
    public TextView descriptionText;
    public TextView priceText;
    public TextView paymentObligationText;
    public TextView moreAtText;
    public TextView moreLinkText;

    public ImageView icon;
    public TextView isActiveText;
    public Button activateButton;
    public View orderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_details);

        // The extra key matches the one PackagesListActivity.openPackageDetails writes. The value
        // is null when the extra is missing, which leads to the error-dialog branch below.
        paymentPackage = (PaymentPackage) getIntent().getSerializableExtra("pl.fenlalia.gjd.PACKAGE_DETAILS");

        icon = findViewById(R.id.package_icon);
        isActiveText = findViewById(R.id.is_active_tv);
        activateButton = findViewById(R.id.activate_btn);
        nameText = findViewById(R.id.name_tv);
        priceText = findViewById(R.id.price_tv);
        descriptionText = findViewById(R.id.desc_tv);
        moreAtText = findViewById(R.id.more_at_tv);
        moreLinkText = findViewById(R.id.more_link_tv);
        // Both check-box fields are inherited rather than declared in this class, so they must be
        // bound here before they are used.
        regulationsCheckBox = findViewById(R.id.regulations_acceptance_check_box);
        confirmCheckBox = findViewById(R.id.early_access_check_box);
        paymentObligationText = findViewById(R.id.payment_obligation_text_view);
        orderView = findViewById(R.id.order_view);

        // The regulations text is converted from HTML, and LinkMovementMethod makes the links
        // inside that text respond to taps.
        regulationsCheckBox.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_registerOrangePackages_regulationsAcceptance_html)));
        regulationsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        if (paymentPackage != null) {
            if (PaymentPackage.ActivationType.ACTIVATION_BY_GOOGLE.equals(paymentPackage.activationType)) {
                // Only this package's SKU is requested, so the list passed to bindProduct is
                // expected to hold that single product.
                querySkuDetailsWhenReady(Collections.singletonList(paymentPackage.sku), paymentPackage.type.getSkuType(), this::bindProduct);
            } else {
                PaymentDataRequest paymentDataRequest = new PaymentDataRequest(paymentPackage.sku);
                executeRequestWithOptions(paymentDataRequest, new PackageDetailsHandler(this, paymentPackage), true);
            }
        } else {
            PackageViewUtilsKt.showSimpleDialogWithFlag(this, getString(R.string.activity_packagesList_errorTitle), getString(R.string.activity_packagesList_errorMessage), true);
        }
    }

    /**
     * Reads only the first product returned. The order button does nothing until this runs,
     * because the click listener that starts the billing flow is attached only here.
     */
    public void bindProduct(List<SkuDetails> products) {
        SkuDetails details = products.get(0);

        nameText.setText(details.getTitle());
        descriptionText.setText(details.getDescription());
        priceText.setText(details.getPrice());

        activateButton.setOnClickListener(v -> launchBillingFlow(details));
    }

    /**
     * Gson mapping for the order texts of each product kind, keyed by the JSON names
     * "subscription" and "one_time". Each kind carries its own four texts.
     */
    public static class Products {
        @SerializedName("subscription")
        public ProductTexts subscription;

        @SerializedName("one_time")
        public ProductTexts oneTime;

        public static class ProductTexts {
            @SerializedName("regulationsAcceptance")
            public String regulationsAcceptance;
            @SerializedName("paymentObligation")
            public String paymentObligation;
            @SerializedName("earlyAccess")
            public String earlyAccess;
            @SerializedName("orderButtonText")
            public String orderButtonText;
        }
    }
}
