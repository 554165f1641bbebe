/*
 * Handles package purchases for the screens built on it. A package is paid by SMS, activated by a
 * server request, or bought through Play billing and then activated on the server. onCreate builds
 * and connects the billing client, and any query made before the client is ready waits in
 * pendingConnectionCallback until setup finishes. Play results reach onPurchasesUpdated both from
 * the billing library and from queryPurchases, and each purchase is then sent for activation. The
 * activation response decides the dialog shown, the activity result, or whether the activity
 * finishes.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;
import app.net.request.ActivateGooglePayRequest;
import app.net.request.PackageActivationRequest;
import app.model2.BaseBean;
import app.ui.handlers.InAppPurchaseActivationListener;

import java.util.Collections;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd.communication.frames.response.ActivateGooglePayProductResponse;
import pl.fenlalia.gjd_zwd.R;

/**
 * Base activity for package purchases by SMS, by server activation or through Play billing. It
 * owns the billing client and implements PurchasesUpdatedListener.
 */
public abstract class InAppPurchaseActivity extends GJDActivity implements PurchasesUpdatedListener {

    /**
     * Created in onCreate, so every billing call here assumes onCreate has already run; this
     * activity is also registered as the client's purchases listener.
     */
    public BillingClient billingClient;

    /**
     * Holds at most one waiting query, and a newer wait replaces an older one. The connection
     * listener from onCreate runs it when setup finishes.
     */
    public BillingClientStateListener pendingConnectionCallback;

    /**
     * When either checkbox field is null, showPackageDialog falls back to its own agreement dialog
     * instead of using these boxes.
     */
    public CheckBox regulationsCheckBox;
    public CheckBox confirmCheckBox;

    // Cleared by SelectSubscriptionActivity before onCreate; no screen here reads it.
    public boolean skipOnPause;

    public void showPackageDialog(PaymentPackage paymentPackage) {
        showPackageDialog(paymentPackage, null);
    }

    /**
     * A null package is ignored. Packages with the Google activation type skip every confirmation
     * and go straight to the Play purchase. All others need the terms accepted first, through both
     * checkbox fields when they are set, or otherwise through a dialog.
     */
    public void showPackageDialog(PaymentPackage paymentPackage, @Nullable Spanned preActivationMessage) {
        if (paymentPackage == null)
            return;

        if (paymentPackage.activationType == PaymentPackage.ActivationType.ACTIVATION_BY_GOOGLE) {
            startPurchase(paymentPackage.title, paymentPackage.type.getSkuType());
        } else {
            // Fallback path: the dialog inflates its own regulations checkbox, which shadows the
            // field, and only that one box has to be ticked.
            if (regulationsCheckBox == null || confirmCheckBox == null) {
                View dialogView = getLayoutInflater().inflate(R.layout.activity_package_details_dialog, null, false);
                TextView desctiptionTextView = dialogView.findViewById(R.id.activity_package_details_dialog_text_view);
                // The price is appended to the text the layout already shows, and only when it is
                // non-empty.
                if (!TextUtils.isEmpty(paymentPackage.price)) {
                    desctiptionTextView.append(paymentPackage.price);
                }
                String dialogMsgLink = getString(R.string.activity_packageDetails_regulationsAgreement_popup_text, getString(R.string.regulations_url));
                CheckBox regulationsCheckBox = dialogView.findViewById(R.id.activity_package_details_dialog_check_box);
                regulationsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
                regulationsCheckBox.setText(PackageViewUtilsKt.htmlToSpanned(dialogMsgLink));
                // Only the positive button acts. With the box unticked it shows a toast and no
                // payment starts.
                PackageViewUtilsKt.showCustomDialog(this, null, dialogView, getString(R.string.order), getString(R.string.cancel), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (regulationsCheckBox.isChecked()) {
                            processPackagePayment(paymentPackage, preActivationMessage);
                        } else {
                            Toast.makeText(this, R.string.activity_packageDetails_regulationsAgreement_popup_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Returning here keeps the field-based check below from running on null fields.
                return;
            }
            // Both boxes must be ticked. For example, terms ticked but confirmation unticked gives
            // the error toast and no payment.
            if (regulationsCheckBox.isChecked() && confirmCheckBox.isChecked()) {
                processPackagePayment(paymentPackage, preActivationMessage);
            } else {
                String regulationsErrorMessage = getString(R.string.activity_packageDetails_regulationsAgreement_popup_error);
                PackageViewUtilsKt.showToast(this, regulationsErrorMessage, isStarted);
            }
        }
    }

    public final void processPackagePayment(PaymentPackage paymentPackage, Spanned preActivationMessage) {
        // Dispatches on the declaration order of the activation type
        int ordinal = paymentPackage.activationType.ordinal();
        // Ordinal 0 pays by SMS, 1 asks the server to activate, and 3 starts the Play purchase.
        // Any other ordinal takes no action.
        if (ordinal == 0) {
            activateBySms(paymentPackage);
        } else if (ordinal == 1) {
            // Sends the package's sku and title to the server, and the listener receives the
            // activation result.
            executeRequestWithOptions(new PackageActivationRequest(paymentPackage.sku, paymentPackage.title),
                    new InAppPurchaseActivationListener(this), true);
        } else if (ordinal == 3) {
            startPurchase(paymentPackage.title, paymentPackage.type.getSkuType());
        }
    }

    public final void activateBySms(PaymentPackage paymentPackage) {
        // The analytics event is logged right after the SMS helper is called, without waiting for
        // any result from it.
        PackageViewUtilsKt.sendSms(this, paymentPackage.moreInfo, paymentPackage.smsCommand, false);
        AnalyticsHelper.logEvent("InAppPurchaseActivity", "activate_package", "sms");
    }

    /**
     * Activates one Play purchase on the server using its first sku, its purchase token and its
     * order id. It is called for each purchase in onPurchasesUpdated, and again by itself when the
     * user asks to retry.
     */
    public void activateGooglePayProduct(Purchase purchase) {
        String purchaseSku = purchase.getOriginalJson();
        executeRequestWithOptions(new ActivateGooglePayRequest(purchase.getSkus().get(0), purchase.getPurchaseToken(),
                purchase.getOrderId()), new ResultCallbackAdapter() {
            @Override
            public void onSuccess(BaseBean responseFrame) {
                ActivateGooglePayProductResponse response = (ActivateGooglePayProductResponse) responseFrame;
                // Both accepted statuses end in an informational dialog, and a non-empty server
                // message replaces the built-in text. For example, SUCCESS with a message shows
                // that message but skips the result code and analytics, which are set only for
                // SUCCESS with no message.
                if (ActivateGooglePayProductResponse.Status.ALREADY_ACTIVE.equals(response.status) || ActivateGooglePayProductResponse.Status.SUCCESS.equals(response.status)) {
                    String dialogMsgToShow;
                    if (!TextUtils.isEmpty(response.message)) {
                        dialogMsgToShow = response.message;
                    } else if (ActivateGooglePayProductResponse.Status.SUCCESS.equals(response.status)) {
                        // Custom result code for a successful activation
                        InAppPurchaseActivity.this.setResult(-46);
                        AnalyticsHelper.logEvent("InAppPurchaseActivity", "activate_package", "in_app");
                        dialogMsgToShow = "Aktywacja udana";
                    } else {
                        dialogMsgToShow = "Subskrypcja jest już aktywna";
                    }
                    PackageViewUtilsKt.showSimpleDialogWithFlag(InAppPurchaseActivity.this, null, dialogMsgToShow, true);
                } else if (ActivateGooglePayProductResponse.Status.ERROR.equals(response.status)) {
                    PackageViewUtilsKt.showDialog(InAppPurchaseActivity.this, null, "Płatność została pobrana, ale wystapił błąd podczas aktywacji. Ponowić aktywację teraz? Nie nastąpi kolejne obciążenie.",
                            InAppPurchaseActivity.this.getString(R.string.yes), InAppPurchaseActivity.this.getString(R.string.no), (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    InAppPurchaseActivity.this.activateGooglePayProduct(purchase);
                                } else {
                                    InAppPurchaseActivity.this.finish();
                                }
                            });
                } else {
                    // Any other status, including a null one, closes the activity.
                    InAppPurchaseActivity.this.finish();
                }
            }
        }, true);
    }

    /**
     * Receives the details list only when the query succeeded and returned at least one entry.
     */
    public interface SkuDetailsCallback {
        void onSkuDetailsReceived(List<SkuDetails> skuDetails);
    }

    /**
     * Runs the query now if the client is connected; otherwise it parks the query for the
     * connection listener set up in onCreate.
     */
    public void querySkuDetailsWhenReady(List<String> skuList, String skuType, SkuDetailsCallback callback) {
        if (billingClient.isReady()) {
            querySkuDetails(skuList, skuType, callback);
        } else {
            pendingConnectionCallback = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The setup result is not inspected here. The query runs anyway, and its own
                    // response code decides between the callback and the error dialog.
                    retryQuerySkuDetails(InAppPurchaseActivity.this, skuList, skuType, callback);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            };
        }
    }

    public static void retryQuerySkuDetails(InAppPurchaseActivity activity, List<String> skuList, String skuType, SkuDetailsCallback callback) {
        activity.querySkuDetails(skuList, skuType, callback);
    }

    /**
     * The list is copied before validation. A null type throws, while an empty type is reported to
     * the listener as a developer error.
     */
    public final void querySkuDetails(List<String> skuList, String skuType, SkuDetailsCallback callback) {
        // Routes the asynchronous reply to handleSkuDetailsResult with the same callback and sku
        // type.
        SkuDetailsResponseListener listener = (billingResult, skuDetailsList) -> handleSkuDetailsResult(callback, skuType, billingResult, skuDetailsList);
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    public void handleSkuDetailsResult(SkuDetailsCallback callback, String skuType, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Code 0 is the billing library's OK. On OK the callback fires only for a non-empty list,
        // and owned purchases of the same type are queried even when the list is empty. Any other
        // code shows the packages error dialog and queries nothing.
        if (billingResult.getResponseCode() == 0) {
            if (skuDetailsList != null && !skuDetailsList.isEmpty() && callback != null) {
                callback.onSkuDetailsReceived(skuDetailsList);
            }
            queryPurchases(skuType);
        } else {
            String title = getString(R.string.activity_packagesList_errorTitle);
            String message = getString(R.string.activity_packagesList_errorMessage);
            PackageViewUtilsKt.showSimpleDialogWithFlag(this, title, message, true);
        }
    }

    /**
     * The outcome arrives in onPurchasesUpdated, because onCreate registers this activity as the
     * client's purchases listener.
     */
    public void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Looks up details for a single sku and opens the purchase flow for the first match; callers
     * pass the package title as the sku. A null or empty list shows an error toast whatever the
     * response code, and a non-empty list launches the flow without checking the code.
     */
    public void startPurchase(String sku, String skuType) {
        List<String> skuList = Collections.singletonList(sku);
        SkuDetailsResponseListener listener = (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                launchBillingFlow(skuDetailsList.get(0));
            } else {
                Toast.makeText(this, R.string.dialog_title_error_response_frame, Toast.LENGTH_SHORT).show();
            }
        };
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result with a list leads to activation. Each purchase gets its own server
        // request, so a list of two purchases sends two requests.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                activateGooglePayProduct(purchase);
            }
        } else {
            int responseCode = billingResult.getResponseCode();
        }
    }

    /**
     * Waits synchronously for up to 5000 ms. Every failure path still reaches
     * onPurchasesUpdated with a result and a null list.
     */
    public void queryPurchases(String skuType) {
        // Feeds owned purchases through the same path as new ones, so every owned purchase of this
        // type is sent to activateGooglePayProduct again.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        // The result object carries the billing result and the purchase list.
        onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the billing client and establish connection
        BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Stored before connecting so that calls made before setup finishes already see the
        // client, and querySkuDetailsWhenReady can check isReady on it.
        billingClient = client;
        // Connection results are forwarded to whatever query is waiting in
        // pendingConnectionCallback. Disconnection, onBillingServiceDisconnected(), is ignored.
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Read at setup time, so a query parked earlier by querySkuDetailsWhenReady runs
                // now.
                BillingClientStateListener callback = pendingConnectionCallback;
                if (callback != null) {
                    callback.onBillingSetupFinished(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        // The connection is asynchronous. Until onBillingSetupFinished fires, isReady is false and
        // querySkuDetailsWhenReady parks queries instead of running them.
        client.startConnection(listener);
    }
}
