/*
 * Exercises the package and payment screens against the test server: my packages and device
 * details, ordering through the operator, by SMS or in the store, add-ons, adding a phone, the
 * plan picked at registration, and where each upsell screen leads. Most tests begin with loggedIn,
 * which seeds the family, sets the account's mask, signs in and returns the first tracker. Tests
 * edit that tracker's package fields before building a screen, so its first load sees them. Most
 * payment paths end by asserting the server-side mask is still 0. The last tests bind the adapters
 * directly with hand-built SubscriptionInfo and Device values, including a reused row, to check
 * texts, the red colour and the help button.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.mypackages.MyPackagesFragment;
import app.subscription.model.SubscriptionInfo;
import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Package;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.beans.packages.Device;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd_zwd.R;

/** The packages jobs: my packages, ordering and paying, details, lists, add to service, upsell routing. */
@RunWith(RobolectricTestRunner.class)
public class PackagesJobsTest extends AccountFlow {

    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds. The L makes the product long, which is needed:
     * 40 * DAY = 3,456,000,000 exceeds the int maximum of 2,147,483,647.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /** The family on the server, logged in as the splash does with the login answer. */
    Store.Tracker loggedIn(int mask) {
        // The mask is set before signIn so that the login answer carries it.
        Store.Account account = family();
        account.mask = mask;
        signIn(MSISDN, PASSWORD);
        return account.trackers.values().iterator().next();
    }

    static String date(long millis) {
        // The dd.MM.yyyy pattern in the default locale; assertions build expected texts such as
        // "Valid until " plus this date, so it must match what the screens print.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(millis);
    }

    MyPackagesActivity myPackages() {
        // setup() takes the activity through create, start and resume; next the test waits for the
        // server's answer to fill in the watch.
        MyPackagesActivity activity = Robolectric.buildActivity(MyPackagesActivity.class, new Intent()).setup().get();
        until("my packages loaded", () -> texts(activity).contains("Watch Tom"));
        return activity;
    }

    static void press(Dialog dialog) {
        // button1 is a dialog's positive button; idling the main looper runs whatever the click
        // posted.
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pick(RecyclerView list, int position) {
        // A RecyclerView binds only the rows on screen, so the list is scrolled first and the test
        // waits for the holder before clicking it.
        list.scrollToPosition(position);
        until("row " + position + " shown", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** What Play services broadcast when no SMS came within five minutes. */
    static void smsRetrieverTimesOut(android.app.Activity activity) {
        // The permission lets the broadcast reach receivers registered for Play services'
        // protected sender; the TIMEOUT status tells them no SMS arrived.
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
    }

    @Test
    public void myPackagesShowsSubscriptionsHigherPackagesAndDevices() {
        // Mask 1, the case the availability table maps to "VIP none".
        Store.Tracker watch = loggedIn(1);
        watch.packageName = "Watch Basic";
        watch.paymentType = "ONETIME";
        watch.validTo = System.currentTimeMillis() + 40 * DAY;
        MyPackagesActivity activity = myPackages();
        String shown = texts(activity);
        Store.Account account = server.account(MSISDN);
        // The renewal date is paidFrom plus one calendar month in the system zone; plusMonths
        // clamps to the month's last day, so the 31st followed by a 30-day month lands on the
        // 30th.
        long renews = java.time.Instant.ofEpochMilli(account.paidFrom).atZone(java.time.ZoneId.systemDefault()).plusMonths(1)
                .toInstant().toEpochMilli();
        assertTrue(shown, shown.contains("Package Premium") && shown.contains("Renews on " + date(renews)));
        // Only the higher level is offered: VIP shown, Premium not, matching the table row for
        // mask 1.
        assertTrue(shown, shown.contains("VIP package") && !shown.contains("Premium package"));
        assertTrue(shown, shown.contains("Valid until " + date(watch.validTo)));
        activity.findViewById(R.id.fragment_my_packages_check_offer_bz).performClick();
        // The offer link opens WebActivity with the page URL taken from the string resource.
        assertEquals(activity.getString(R.string.check_offer_bz_page),
                next(activity, WebActivity.class).getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.URL"));
    }

    @Test
    public void orderingAnOperatorPackageNeedsTheEarlyAccessBoxThenReachesTheServer() {
        loggedIn(0);
        MyPackagesActivity activity = myPackages();
        // The operator options are hidden until See more is tapped; the label then reads "See
        // less".
        assertFalse(texts(activity).contains("Locate family"));
        android.widget.TextView seeMore = activity.findViewById(R.id.fragment_my_packages_see_more_text_view);
        seeMore.performClick();
        until("options shown", () -> texts(activity).contains("Locate family") && seeMore.getText().toString().equals("See less"));
        activity.findViewById(R.id.fragment_my_packages_item_order_button).performClick();
        CheckBox early = dialog().findViewById(R.id.dialog_operator_package_purchase_early_access_checkbox);
        View order = dialog().findViewById(R.id.dialog_operator_package_order_button);
        // Without the early-access box ticked, the order stops at a toast and nothing reaches the
        // server.
        order.performClick();
        assertEquals(activity.getString(R.string.fragment_my_packages_early_access_not_checked), ShadowToast.getTextOfLatestToast());
        assertTrue(server.account(MSISDN).orders.isEmpty());

        early.setChecked(true);
        order.performClick();
        until("the server's answer", () -> texts(dialog()).contains("was passed to the operator"));
        // Ticking the box sends exactly one order, and the mask stays 0, since passing an order to
        // the operator activates nothing.
        assertEquals(1, server.account(MSISDN).orders.size());
        assertEquals(0, server.account(MSISDN).mask);
    }

    @Test
    public void aDevicesPackageDetailsOfferTheActionsOfItsStateAndTheOperatorPayment() {
        Store.Tracker watch = loggedIn(0);
        watch.packageName = "Watch Basic";
        watch.paymentType = "ONETIME";
        watch.validTo = System.currentTimeMillis() + 40 * DAY;
        MyPackagesActivity activity = myPackages();
        activity.findViewById(R.id.fragment_my_packages_device_view_more_text_view).performClick();
        until("details shown", () -> texts(activity).contains("Package Watch Basic"));
        // Back from the details ends on the list
        activity.onBackPressed();
        // Back from the details returns to the list without finishing the activity.
        until("the list again", () -> !texts(activity).contains("Package Watch Basic"));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.fragment_my_packages_device_view_more_text_view).performClick();
        until("details shown", () -> texts(activity).contains("Package Watch Basic"));
        assertTrue(texts(activity).contains("Active") && texts(activity).contains("Valid until " + date(watch.validTo)));
        // A ONETIME package valid for 40 more days offers renewal.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_package_description_renew_button).getVisibility());
        View change = activity.findViewById(R.id.fragment_package_description_change_payment_method_text_view);
        // The change-payment link gets its listener only once the device's offer has loaded, so
        // the test waits for that before clicking.
        until("the offer for the device", change::hasOnClickListeners);
        change.performClick();
        // the device's offer is one operator-billed subscription: its order screen opens in place
        until("operator payment shown", () -> texts(activity).contains("Standard billed by the operator"));
        activity.findViewById(R.id.fragment_operator_package_order_button).performClick();
        // The operator order ends with a "not confirmed" dialog, and the mask is unchanged.
        dialogWith("The payment for Standard is not confirmed");
        assertEquals(0, server.account(MSISDN).mask);
    }

    @Test
    public void anExpiredDeviceOffersHelpAndAnInactiveOneItsActivation() {
        Store.Tracker watch = loggedIn(0);
        watch.packageName = "Watch Basic";
        // A CYCLE package that expired two days ago shows the expiry text and the ghost variant of
        // the change-payment button.
        watch.paymentType = "CYCLE";
        watch.validTo = System.currentTimeMillis() - 2 * DAY;
        MyPackagesActivity expired = myPackages();
        expired.findViewById(R.id.fragment_my_packages_device_view_more_text_view).performClick();
        until("details shown", () -> texts(expired).contains("Package Watch Basic"));
        assertTrue(texts(expired).contains(expired.getString(R.string.package_expired_info)));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.fragment_package_description_change_payment_method_ghost_button).getVisibility());
        expired.findViewById(R.id.fragment_package_description_help_button).performClick();
        assertEquals("tel:000000000", shadowOf(expired).getNextStartedActivity().getDataString());

        // Status 0 with no package makes the tracker inactive; a new screen is built so that its
        // first load picks this up.
        watch.status = 0;
        watch.packageName = null;
        MyPackagesActivity inactive = myPackages();
        inactive.findViewById(R.id.fragment_my_packages_device_view_more_text_view).performClick();
        until("details shown", () -> texts(inactive).contains("Inactive") && texts(inactive).contains("Activate"));
        inactive.findViewById(R.id.fragment_package_description_activate_button).performClick();
        // Activate leads to the one-time code entry.
        until("one-time code entry", () -> inactive.findViewById(R.id.fragment_add_smart_watch_one_time_code_next_button) != null);
    }

    @Test
    public void choosingASubscriptionEndsUnpaidOnEachPaymentPath() {
        loggedIn(0);
        SelectSubscriptionActivity select = Robolectric.buildActivity(SelectSubscriptionActivity.class, new Intent()).setup().get();
        until("plans listed", () -> texts(select).contains("Packages"));
        select.nextButton.performClick();
        // The first next moves from the plan list to the packages, with no purchase yet.
        until("packages listed", () -> texts(select).contains("Premium yearly"));
        // Google Play: the store is unavailable here, nothing is bought
        select.nextButton.performClick();
        // Under Robolectric the billing service is unreachable, so the store path ends with the
        // error toast.
        until("store unavailable", () -> select.getString(R.string.dialog_title_error_response_frame).equals(ShadowToast.getTextOfLatestToast()));
        // the operator: regulations first, then the server's answer
        pick(select.packageList, 2);
        // Row 2 is the operator package: the positive button with the regulations box unticked is
        // refused with a toast.
        select.nextButton.performClick();
        click(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(select.getString(R.string.activity_packageDetails_regulationsAgreement_popup_error), ShadowToast.getTextOfLatestToast());
        select.nextButton.performClick();
        ((CheckBox) dialog().findViewById(R.id.activity_package_details_dialog_check_box)).setChecked(true);
        click(android.content.DialogInterface.BUTTON_POSITIVE);
        until("the server's answer", () -> texts(dialog()).contains("is not confirmed"));
        assertEquals(0, server.account(MSISDN).mask);
        // The unconfirmed operator order must not return -46, the result the add-on test expects
        // once an order is passed.
        assertFalse(shadowOf(select).getResultCode() == -46);
        // SMS: the message is prepared in the SMS app, the user sends it
        pick(select.packageList, 3);
        // Row 3 pays by SMS: after accepting the terms the SMS app opens with the number and body
        // prepared, and the user sends it.
        select.nextButton.performClick();
        ((CheckBox) dialogWith("I accept the terms").findViewById(R.id.activity_package_details_dialog_check_box)).setChecked(true);
        press(dialogWith("I accept the terms"));
        Intent sms = started(select);
        assertTrue(sms.getDataString().contains("7100") && "PREMIUM".equals(sms.getStringExtra("sms_body")));
    }

    @Test
    public void aStorePurchaseIsSentOnlyForTheChosenPlanAndTheServersRefusalIsShown() throws Exception {
        loggedIn(0);
        SelectSubscriptionActivity select = Robolectric.buildActivity(SelectSubscriptionActivity.class, new Intent()).setup().get();
        until("plans listed", () -> texts(select).contains("Packages"));
        // the store's answer "paid", given here by the test alone
        BillingResult paid = BillingResult.newBuilder().setResponseCode(0).build();
        List<Purchase> bought = Collections.singletonList(new Purchase(
                "{\"productId\":\"premium_month\",\"purchaseToken\":\"token1\",\"orderId\":\"order1\"}", "signature"));
        String refused = "Płatność została pobrana";
        // A purchase arriving before any plan is chosen must be ignored: each dialog shown so far
        // is checked for the busy state or the refusal text.
        select.onPurchasesUpdated(paid, bought);
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no plan chosen yet", busy() || d.isShowing() && texts(d).contains(refused));
        }
        // Once a plan is chosen, the same purchase goes to the server, which refuses it; declining
        // the retry with button2 ends the screen.
        select.nextButton.performClick();
        select.onPurchasesUpdated(paid, bought);
        dialogWith(refused).findViewById(android.R.id.button2).performClick();
        until("declining the retry ends the screen", select::isFinishing);
        assertEquals(0, server.account(MSISDN).mask);
    }

    @Test
    public void anAddOnPackageIsListedDetailedAndOrderedBySmsOrFromTheOperator() {
        loggedIn(0);
        PackagesListActivity list = Robolectric.buildActivity(PackagesListActivity.class, new Intent()).setup().get();
        // The add-on list holds tokens but not subscription plans.
        until("add-ons listed", () -> texts(list).contains("10 localization tokens"));
        assertFalse(texts(list).contains("Premium for one month"));
        list.addonsLayout.getChildAt(0).performClick();
        PackageDetailsActivity details = next(list, PackageDetailsActivity.class);
        until("details loaded", () -> details.orderView.getVisibility() == View.VISIBLE);
        assertTrue(texts(details).contains("Ten localizations"));
        details.activateButton.performClick();
        // Activating without the regulations box is refused with a toast; both boxes are ticked
        // before the retry.
        assertEquals(details.getString(R.string.activity_packageDetails_regulationsAgreement_popup_error), ShadowToast.getTextOfLatestToast());
        details.regulationsCheckBox.setChecked(true);
        details.confirmCheckBox.setChecked(true);
        details.activateButton.performClick();
        Intent sms = started(details);
        // String.valueOf turns a missing body into "null", so the check fails instead of throwing.
        assertTrue(sms.getDataString(), sms.getDataString().contains("7100") && String.valueOf(sms.getStringExtra("sms_body")).equals("LOC10"));

        // the add-on the operator bills: the order reaches the operator, nothing starts unpaid
        list.addonsLayout.getChildAt(1).performClick();
        // The second add-on is billed by the operator; ordering it records PLAY_TOKENS as the only
        // order and sets result -46.
        PackageDetailsActivity billed = next(list, PackageDetailsActivity.class);
        until("details loaded", () -> billed.orderView.getVisibility() == View.VISIBLE);
        billed.regulationsCheckBox.setChecked(true);
        billed.confirmCheckBox.setChecked(true);
        billed.activateButton.performClick();
        dialogWith("Your order of Tokens was passed to the operator");
        assertEquals(Collections.singletonList("PLAY_TOKENS"), server.account(MSISDN).orders);
        assertEquals(-46, shadowOf(billed).getResultCode());
        assertEquals(0, server.account(MSISDN).mask);
    }

    @Test
    public void addingAPhoneOnTheFreeLevelGoesThroughTheOperatorPackageWithItsCode() {
        loggedIn(0);
        AddToServiceActivity add = Robolectric.buildActivity(AddToServiceActivity.class, new Intent()).setup().get();
        add.findViewById(R.id.activity_add_to_service_phone_add).performClick();
        // On mask 0 the phone slot is offered through OperatorPackageActivity rather than by
        // adding a phone directly.
        OperatorPackageActivity operator = next(add, OperatorPackageActivity.class);
        until("packages shown", () -> texts(operator).contains("Premium"));
        operator.findViewById(R.id.fragment_packages_order_button).performClick();
        // Ordering without the early-access box is refused with a toast.
        assertEquals(operator.getString(R.string.activity_operatorPackage_earlyAccessCheckbox_required_message), ShadowToast.getTextOfLatestToast());
        ((CheckBox) operator.findViewById(R.id.fragment_packages_early_access_check_box)).setChecked(true);
        operator.findViewById(R.id.fragment_packages_order_button).performClick();
        // The SMS retriever times out, so the code is entered by hand in the OTP dialog, using the
        // code the server last issued for the number.
        smsRetrieverTimesOut(operator);
        Dialog otp = dialogWith(operator.getString(R.string.fragment_packages_otpDialog_title));
        ((android.widget.EditText) otp.findViewById(R.id.dialog_otp_view)).setText(server.lastOneTimeCode(MSISDN));
        press(otp);
        smsRetrieverTimesOut(operator);
        press(dialogWith("was passed to the operator"));
        // After the operator order is passed, going back lets the add screen open the contacts
        // list for picking the phone.
        back(operator, add);
        next(add, ContactsListActivity.class);
        assertEquals(0, server.account(MSISDN).mask);
    }

    @Test
    public void aPhoneIsAddedDirectlyWhenThePackageAllowsItOrNothingHigherIsOffered() {
        // Mask 8, which the availability table maps to nothing above it.
        loggedIn(8);
        AddToServiceActivity add = Robolectric.buildActivity(AddToServiceActivity.class, new Intent()).setup().get();
        app.mypackages.AddToServiceFragment fragment = (app.mypackages.AddToServiceFragment) add.getSupportFragmentManager().getFragments().get(0);
        // selectedVariant turns 1 once the server has said another phone is allowed; the add
        // button then opens contacts directly.
        until("the server allows another phone", () -> fragment.selectedVariant == 1);
        add.findViewById(R.id.activity_add_to_service_phone_add).performClick();
        next(add, ContactsListActivity.class);
        // nothing ranks above VIP and the offer has no last-resort package
        OperatorPackageActivity operator = Robolectric.buildActivity(OperatorPackageActivity.class, new Intent()).setup().get();
        assertTrue(operator.isFinishing());
        assertEquals(-45, shadowOf(operator).getResultCode());
    }

    @Test
    public void theSubscriptionChosenAtRegistrationIsSentAndTheAccountStartsFree() {
        String code;
        synchronized (server.store) {
            // A registration code is issued under the store's lock and then checked through the
            // app's communicator. The intent below carries what the registration screens would
            // hand on.
            code = server.store.issueCode("600555444", "REGISTRATION");
        }
        Intent intent = new Intent()
                .putExtra("pl.fenlalia.gjd.IntentExtras.PIN_VERIFICATION_RESULT",
                        (java.io.Serializable) GJDApplication.communicator.fetchResponse(new app.net.request.PinVerifyRequest(code, "600555444")).payload)
                .putExtra("pl.fenlalia.gjd.IntentExtras.NAME", "Ewa").putExtra("pl.fenlalia.gjd.IntentExtras.EMAIL", "ewa@example.com")
                .putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", PASSWORD).putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", "600555444")
                .putExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY", "600555444");
        RegisterOrderActivity order = Robolectric.buildActivity(RegisterOrderActivity.class, intent).setup().get();
        // Registration starts on the Free plan; the switch link opens the plan grid.
        assertTrue(texts(order).contains("Free"));
        order.findViewById(R.id.activity_register_order_switch_subscription_text_view).performClick();
        RegisterOrangeSubscriptionsListActivity grid = next(order, RegisterOrangeSubscriptionsListActivity.class);
        assertTrue(texts(grid).contains("Premium yearly"));
        ViewGroup rows = grid.findViewById(R.id.activity_register_orange_subscriptions_list_container);
        // The select button of the third row (index 2); back hands the choice to the order screen,
        // which then shows Premium.
        rows.getChildAt(2).findViewById(R.id.activity_register_orange_subscriptions_list_item_select_button).performClick();
        back(grid, order);
        assertTrue(texts(order).contains("Premium"));
        order.findViewById(R.id.activity_register_order_button).performClick();
        // Ordering without the agreements is refused with a toast; both boxes are ticked before
        // the retry.
        assertEquals(order.getString(R.string.activity_registerOrangeOrder_noAgreements_message), ShadowToast.getTextOfLatestToast());
        order.regulationsCheckBox.setChecked(true);
        order.earlyAccessCheckBox.setChecked(true);
        order.findViewById(R.id.activity_register_order_button).performClick();
        until("registered", order::isFinishing);
        // Registration finishes with -10006 and a "needs payment" toast, and the new account's
        // mask is 0 even though Premium was chosen.
        assertEquals(-10006, shadowOf(order).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("needs payment"));
        assertEquals(0, server.account("600555444").mask);
    }

    @Test
    public void aPushOpensThePaymentsAndEachUpsellScreenItsScreen() {
        loggedIn(0);
        MainMapActivity host = Robolectric.buildActivity(MainMapActivity.class,
                new Intent().putExtra("payload", "{\"screen\":\"PAYMENTS\"}")).setup().get();
        // A PAYMENTS payload on the map's launch intent opens the packages list.
        next(host, PackagesListActivity.class);
        // Each row pairs an upsell screen with the activity it must start; null means it starts
        // none.
        Object[][] routes = {{UpsellScreen.ZONE_ADD, PlacesActivity.class}, {UpsellScreen.ZONE_LIST, null},
                {UpsellScreen.ZONE_NOTIFICATION, null}, {UpsellScreen.LOCALIZATION_HISTORY_MAP, HistoryActivity.class},
                {UpsellScreen.LOCALIZATION_HISTORY_LIST, HistoryActivity.class},
                {UpsellScreen.APP_CHILD_SEND, SendAppActivity.class}, {UpsellScreen.APP_PARENT_SEND, SendAppActivity.class},
                {UpsellScreen.PERSONAL_TRACKER_INFO, WebActivity.class}, {UpsellScreen.SEND_SMS, null},
                {UpsellScreen.CHILD_OR_PERSONAL_TRACKER_ADD, ContactsListActivity.class}, {UpsellScreen.CHILD_ADD, ContactsListActivity.class},
                {UpsellScreen.BLOG, WebActivity.class}, {UpsellScreen.SETTINGS_NOTIFICATIONS, NotificationSettingsActivity.class},
                {UpsellScreen.MY_ACCOUNT, AccountInfoActivity.class}, {UpsellScreen.HELP, HelpActivity.class},
                {UpsellScreen.HELP_QUESTIONS, WebActivity.class}, {UpsellScreen.PAYMENTS, PackagesListActivity.class},
                {UpsellScreen.NOTIFICATIONS_SOS, null}, {UpsellScreen.UPGRADE_LOCALIZATION, ChildActionActivity.class},
                {UpsellScreen.REQUEST_LOCALIZATION_AGREEMENT, ChildActionActivity.class}};
        for (Object[] route : routes) {
            // A new handler is made for each screen. getNextStartedActivity pops the queue, so
            // each row sees only its own start, and the failure message names the screen.
            new app.ui.upsell.UpsellScreenHandler(host, null).openUpsellScreen((UpsellScreen) route[0]);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(String.valueOf(route[0]), route[1] == null ? null : ((Class<?>) route[1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void theUpsellScreensOfAChildOpenNothingOnAnAccountWithoutChildren() {
        synchronized (server.store) {
            // An account with no children, created under the store's lock.
            server.store.addAccount(MSISDN, PASSWORD, "Anna");
        }
        signIn(MSISDN, PASSWORD);
        MainMapActivity host = Robolectric.buildActivity(MainMapActivity.class, new Intent()).setup().get();
        // the empty map asks for a child first
        next(host, AddChildActivity.class);
        // The empty map's request for a child is consumed by next beforehand, so the queue is
        // empty when these child-only screens are tried.
        for (UpsellScreen screen : new UpsellScreen[]{UpsellScreen.LOCALIZATION_HISTORY_MAP,
                UpsellScreen.LOCALIZATION_HISTORY_LIST, UpsellScreen.UPGRADE_LOCALIZATION}) {
            new app.ui.upsell.UpsellScreenHandler(host, null).openUpsellScreen(screen);
            Intent started = shadowOf(host).getNextStartedActivity();
            // Each of these screens starts nothing when there are no children.
            assertEquals(String.valueOf(screen), null, started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void theSmartWatchUpsellOpensTheSubscriptionChoice() throws Exception {
        loggedIn(0);
        // The schema is downloaded into the application first, because the intent below reads its
        // first info screen.
        app.dialog.PackageViewUtilsKt.downloadUpsellSchema(GJDApplication.instance);
        // The extras name the info screen, the calling class and the first GPS tracker, which the
        // upsell screen reads.
        Intent intent = new Intent().putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", GJDApplication.instance.upsellSchema.infoScreens.get(0))
                .putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", "AddDeviceActivity")
                .putExtra("pl.fenlalia.gjd.TRACKER", GJDApplication.instance.getGpsTrackers().get(0));
        RalneVioUpsellActivity upsell = Robolectric.buildActivity(RalneVioUpsellActivity.class, intent).setup().get();
        assertTrue(texts(upsell).contains("See packages"));
        upsell.findViewById(R.id.activity_add_smart_watch_upsell_action_button).performClick();
        SelectSubscriptionActivity select = next(upsell, SelectSubscriptionActivity.class);
        assertTrue(texts(select).contains("Packages"));
        // The action button opens SelectSubscriptionActivity and sets -10018 as the upsell
        // screen's result.
        assertEquals(-10018, shadowOf(upsell).getResultCode());
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------------

    @Test
    public void onlyPackagesRankedAboveTheAccountsHighestLevelAreOffered() {
        // Each row lists a mask, then the ids availablePackages keeps, in list order. For example,
        // mask 1 drops PREMIUM and keeps VIP and none, and mask 8 keeps only none. lastResort
        // appears in no row.
        String[][] kept = {{"0", "PREMIUM VIP none"}, {"1", "VIP none"}, {"4", "PREMIUM VIP none"}, {"8", "none"}};
        for (String[] c : kept) {
            // The mask goes into the app's data store before each call; it is the only input that
            // differs between rows.
            GJDApplication.instance.dataStore.subscription = new Subscriptions(Integer.parseInt(c[0]));
            StringBuilder names = new StringBuilder();
            for (Object p : MyPackagesFragment.availablePackages(new MyPackagesFragment(), Arrays.asList(
                    pack(Subscriptions.Subscription.PREMIUM, false), pack(Subscriptions.Subscription.VIP, false),
                    pack(null, false), pack(null, true)))) {
                // Joins the kept ids with single spaces and no leading space, the form of the
                // expected strings.
                names.append(names.length() > 0 ? " " : "").append(((Package) p).id);
            }
            assertEquals("mask " + c[0], c[1], names.toString());
        }
    }

    static Package pack(Subscriptions.Subscription level, boolean lastResortOnly) {
        Package p = new Package();
        // The id is the level's name, or lastResort or none for packages without a level, so the
        // expected strings can name each one.
        p.id = level != null ? level.name() : lastResortOnly ? "lastResort" : "none";
        p.level = level;
        p.lastResortOnly = lastResortOnly;
        return p;
    }

    @Test
    public void validityDatesTurnRedNearTheEndAndExpiredPackagesAskForRenewal() {
        loggedIn(0);
        MyPackagesActivity activity = myPackages();
        long now = System.currentTimeMillis();
        // The colour is resolved from the resources so it can be compared with the int text
        // colour.
        int red = ContextCompat.getColor(activity, R.color.red);
        // days from now, active: the text, red, help offered
        Object[][] subscriptions = {{40L, true, "Renews on ", false, false}, {-2L, true, "Renews on ", true, true},
                {40L, false, "Valid until ", false, false}};
        // Each row gives the day offset, active flag, expected prefix, whether the text is red and
        // whether help is shown. For example, -2 days and active gives "Renews on " in red with
        // help, while 40 days and inactive gives "Valid until " in the normal colour.
        for (Object[] c : subscriptions) {
            SubscriptionInfo s = new SubscriptionInfo();
            // The offset unboxes to long and is multiplied by DAY in long arithmetic.
            s.validTo = now + (Long) c[0] * DAY;
            s.active = (Boolean) c[1];
            MyPackagesFragment.SubscriptionsAdapter adapter = new MyPackagesFragment.SubscriptionsAdapter(activity,
                    Collections.singletonList(s), () -> { });
            // A new FrameLayout serves only as the parent to inflate against; view type 0 is the
            // single row type used here.
            MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder row =
                    (MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(row, 0);
            assertEquals(c[2] + date(s.validTo), row.validToView.getText().toString());
            assertEquals(c[0] + " " + c[1], c[3], row.validToView.getCurrentTextColor() == red);
            assertEquals(c[4], row.helpButton.getVisibility() == View.VISIBLE);
            // Where help is shown, it dials tel:000000000.
            if (row.helpButton.getVisibility() == View.VISIBLE) {
                row.helpButton.performClick();
                assertEquals("tel:000000000", shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
        // a device: payment type, expiry, no package, inactive
        Object[][] devices = {{40L, true, "CYCLE_TIME", "Renews on " + date(now + 40 * DAY)}, {40L, true, "EXPIRATION_TIME",
                "Valid until " + date(now + 40 * DAY)}, {-2L, true, "CYCLE_TIME", "Renew"}, {null, true, null, "No package"},
                {40L, false, null, "Inactive"}};
        // Device rows give the days, active flag, payment type and expected text: CYCLE_TIME
        // renews, EXPIRATION_TIME is valid until, expired reads Renew, no date reads No package,
        // inactive reads Inactive.
        for (Object[] c : devices) {
            Device d = new Device();
            // A null offset leaves validTo null for the no-package row; otherwise the conditional
            // boxes the computed time.
            d.validTo = c[0] == null ? null : now + (Long) c[0] * DAY;
            d.active = (Boolean) c[1];
            // valueOf maps the row's string to the enum constant.
            d.paymentType = c[2] == null ? null : Device.PaymentType.valueOf((String) c[2]);
            MyPackagesFragment.DevicesAdapter adapter = new MyPackagesFragment.DevicesAdapter(activity, Collections.singletonList(d), device -> { });
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(row, 0);
            assertEquals(c[3], ((MyPackagesFragment.DevicesAdapter.DeviceViewHolder) row).validToView.getText().toString());
        }
    }

    @Test
    public void aRowThatShowedAnExpiredPackageLooksHealthyForTheNextOne() {
        loggedIn(0);
        MyPackagesActivity activity = myPackages();
        long now = System.currentTimeMillis();
        int red = ContextCompat.getColor(activity, R.color.red);
        SubscriptionInfo expired = new SubscriptionInfo(), valid = new SubscriptionInfo();
        expired.validTo = now - 2 * DAY;
        valid.validTo = now + 40 * DAY;
        expired.active = valid.active = true;
        MyPackagesFragment.SubscriptionsAdapter subscriptions = new MyPackagesFragment.SubscriptionsAdapter(activity,
                Arrays.asList(expired, valid), () -> { });
        MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder row =
                (MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder) subscriptions.onCreateViewHolder(new FrameLayout(activity), 0);
        // One holder is bound first to the expired item and then to the valid one, as a
        // RecyclerView reuses rows; the second bind must clear the red text, help button and error
        // view.
        subscriptions.onBindViewHolder(row, 0);
        subscriptions.onBindViewHolder(row, 1);
        assertFalse(row.validToView.getCurrentTextColor() == red);
        assertFalse(row.helpButton.getVisibility() == View.VISIBLE || row.errorView.getVisibility() == View.VISIBLE);

        Device expiredDevice = new Device(), validDevice = new Device();
        expiredDevice.validTo = now - 2 * DAY;
        validDevice.validTo = now + 40 * DAY;
        expiredDevice.active = validDevice.active = true;
        expiredDevice.paymentType = validDevice.paymentType = Device.PaymentType.CYCLE_TIME;
        MyPackagesFragment.DevicesAdapter devices = new MyPackagesFragment.DevicesAdapter(activity,
                Arrays.asList(expiredDevice, validDevice), device -> { });
        MyPackagesFragment.DevicesAdapter.DeviceViewHolder device =
                (MyPackagesFragment.DevicesAdapter.DeviceViewHolder) devices.onCreateViewHolder(new FrameLayout(activity), 0);
        // The same reuse for a device row: after the valid item, the text is its renewal date, and
        // neither the text nor the more button stays red.
        devices.onBindViewHolder(device, 0);
        devices.onBindViewHolder(device, 1);
        assertEquals("Renews on " + date(validDevice.validTo), device.validToView.getText().toString());
        assertFalse(device.validToView.getCurrentTextColor() == red || device.moreButton.getCurrentTextColor() == red);
    }
}
