package pl.fenlalia.gjd.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProxyBillingActivity;

import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;
import app.net.request.ActivateGooglePayRequest;
import app.net.request.PackageActivationRequest;
import app.network.frames.response.ResponseFrame;
import app.ui.handlers.InAppPurchaseActivationListener;

import j.a.a.a.b;
import j.a.a.a.c;
import j.a.a.a.f;
import j.a.a.a.g_2;
import j.a.a.a.h_2;
import j.a.a.a.i_2;
import j.a.a.a.j_2;
import j.a.a.a.k_2;
import j.a.a.a.l_2;
import j.a.a.a.m_2;
import j.a.a.a.s;
import j.a.a.a.u;
import j.a.a.a.v;
import j.a.a.a.w;
import j.a.a.a.y;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import core.ui.util.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd.communication.frames.response.ActivateGooglePayProductResponse;
import pl.fenlalia.gjd_zwd.R;

/**
 * Base activity for package purchases by SMS, by server activation or through Play billing. It
 * owns the billing client and implements g_2.
 */
public abstract class InAppPurchaseActivity extends GJDActivity implements g_2 {

    public j.a.a.a.a billingClient;

    public c pendingConnectionCallback;

    public CheckBox regulationsCheckBox;
    public CheckBox confirmCheckBox;

    public void showPackageDialog(PaymentPackage paymentPackage) {
        showPackageDialog(paymentPackage, null);
    }

    public void showPackageDialog(PaymentPackage paymentPackage, @Nullable Spanned preActivationMessage) {
        if (paymentPackage == null)
            return;

        // Google activation skips the regulations check and goes straight to the billing flow.
        if (paymentPackage.activationType == PaymentPackage.ActivationType.ACTIVATION_BY_GOOGLE) {
            startPurchase(paymentPackage.title, paymentPackage.type.getSkuType());
        } else {
            // When the subclass layout bound no checkboxes, a dialog is inflated with its own
            // checkbox, and that local variable shadows the field. Only the regulations box is
            // required on this path.
            if (regulationsCheckBox == null || confirmCheckBox == null) {
                View dialogView = getLayoutInflater().inflate(R.layout.activity_package_details_dialog, null, false);
                TextView desctiptionTextView = dialogView.findViewById(R.id.activity_package_details_dialog_text_view);
                if (!TextUtils.isEmpty(paymentPackage.price)) {
                    desctiptionTextView.append(paymentPackage.price);
                }
                String dialogMsgLink = getString(R.string.activity_packageDetails_regulationsAgreement_popup_text, getString(R.string.regulations_url));
                CheckBox regulationsCheckBox = dialogView.findViewById(R.id.activity_package_details_dialog_check_box);
                regulationsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
                regulationsCheckBox.setText(PackageViewUtilsKt.fromHtml(dialogMsgLink));
                PackageViewUtilsKt.showCustomViewDialog(this, null, dialogView, getString(R.string.order), getString(R.string.cancel), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (regulationsCheckBox.isChecked()) {
                            processPackagePayment(paymentPackage, preActivationMessage);
                        } else {
                            Toast.makeText(this, R.string.activity_packageDetails_regulationsAgreement_popup_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Stops here so the unbound layout checkboxes are never read.
                return;
            }
            // With layout checkboxes present, both must be ticked before payment proceeds.
            if (regulationsCheckBox.isChecked() && confirmCheckBox.isChecked()) {
                processPackagePayment(paymentPackage, preActivationMessage);
            } else {
                String regulationsErrorMessage = getString(R.string.activity_packageDetails_regulationsAgreement_popup_error);
                PackageViewUtilsKt.showErrorMessage(this, regulationsErrorMessage, isStarted);
            }
        }
    }

    /**
     * Moving an enum constant changes which branch runs. Ordinals other than 0, 1 and 3 do
     * nothing.
     */
    public final void processPackagePayment(PaymentPackage paymentPackage, Spanned preActivationMessage) {
        // Dispatches on the declaration order of the activation type
        int ordinal = paymentPackage.activationType.ordinal();
        if (ordinal == 0) {
            activateBySms(paymentPackage);
        } else if (ordinal == 1) {
            executeRequestWithOptions(new PackageActivationRequest(paymentPackage.sku, paymentPackage.title),
                    new InAppPurchaseActivationListener(this), true);
        } else if (ordinal == 3) {
            startPurchase(paymentPackage.title, paymentPackage.type.getSkuType());
        }
    }

    /**
     * The analytics event is logged as soon as the SMS activation starts, not when it completes.
     */
    public final void activateBySms(PaymentPackage paymentPackage) {
        PackageViewUtilsKt.startSmsActivation(this, paymentPackage.smsCommand, paymentPackage.moreInfo, false);
        AnalyticsHelper.logEvent("InAppPurchaseActivity", "activate_package", "sms");
    }

    public void activateGooglePayProduct(f purchase) {
        String purchaseSku = purchase.a;
        // The token is read from "token" and falls back to "purchaseToken" when that key is
        // absent.
        executeRequestWithOptions(new ActivateGooglePayRequest(purchase.c.optString("productId"), purchase.c.optString("token", purchase.c.optString("purchaseToken")),
                purchase.c.optString("orderId")), new ResultCallbackAdapter() {
            @Override
            public void onSuccess(ResponseFrame responseFrame) {
                ActivateGooglePayProductResponse response = (ActivateGooglePayProductResponse) responseFrame;
                // Both ALREADY_ACTIVE and SUCCESS show a dialog, and a non-empty server message
                // takes precedence. The -46 result and the analytics event are set only for
                // SUCCESS with an empty message.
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
                    PackageViewUtilsKt.showMessageDialog(InAppPurchaseActivity.this, null, dialogMsgToShow, true);
                } else if (ActivateGooglePayProductResponse.Status.ERROR.equals(response.status)) {
                    // Retrying sends the same purchase again through this method, so the user can
                    // repeat it until the status changes. Declining finishes the activity.
                    PackageViewUtilsKt.showConfirmDialog(InAppPurchaseActivity.this, null, "Płatność została pobrana, ale wystapił błąd podczas aktywacji. Ponowić aktywację teraz? Nie nastąpi kolejne obciążenie.",
                            InAppPurchaseActivity.this.getString(R.string.yes), InAppPurchaseActivity.this.getString(R.string.no), (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    InAppPurchaseActivity.this.activateGooglePayProduct(purchase);
                                } else {
                                    InAppPurchaseActivity.this.finish();
                                }
                            });
                } else {
                    // Any status other than SUCCESS, ALREADY_ACTIVE or ERROR closes the activity
                    // without a message.
                    InAppPurchaseActivity.this.finish();
                }
            }
        }, true);
    }

    public interface SkuDetailsCallback {
        void onSkuDetailsReceived(List<h_2> skuDetails);
    }

    /**
     * If the client is not yet connected, the query is parked in pendingConnectionCallback and
     * runs when the onCreate connection listener fires. Only one request can wait, so a second
     * call before connecting replaces the first.
     */
    public void querySkuDetailsWhenReady(List<String> skuList, String skuType, SkuDetailsCallback callback) {
        if (billingClient.a()) {
            querySkuDetails(skuList, skuType, callback);
        } else {
            pendingConnectionCallback = new c() {
                @Override
                public void a(j.a.a.a.e billingResult) {
                    retryQuerySkuDetails(InAppPurchaseActivity.this, skuList, skuType, callback);
                }

                @Override
                public void b() {
                }
            };
        }
    }

    /**
     * Static entry point used by the pending connection callback to rerun the query on the
     * activity.
     */
    public static void retryQuerySkuDetails(InAppPurchaseActivity activity, List<String> skuList, String skuType, SkuDetailsCallback callback) {
        activity.querySkuDetails(skuList, skuType, callback);
    }

    /**
     * The list is copied before validation. A null type throws, while an empty type is reported to
     * the listener as s.f.
     */
    public final void querySkuDetails(List<String> skuList, String skuType, SkuDetailsCallback callback) {
        ArrayList<String> skuListCopy = new ArrayList<>(skuList);
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        i_2 listener = (billingResult, skuDetailsList) -> handleSkuDetailsResult(callback, skuType, billingResult, skuDetailsList);
        b client = (b) billingClient;
        if (!client.a()) {
            listener.a(s.j_3, null);
        } else if (TextUtils.isEmpty(skuType)) {
            j.c.a.c.j.p.b.g("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.a(s.f, null);
        } else {
            boolean clientOption = client.o;
            // A null future means the task was not scheduled. Connection states 0 and 3 then
            // report s.j_3 and any other state reports s.h.
            if (client.c(new w(client, skuType, skuListCopy, null, listener), 30000L, new y(listener)) == null) {
                int connectionState = client.a;
                listener.a(connectionState != 0 && connectionState != 3 ? s.h : s.j_3, null);
            }
        }
    }

    /**
     * On success, queryPurchases runs even when the list is empty or the callback is null, so
     * owned purchases are sent for activation after every successful details query. On error only
     * the dialog is shown and purchases are not queried.
     */
    public void handleSkuDetailsResult(SkuDetailsCallback callback, String skuType, j.a.a.a.e billingResult, List<h_2> skuDetailsList) {
        if (billingResult.a == 0) {
            if (skuDetailsList != null && !skuDetailsList.isEmpty() && callback != null) {
                callback.onSkuDetailsReceived(skuDetailsList);
            }
            queryPurchases(skuType);
        } else {
            String title = getString(R.string.activity_packagesList_errorTitle);
            String message = getString(R.string.activity_packagesList_errorMessage);
            PackageViewUtilsKt.showMessageDialog(this, title, message, true);
        }
    }

    /**
     * Builds flow parameters for a single item with no old SKU, account data or proration mode.
     */
    public void launchBillingFlow(h_2 skuDetails) {
        ArrayList<h_2> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetails);
        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        for (h_2 details : skuDetailsList) {
            if (details == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (skuDetailsList.size() > 1) {
            h_2 firstDetails = skuDetailsList.get(0);
            String firstType = firstDetails.b();
            for (h_2 details : skuDetailsList) {
                if (!firstType.equals(details.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String firstPackageName = firstDetails.c();
            if (TextUtils.isEmpty(firstPackageName)) {
                for (h_2 details : skuDetailsList) {
                    if (!TextUtils.isEmpty(details.c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            } else {
                for (h_2 details : skuDetailsList) {
                    if (!firstPackageName.equals(details.c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
        }
        j.a.a.a.d_2 flowParams = new j.a.a.a.d_2(null);
        flowParams.a = null;
        flowParams.b = null;
        flowParams.e = null;
        flowParams.c = null;
        flowParams.d = null;
        flowParams.f = 0;
        flowParams.g = skuDetailsList;
        flowParams.h = false;
        b client = (b) billingClient;
        if (!client.a()) {
            client.b(s.j_3);
            return;
        }
        ArrayList<h_2> flowSkuDetails = new ArrayList<>();
        flowSkuDetails.addAll(flowParams.g);
        h_2 firstDetails = flowSkuDetails.get(0);
        String skuType = firstDetails.b();
        // Subscriptions are refused with s.l when client.h is false.
        if (skuType.equals("subs") && !client.h) {
            j.c.a.c.j.p.b.g("BillingClient", "Current client doesn't support subscriptions.");
            client.b(s.l);
            return;
        }
        boolean hasOldSku = flowParams.c != null;
        if (hasOldSku && !client.i) {
            j.c.a.c.j.p.b.g("BillingClient", "Current client doesn't support subscriptions update.");
            client.b(s.m);
            return;
        }
        // A non-empty package name on every item makes hasExtraParams true even when all other
        // fields keep their defaults, so such items need client.j_3 support or the flow fails with
        // s.g.
        boolean allHavePackageName = true;
        for (h_2 details : flowParams.g) {
            if (details.c().isEmpty()) {
                allHavePackageName = false;
                break;
            }
        }
        boolean hasExtraParams = flowParams.h || flowParams.b != null || flowParams.a != null || flowParams.e != null
                || flowParams.f != 0 || allHavePackageName;
        if (hasExtraParams && !client.j_3) {
            j.c.a.c.j.p.b.g("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.b(s.g);
            return;
        }
        // Joins the items with ", " for the log, so two items A and B give "A, B".
        String skuDescription = "";
        for (int index = 0; index < flowSkuDetails.size(); index++) {
            String previous = String.valueOf(skuDescription);
            String current = String.valueOf(flowSkuDetails.get(index));
            skuDescription = previous + current;
            if (index < flowSkuDetails.size() - 1) {
                skuDescription = String.valueOf(skuDescription).concat(", ");
            }
        }
        j.c.a.c.j.p.b.d("BillingClient", "Constructing buy intent for " + skuDescription + ", item type: " + skuType);
        Future future;
        if (client.j_3) {
            Bundle extraParams = new Bundle();
            extraParams.putString("playBillingLibraryVersion", client.b_3);
            if (flowParams.f != 0) {
                extraParams.putInt("prorationMode", flowParams.f);
            }
            if (!TextUtils.isEmpty(flowParams.b)) {
                extraParams.putString("accountId", flowParams.b);
            }
            if (!TextUtils.isEmpty(flowParams.e)) {
                extraParams.putString("obfuscatedProfileId", flowParams.e);
            }
            if (flowParams.h) {
                extraParams.putBoolean("vr", true);
            }
            if (!TextUtils.isEmpty(flowParams.c)) {
                extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(flowParams.c)));
            }
            if (!TextUtils.isEmpty(flowParams.d)) {
                extraParams.putString("oldSkuPurchaseToken", flowParams.d);
            }
            if (client.l && client.p) {
                extraParams.putBoolean("enablePendingPurchases", true);
            }
            if (!firstDetails.b.optString("skuDetailsToken").isEmpty()) {
                extraParams.putString("skuDetailsToken", firstDetails.b.optString("skuDetailsToken"));
            }
            if (!TextUtils.isEmpty(firstDetails.c())) {
                extraParams.putString("skuPackageName", firstDetails.c());
            }
            if (!TextUtils.isEmpty(client.r)) {
                extraParams.putString("accountName", client.r);
            }
            if (flowSkuDetails.size() > 1) {
                ArrayList<String> additionalSkus = new ArrayList<>(flowSkuDetails.size() - 1);
                for (int index = 1; index < flowSkuDetails.size(); index++) {
                    additionalSkus.add(flowSkuDetails.get(index).a());
                }
                extraParams.putStringArrayList("additionalSkus", additionalSkus);
            }
            // Picks the version passed to k_2. client.l gives 9, otherwise a true flowParams.h
            // gives 7, and 6 when both are false.
            int apiVersion = client.l ? 9 : flowParams.h ? 7 : 6;
            future = client.c(new k_2(client, apiVersion, firstDetails, skuType, flowParams, extraParams), 5000L, null);
        } else {
            // Without extra-params support, j_2 is used only when an old SKU is set and m_2
            // otherwise.
            future = hasOldSku ? client.c(new j_2(client, flowParams, firstDetails), 5000L, null)
                    : client.c(new m_2(client, firstDetails, skuType), 5000L, null);
        }
        try {
            // Blocks the calling thread for up to 5000 ms. A non-zero response code is reported
            // through client.b and no purchase screen opens.
            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            int responseCode = j.c.a.c.j.p.b.a(buyIntentBundle, "BillingClient");
            String debugMessage = j.c.a.c.j.p.b.f(buyIntentBundle, "BillingClient");
            if (responseCode != 0) {
                j.a.a.a.e.a resultBuilder = j.a.a.a.e.a();
                resultBuilder.a = responseCode;
                resultBuilder.b = debugMessage;
                client.b(resultBuilder.a());
                return;
            }
            // ProxyBillingActivity receives the client's result receiver together with the
            // PendingIntent from the bundle.
            Intent intent = new Intent(this, ProxyBillingActivity.class);
            intent.putExtra("result_receiver", client.s_2);
            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
            startActivity(intent);
        } catch (TimeoutException | CancellationException exception) {
            String.valueOf(skuDescription).length();
            client.b(s.k);
            return;
        } catch (Exception exception) {
            String.valueOf(skuDescription).length();
            client.b(s.j_3);
            return;
        }
        j.a.a.a.e result = s.i;
    }

    /**
     * Works like querySkuDetails, but the result launches the billing flow for the first returned
     * item. A null or empty list shows a toast whatever the result code.
     */
    public void startPurchase(String sku, String skuType) {
        List<String> skuList = Collections.singletonList(sku);
        ArrayList<String> skuListCopy = new ArrayList<>(skuList);
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        i_2 listener = (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                launchBillingFlow(skuDetailsList.get(0));
            } else {
                Toast.makeText(this, R.string.dialog_title_error_response_frame, Toast.LENGTH_SHORT).show();
            }
        };
        b client = (b) billingClient;
        if (!client.a()) {
            listener.a(s.j_3, null);
        } else if (TextUtils.isEmpty(skuType)) {
            j.c.a.c.j.p.b.g("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.a(s.f, null);
        } else {
            boolean clientOption = client.o;
            if (client.c(new w(client, skuType, skuListCopy, null, listener), 30000L, new y(listener)) == null) {
                int connectionState = client.a;
                listener.a(connectionState != 0 && connectionState != 3 ? s.h : s.j_3, null);
            }
        }
    }

    /**
     * Each purchase triggers its own activation request. A non-zero code or a null list produces
     * no UI.
     */
    public void handlePurchasesResult(j.a.a.a.e billingResult, @Nullable List<f> purchases) {
        if (billingResult.a == 0 && purchases != null) {
            for (f purchase : purchases) {
                activateGooglePayProduct(purchase);
            }
        } else {
            int responseCode = billingResult.a;
        }
    }

    /**
     * Waits synchronously for up to 5000 ms. Every failure path still reaches
     * handlePurchasesResult with a result and a null list.
     */
    public void queryPurchases(String skuType) {
        b client = (b) billingClient;
        f.a purchasesResult;
        if (!client.a()) {
            purchasesResult = new f.a(s.j_3, null);
        } else if (TextUtils.isEmpty(skuType)) {
            j.c.a.c.j.p.b.g("BillingClient", "Please provide a valid SKU type.");
            purchasesResult = new f.a(s.f, null);
        } else {
            Future future = client.c(new l_2(client, skuType), 5000L, null);
            try {
                purchasesResult = (f.a) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException exception) {
                purchasesResult = new f.a(s.k, null);
            } catch (Exception exception) {
                purchasesResult = new f.a(s.h, null);
            }
        }
        // The result object carries the billing result in b and the purchase list in a.
        handlePurchasesResult(purchasesResult.b, purchasesResult.a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the billing client and establish connection
        b client = new b(true, this, this);
        // Assigned before connecting so the query methods can check its state while binding is in
        // progress.
        billingClient = client;
        // Connection results are forwarded to whatever query is waiting in
        // pendingConnectionCallback. Disconnection, b(), is ignored.
        c listener = new c() {
            @Override
            public void a(j.a.a.a.e billingResult) {
                c callback = pendingConnectionCallback;
                if (callback != null) {
                    callback.a(billingResult);
                }
            }

            @Override
            public void b() {
            }
        };

        // An existing connection reports s.i at once and skips binding.
        if (client.a()) {
            j.c.a.c.j.p.b.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            listener.a(s.i);
            return;
        }
        int connectionState = client.a;
        // State 1 means a connection is under way and 3 means the client is closed. Neither starts
        // a new bind.
        if (connectionState == 1) {
            j.c.a.c.j.p.b.g("BillingClient", "Client is already in the process of connecting to billing service.");
            listener.a(s.c);
        } else if (connectionState == 3) {
            j.c.a.c.j.p.b.g("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            listener.a(s.j_3);
        } else {
            // Marked as connecting before binding, so a repeated setup sees state 1.
            client.a = 1;
            u receiverManager = client.d;
            v receiver = receiverManager.b;
            Context context = receiverManager.a;
            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // The flag keeps the purchases-updated receiver from being registered twice on the
            // same context.
            if (!receiver.b_3) {
                context.registerReceiver(receiver.c.b, intentFilter);
                receiver.b_3 = true;
            }
            j.c.a.c.j.p.b.d("BillingClient", "Starting in-app billing setup.");
            client.g = client.new a(listener, null);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> billingServices = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (billingServices != null && !billingServices.isEmpty()) {
                ServiceInfo serviceInfo = billingServices.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    // Binds only when the resolved service belongs to com.android.vending and has
                    // a class name.
                    if ("com.android.vending".equals(packageName) && className != null) {
                        ComponentName componentName = new ComponentName(packageName, className);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(componentName);
                        bindIntent.putExtra("playBillingLibraryVersion", client.b_3);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the result arrives later
                        // through client.g.
                        if (client.e.bindService(bindIntent, client.g, 1)) {
                            return;
                        }
                    }
                }
            }
            // Binding could not start, so the state returns to 0 to allow another attempt and s.b
            // is reported.
            client.a = 0;
            listener.a(s.b);
        }
    }
}
