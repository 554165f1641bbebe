/*
 * Lists the add-on payment packages fetched from the server and opens a detail screen when one is
 * tapped. loadPackages empties both lists, sends a PaymentRequest, and on success fills only the
 * add-on list. The packages section is always hidden. When the details screen returns,
 * onActivityResult either reloads the list or closes this screen, depending on the result code.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.PaymentPackages;
import app.ui.packages.PackageItemView;
import app.request.PaymentRequest;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd_zwd.R;

public class PackagesListActivity extends GJDActivity {
    /**
     * views
     */
    public TextView packagesLabel;
    public LinearLayout packagesLayout;
    public TextView addonsLabel;
    public LinearLayout addonsLayout;

    /**
     * FOCUS_DOWN makes fullScroll jump to the end of the content.
     */
    public static void scrollToBottom(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_list);

        packagesLabel = findViewById(R.id.packages_label);
        addonsLabel = findViewById(R.id.addons_label);

        packagesLayout = findViewById(R.id.packages_list_layout);
        addonsLayout = findViewById(R.id.addons_list_layout);

        loadPackages();
    }

    public final void loadPackages() {
        // Both containers are emptied first, so a repeat call from onActivityResult rebuilds the
        // rows rather than adding duplicates.
        packagesLayout.removeAllViews();
        addonsLayout.removeAllViews();

        PaymentRequest paymentRequest = new PaymentRequest(null);

        executeRequestWithOptions(paymentRequest, new ResultCallbackAdapter() {
            @Override
            public void onSuccess(final BaseBean response) {
                final PaymentPackages packages = (PaymentPackages) response;

                // The main packages section is hidden on every success, whatever the response
                // holds.
                packagesLabel.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.GONE);

                // The add-on section is shown only for a non-null, non-empty list. Otherwise both
                // its label and its container are hidden.
                if (packages.extraPackages != null && !packages.extraPackages.isEmpty()) {
                    addonsLabel.setVisibility(View.VISIBLE);
                    addonsLayout.setVisibility(View.VISIBLE);

                    for (final PaymentPackage paymentPackage : packages.extraPackages) {
                        // Each row's click handler captures its own package, so tapping a row
                        // opens that package's details.
                        final PackageItemView v = new PackageItemView(PackagesListActivity.this, paymentPackage, view -> openPackageDetails(paymentPackage, view));
                        addonsLayout.addView(v);
                    }
                } else {
                    addonsLabel.setVisibility(View.GONE);
                    addonsLayout.setVisibility(View.GONE);
                }

                ScrollView scrollView = findViewById(R.id.activity_packages_list_scroll_view);
                scrollView.setVisibility(View.VISIBLE);

                boolean scrollToBottom = getIntent().getBooleanExtra("pl.fenlalia.gjd.SCROLL_TO_BOTTOM", false);
                if (scrollToBottom) {
                    // Scrolling is posted 50 ms later so that the rows just added have been laid
                    // out and the bottom is reachable.
                    scrollView.postDelayed(() -> scrollToBottom(scrollView), 50);
                }
            }
        }, true);
    }

    public void openPackageDetails(PaymentPackage paymentPackage, View clickedView) {
        Intent intent = new Intent(this, PackageDetailsActivity.class);

        intent.putExtra("pl.fenlalia.gjd.PACKAGE_DETAILS", paymentPackage);

        // Request code 25 is the one onActivityResult checks.
        startActivityForResult(intent, 25);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the details screen, result -12 reloads the list and -46 closes this screen. Any
        // other result leaves it unchanged.
        if (requestCode == 25) {
            if (resultCode == -12) {
                loadPackages();
            } else if (resultCode == -46) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
