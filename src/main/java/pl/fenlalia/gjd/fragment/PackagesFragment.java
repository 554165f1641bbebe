/*
 * Shows purchasable packages in a snapping horizontal pager and sends an activation request for
 * the package the user has snapped to. onViewCreated loads the offer, using stored config first
 * and operator-specific JSON from resources otherwise. It filters the offer against the user's
 * highest subscription, then either binds PackageAdapter or finishes the activity with result -45.
 * The order button calls requestOrder, which starts an SMS code listener and submits only when
 * that listener reports an error or a timeout. An SMS activation without a code opens an OTP
 * dialog whose OK re-enters requestOrder through orderPackage; otpView and dialog are shared
 * between those rounds.
 */
package pl.fenlalia.gjd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.OtpView;

import app.analytics.AnalyticsHelper;
import app.model.PackageOffer;
import app.mypackages.BaseServerFragment;
import app.network.ResultCallbackAdapter;
import app.net.request.PackageActivationRequest;
import app.model2.BaseBean;
import app.model2.TextHolder;
import app.contacts.RemoteConfigActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.activities.UtilsActivity;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.utils.MetalRecyclerViewPager;
import pl.fenlalia.gjd_zwd.R;

public class PackagesFragment extends BaseServerFragment {

    /**
     * Its snap helper decides which package onOrderButtonClick orders.
     */
    public MetalRecyclerViewPager packagesRecyclerView;

    /**
     * Stays null until onViewCreated binds a non-empty list; onOrderButtonClick reads its packages
     * directly.
     */
    public PackageAdapter adapter;

    /**
     * Must be ticked before requestOrder does anything. It is hidden when only lastResortOnly
     * packages are offered, and that switches the order button to the contact path.
     */
    public CheckBox earlyAccessCheckBox;

    /**
     * The whole offer as loaded; kept so that the contact link stays available to
     * onOrderButtonClick.
     */
    public PackageOffer packageList;
    public Dialog dialog;
    /**
     * Set only when the OTP dialog is built; the SMS listener writes a received code into it, and
     * the dialog's OK reads the typed value from it.
     */
    public OtpView otpView;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_packages;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        packagesRecyclerView = view.findViewById(R.id.fragment_packages_recycler_view);
        earlyAccessCheckBox = view.findViewById(R.id.fragment_packages_early_access_check_box);
        Button orderButton = view.findViewById(R.id.fragment_packages_order_button);
        TextView paymentObligationSubtextView = view.findViewById(R.id.fragment_packages_payment_obligation_text_view);

        AnalyticsHelper.logEvent("PackagesFragment", "packages_list", "viewed");

        // Makes links inside the checkbox text clickable instead of only toggling the box.
        earlyAccessCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // 1. try to load the stored package list
        packageList = activity.loadConfig("subscriptionsList_json", PackageOffer.class);
        // The bundled JSON is used only when nothing is stored under subscriptionsList_json.
        if (packageList == null) {
            // 2. JSON with list of packages from string resources, chosen by the position of the current operator in OperatorEnum
            CharSequence jsonString;
            // Example: ordinals 3 and 4 both pick the orange list, while ordinal 0 or any ordinal
            // above 4 falls to the default play list.
            switch (OperatorEnum.getCurrentOperator(getContext()).ordinal()) {
                case 1:
                    jsonString = getText(R.string.frament_packages_list_json_plus);
                    break;
                case 2:
                    jsonString = getText(R.string.frament_packages_list_json_tmobile);
                    break;
                case 3:
                case 4:
                    jsonString = getText(R.string.frament_packages_list_json_orange);
                    break;
                default:
                    jsonString = getText(R.string.frament_packages_list_json_play);
            }
            // Gson returns null for an empty string, and the next check treats that like an empty
            // list.
            packageList = activity.gson.fromJson(jsonString.toString(), PackageOffer.class);
        }
        if (packageList == null || packageList.subscriptions.isEmpty()) { // list can't be null or empty
            // The host activity is closed with result -45 when there is nothing to show; execution
            // still continues to the listener setup at the end.
            getActivity().setResult(-45);
            getActivity().finish();

        } else {

            if (!TextUtils.isEmpty(packageList.header) && getActivity() != null) {
                getActivity().setTitle(packageList.header);
            }
            // Each offer text replaces the layout's default only when it is non-empty, so a
            // partial offer keeps the built-in labels.
            RemoteConfigActivity.setTextIfNotEmpty(orderButton, packageList.orderButtonText);
            RemoteConfigActivity.setTextIfNotEmpty(earlyAccessCheckBox, packageList.earlyAccessText);
            RemoteConfigActivity.setTextIfNotEmpty(paymentObligationSubtextView, packageList.paymentObligationSubtext);

            List<pl.fenlalia.gjd.beans.Package> offeredSubscriptions = new ArrayList<>();
            // The rank of the user's highest subscription is its index in
            // Subscriptions.allSubscriptions, and it is compared below.
            Subscriptions.Subscription currentSubscription = GJDApplication.instance2.dataStore.subscription.getHighestSubscription();
            for (pl.fenlalia.gjd.beans.Package subscription : packageList.subscriptions) { // filter subscriptions with higher level than current or without level
                // Kept: level-less packages that are not lastResortOnly, and packages whose level
                // sits later in allSubscriptions. Example: with [A, B, C] and current B, C is kept
                // and A and B are dropped. If the current subscription is absent, indexOf gives -1
                // and every listed level outranks it. A level that is not listed also gives -1 and
                // is always dropped.
                if ((subscription.level == null && !subscription.lastResortOnly) || Subscriptions.allSubscriptions.indexOf(subscription.level) > Subscriptions.allSubscriptions.indexOf(currentSubscription)) {
                    offeredSubscriptions.add(subscription);
                }
            }
            // When nothing outranks the user, only lastResortOnly packages are offered. Hiding the
            // checkbox turns the screen into a contact form, so onOrderButtonClick opens the
            // contact link instead of ordering.
            if (offeredSubscriptions.isEmpty()) {
                offeredSubscriptions = new ArrayList<>();
                for (pl.fenlalia.gjd.beans.Package subscription : packageList.subscriptions) { // select subscription marked as lastResortOnly
                    if (subscription.lastResortOnly) {
                        offeredSubscriptions.add(subscription);
                    }
                }
                if (!offeredSubscriptions.isEmpty()) {
                    earlyAccessCheckBox.setVisibility(View.GONE);
                    RemoteConfigActivity.setTextIfNotEmpty(orderButton, packageList.contactButtonText);
                    RemoteConfigActivity.setTextIfNotEmpty(paymentObligationSubtextView, packageList.contactButtonSubtext);
                } else {
                    // Null means even the fallback is empty, so the activity is closed below with
                    // the same -45 result.
                    offeredSubscriptions = null;
                }
            }

            if (offeredSubscriptions != null) {
                adapter = new PackageAdapter(getActivity().getResources().getDisplayMetrics(), offeredSubscriptions);
                packagesRecyclerView.setAdapter(adapter);
                // Only the first isDefault package is used, because of the break. Its scroll is
                // posted 300 ms after setAdapter rather than run during onViewCreated.
                for (int i = 0; i < adapter.packages.size(); i++) {
                    if (adapter.packages.get(i).isDefault) {
                        final int pos_final = i;
                        packagesRecyclerView.postDelayed(() -> packagesRecyclerView.smoothScrollToPosition(pos_final), 300);
                        break;
                    }
                }

            } else {
                getActivity().setResult(-45);
                getActivity().finish();
            }
        }


        // The listener is attached on every path, including the ones that have just called finish.
        orderButton.setOnClickListener(this::onOrderButtonClick);
    }

    /**
     * Used for the first order, with otp null, and for the OTP round, with the code the user
     * typed. If the checkbox is unticked it only shows a toast. Otherwise it starts the SMS code
     * listener and defers the request to submitRequest.
     */
    public final void requestOrder(pl.fenlalia.gjd.beans.Package pckg, String otp) {
        if (this.earlyAccessCheckBox.isChecked()) {
            ((UtilsActivity) getActivity()).listenForSmsCode(new UtilsActivity.SmsCodeReceiver.Callback() {
                @Override
                public void onError() {
                    submitRequest();
                }

                @Override
                public void onTimeout() {
                    submitRequest();
                }

                @Override
                public void onCodeReceived(String code) {
                    // A received code only fills the OTP field while the dialog exists; it neither
                    // submits nor dismisses it, so the user still presses OK.
                    if (otpView != null) {
                        otpView.setText(code);
                    }
                }

                // Called from both onError and onTimeout. It builds the request from the package
                // id, the activation type and the otp captured by requestOrder.
                public final void submitRequest() {
                    BaseServerFragment fragment = PackagesFragment.this;
                    PackageActivationRequest activationRequest = new PackageActivationRequest(null,
                            pckg.id, pckg.activationType, otp);
                    fragment.serverActivity.sendRequest(activationRequest, new ResultCallbackAdapter() {
                        @Override
                        public void onSuccess(BaseBean bean) {
                            // The success bean is cast to TextHolder, whose HTML text becomes the
                            // final confirmation message.
                            TextHolder textHolder = (TextHolder) bean;

                            // An SMS package with no OTP yet is a first round, so the screen asks
                            // for the code instead of finishing. Example: the first click sends
                            // null, the dialog opens, and OK runs requestOrder again with the
                            // typed code, which on success reaches the else branch. An empty entry
                            // reopens the dialog.
                            if (pl.fenlalia.gjd.beans.Package.ActivationType.SMS.equals(pckg.activationType) && TextUtils.isEmpty(otp)) {
                                View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp, null);
                                otpView = customView.findViewById(R.id.dialog_otp_view);
                                dialog = PackageViewUtilsKt.showCustomDialog(getActivity(),
                                        getString(R.string.fragment_packages_otpDialog_title), customView,
                                        getString(R.string.ok), getString(R.string.cancel),
                                        (dialogInterface, which) -> {
                                            // Only the positive button continues; any other button
                                            // does nothing here, which leaves the package list on
                                            // screen.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                orderPackage(PackagesFragment.this, pckg, otpView.getText().toString());

                                            }
                                        });
                                // Touches outside the dialog do not dismiss it.
                                dialog.setCanceledOnTouchOutside(false);
                            } else {
                                // Records whether the ordered package was the preselected default
                                // or one the user scrolled to.
                                AnalyticsHelper.logEvent("PackagesFragment", "packages_list", pckg.isDefault ?
                                        "default" : "changed");
                                PackageViewUtilsKt.showDialogWithListener(getActivity(), null,
                                        PackageViewUtilsKt.htmlToSpanned(textHolder.text),
                                        true, true, getString(R.string.ok), (dialogInterface, which) -> {
                                            // RESULT_OK is set only after the user acknowledges
                                            // the success message.
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        });
                            }
                        }

                        @Override
                        public boolean onErrorCode(int errorCode, String[] params) {
                            PackageViewUtilsKt.showDialogWithListener(getActivity(), null,
                                    PackageViewUtilsKt.htmlToSpanned(getString(R.string.fragment_operator_payment_error_info)),
                                    true, true, getString(R.string.ok), (dialogInterface, which) -> {
                                        getActivity().setResult(Activity.RESULT_CANCELED);
                                        getActivity().finish();
                                    });
                            return true;
                        }
                    },true);

                }
            });
        } else {
            // Ordering is blocked until the checkbox is ticked.
            Toast.makeText(getContext(), getString(R.string.activity_operatorPackage_earlyAccessCheckbox_required_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * sending order/contact
     *
     * @param view orderButton
     */
    public void onOrderButtonClick(View view) {

        // The checkbox's visibility selects the mode: visible means ordering, and hidden means the
        // lastResortOnly contact mode set in onViewCreated.
        if (earlyAccessCheckBox.getVisibility() == View.VISIBLE) {
            // The package ordered is the item the snap helper currently centres, mapped to an
            // index in adapter.packages through its layout position.
            View snappedView = packagesRecyclerView.getSnapHelper().findSnapView(packagesRecyclerView.getLayoutManager());
            int pos = packagesRecyclerView.getLayoutManager().getPosition(snappedView);
            pl.fenlalia.gjd.beans.Package pckg = adapter.packages.get(pos);

            requestOrder(pckg, null);
        } else if (packageList != null) {
            //Open web page with contact form (packageList.contactButtonLink)
            if(!TextUtils.isEmpty(packageList.contactButtonLink))
                startActivity(WebActivity.newIntent(getContext(), packageList.contactButtonLink));
        }
    }

    /**
     * A pager adapter of package cards. MetalAdapter receives the display metrics for item
     * spacing, and the fragment reads packages directly to map a snapped position back to a
     * package.
     */
    public static class PackageAdapter extends MetalRecyclerViewPager.MetalAdapter<PackageAdapter.PackageViewHolder> {

        public List<pl.fenlalia.gjd.beans.Package> packages;

        public PackageAdapter(@NonNull DisplayMetrics displayMetrics, List<pl.fenlalia.gjd.beans.Package> options) {
            super(displayMetrics);

            this.packages = options;
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @NonNull
        @Override
        public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_packages_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
            // Spacing is applied on every bind, because a recycled holder may previously have
            // shown another position.
            super.applyItemSpacing(holder, position);

            pl.fenlalia.gjd.beans.Package pckg = packages.get(position);
            holder.nameView.setText(PackageViewUtilsKt.htmlToSpanned(pckg.name));
            holder.descriptionView.setText(PackageViewUtilsKt.htmlToSpanned(pckg.description));
            holder.moreInfoView.setText(PackageViewUtilsKt.htmlToSpanned(pckg.moreInfo));
            // A new FeaturesAdapter on each bind shows that package's own option list inside its
            // card.
            holder.optionsRecyclerView.setAdapter(new FeaturesAdapter(pckg.options));
        }

        public static class PackageViewHolder extends MetalRecyclerViewPager.MetalViewHolder {

            public TextView nameView;
            public TextView descriptionView;
            public TextView moreInfoView;
            public RecyclerView optionsRecyclerView;

            public PackageViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.fragment_operator_package_name_text_view);
                descriptionView = itemView.findViewById(R.id.fragment_operator_package_description_text_view);
                moreInfoView = itemView.findViewById(R.id.fragment_operator_package_more_info_text_view);
                optionsRecyclerView = itemView.findViewById(R.id.fragment_operator_package_options_recycler_view);
            }
        }

    }

    /**
     * Lists a package's option lines, each with HTML text and an icon that FeatureIcon picks from
     * the option's icon name.
     */
    public static class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeaturesViewHolder> {

        public List<pl.fenlalia.gjd.beans.Package.PackageOption> features;

        public FeaturesAdapter(List<pl.fenlalia.gjd.beans.Package.PackageOption> features) {
            this.features = features;
        }

        @NonNull
        @Override
        public FeaturesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FeaturesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_operator_package_option_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FeaturesViewHolder holder, int position) {
            pl.fenlalia.gjd.beans.Package.PackageOption option = features.get(position);
            holder.text.setText(PackageViewUtilsKt.htmlToSpanned(option.text));
            holder.icon.setImageResource(FeaturesAdapter.FeatureIcon.getByName(option.icon).getIconResId());
        }

        @Override
        public int getItemCount() {
            return features.size();
        }

        public static class FeaturesViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView text;

            public FeaturesViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.activity_operator_package_option_item_image_view);
                text = itemView.findViewById(R.id.activity_operator_package_option_item_text_view);
            }
        }

        /**
         * Maps option icon names to drawables by matching upper-cased names against constant
         * names.
         */
        public enum FeatureIcon {
            PEOPLE(R.drawable.ic_option_package_localize_people),
            TARGETING(R.drawable.ic_option_package_targeting),
            LOCATION(R.drawable.ic_option_package_location),
            ZONE(R.drawable.ic_option_package_zone),
            HISTORY(R.drawable.ic_option_package_history),
            SOS(R.drawable.ic_option_package_sos),
            FREEACCESS(R.drawable.ic_free_access),
            GSM(R.drawable.ic_gsm_feature),
            GPS(R.drawable.ic_gps_feature),
            SMS(R.drawable.ic_sms_feature),;

            @DrawableRes
            public int mIconResId;

            FeatureIcon(int iconResId) {
                mIconResId = iconResId;
            }

            @NonNull
            public static FeatureIcon getByName(final String name) {
                // Upper-casing makes "gps" and "GPS" both resolve to GPS. An unknown name, or a
                // null name that throws in toUpperCase, falls back to TARGETING, so binding never
                // fails on an icon.
                try {
                    return FeatureIcon.valueOf(name.toUpperCase());
                } catch (final Exception e) {
                    return TARGETING;
                }
            }

            public int getIconResId() {
                return mIconResId;
            }

        }

    }

    /**
     * A static bridge used by the OTP dialog's OK handler to run requestOrder again on the
     * fragment with the typed code.
     */
    public static void orderPackage(PackagesFragment packagesFragment, pl.fenlalia.gjd.beans.Package pckg, String otp){
        packagesFragment.requestOrder(pckg, otp);
    }
}
