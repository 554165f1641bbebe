/*
 * Two-step purchase picker: first a list of subscription groups (plans), then the subscriptions
 * inside the chosen group, then a package dialog for the picked one. upsellInfo comes either from
 * an UPSELL_BUTTON intent extra resolved against the app-wide upsell schema, or from a
 * SetUserRequest response. loadPackageList shows the plan step or finishes with -45 when there is
 * no offer. nextButton is rewired between steps, to onPlanSelected on the plan step and
 * onPackageNext on the subscription step. Back from the subscription step returns to the plans.
 * One PackageAdapter class serves both steps and keeps a single selected id.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HolderTypes;
import app.network.ResultCallbackAdapter;
import app.net.request.SetUserRequest;
import app.model2.BaseBean;
import app.model2.LocationHolder;
import app.model.UpsellOffer;

import app.dialog.PackageViewUtilsKt;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.DeviceContext;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public class SelectSubscriptionActivity extends InAppPurchaseActivity {

    public RecyclerView packageList;
    public Button nextButton;
    public TextView trialText;
    public PackageAdapter packageAdapter;
    public PackageAdapter planAdapter;
    public View.OnClickListener nextClickListener;
    public UpsellOffer upsellInfo;
    /**
     * Holds the SKUs of the cycle-payment subscriptions in the chosen group.
     * activateGooglePayProduct forwards only purchases whose first SKU is in this list.
     */
    public List<String> subscriptionIds = Collections.emptyList();
    public List<String> inAppIds = Collections.emptyList();

    /**
     * Returns 0 (no image) when the current operator matches none of the four handled ones.
     */
    public static int getOperatorLogo() {
        // equals is called on the constant, so a null current operator simply falls through to 0.
        if (OperatorEnum.ORANGE.equals(GJDApplication.instance.getCurrentOperator())) {
            return R.drawable.ic_logo_orange;
        } else if (OperatorEnum.T_MOBILE.equals(GJDApplication.instance.getCurrentOperator())) {
            return R.drawable.ic_logo_tmobile;
        } else if (OperatorEnum.PLAY.equals(GJDApplication.instance.getCurrentOperator())) {
            return R.drawable.ic_logo_play;
        } else if (OperatorEnum.PLUS.equals(GJDApplication.instance.getCurrentOperator())) {
            return R.drawable.ic_logo_plus;
        }
        return 0;
    }

    public final void loadPackageList() {
        if (upsellInfo != null) {
            // A null defaultGroupId makes the adapter preselect the first group.
            planAdapter = new PackageAdapter(upsellInfo.subscriptionGroups, upsellInfo.defaultGroupId);
            showPackageAdapter();
        } else {
            // -45 tells the caller no offer was available: no upsell button was passed and the
            // server returned no subscriptions.
            setResult(-45);
            finish();
        }
    }

    /**
     * Returns to the plan step: it restores the title, the plan adapter, the onPlanSelected click
     * handler and the offer's description text.
     */
    public final void showPackageAdapter() {
        setTitle(R.string.activityNames_selectSubscription_step2);
        packageList.setAdapter(planAdapter);
        nextButton.setOnClickListener(nextClickListener);
        trialText.setText(upsellInfo.description);
        // SKUs are cleared so that activateGooglePayProduct ignores purchases while no group is
        // chosen.
        subscriptionIds = Collections.emptyList();
    }

    public void onPackageNext(View view) {
        // This uses the subscription currently selected in the subscription-step adapter; the
        // payment package is built from its SKU, payment type, SMS command and activation type.
        UpsellSchema.UpsellSubscription item = upsellInfo.findSubscription(packageAdapter.selectedId);
        PaymentPackage paymentPackage = new PaymentPackage(null, item.sku, item.paymentType, item.smsCmd,
                item.la, item.activationType);

        showPackageDialog(paymentPackage, item.getTextAfter());
    }

    public void onPlanSelected(View view) {
        List<UpsellSchema.UpsellItem> items = new ArrayList<>();
        long id = planAdapter.selectedId;
        UpsellSchema.SubscriptionGroup subscriptionGroup = UpsellSchema.findById(upsellInfo.subscriptionGroups, id);
        subscriptionIds = new ArrayList<>();
        inAppIds = new ArrayList<>();

        for (long subscriptionId : subscriptionGroup.subscriptions) {
            UpsellSchema.UpsellSubscription subscription = UpsellSchema.findById(upsellInfo.subscriptions, subscriptionId);
            // CYCLE payments are queried as "subs" and all other payment types as "inapp"; numeric
            // SKUs are turned into strings for the query.
            if (subscription.paymentType.equals(PaymentPackage.Type.CYCLE)) {
                subscriptionIds.add(String.valueOf(subscription.sku));
            } else {
                inAppIds.add(String.valueOf(subscription.sku));
            }
            items.add(subscription);
        }

        querySkuDetailsWhenReady(subscriptionIds, "subs", null);
        querySkuDetailsWhenReady(inAppIds, "inapp", null);
        setTitle(R.string.activityNames_selectSubscription_step3);

        packageAdapter = new PackageAdapter(items, subscriptionGroup.defaultSelectedSubscriptionId);
        nextButton.setOnClickListener(this::onPackageNext);
        // With a single subscription, the click fires onPackageNext at once and the list is never
        // swapped, so the plan adapter stays on screen and Back leaves the activity.
        if (items.size() == 1) {
            nextButton.callOnClick();
        } else {
            packageList.setAdapter(packageAdapter);
        }
    }

    @Override
    public void activateGooglePayProduct(Purchase purchaseInfo) {
        // Only the purchase's first SKU is checked; in-app SKUs are never in subscriptionIds, so
        // their activation is not forwarded here.
        String productId = purchaseInfo.getSkus().get(0);
        if (subscriptionIds.contains(productId)) {
            super.activateGooglePayProduct(purchaseInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // Any adapter other than the plan adapter means the subscription step is showing, so Back
        // goes one step back instead of closing.
        if (packageList != null && packageList.getAdapter() != null && !packageList.getAdapter().equals(planAdapter)) {
            showPackageAdapter();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        skipOnPause = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_package);

        packageList = findViewById(R.id.activity_select_package_recycler_view);
        nextButton = findViewById(R.id.activity_select_package_next_button);
        trialText = findViewById(R.id.activity_select_package_trial_text_view);
        nextClickListener = this::onPlanSelected;

        UpsellSchema.UpsellButton upsellButton = (UpsellSchema.UpsellButton) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.UPSELL_BUTTON");
        if (upsellButton != null) {
            ArrayList<UpsellSchema.SubscriptionGroup> subscriptionGroups = new ArrayList<>(upsellButton.subscriptionsGroups.size());
            // Each group id from the button is looked up in the global schema, and the button's
            // order is kept.
            for (long groupId : upsellButton.subscriptionsGroups) {
                subscriptionGroups.add(UpsellSchema.findById(GJDApplication.instance.upsellSchema.subscriptionGroups, groupId));
            }
            // The button's HTML description and trial text are converted to styled text here,
            // once, for the offer.
            upsellInfo = new UpsellOffer(GJDApplication.instance.upsellSchema.subscriptions, subscriptionGroups, upsellButton.defaultSelectedGroupId,
                    PackageViewUtilsKt.htmlToSpanned(upsellButton.description), PackageViewUtilsKt.htmlToSpanned(upsellButton.trialText));
            loadPackageList();
        } else {
            sendRequest(new SetUserRequest(DeviceContext.MEMBER), new ResultCallbackAdapter() {

                @Override
                public void onResult(BaseBean response) {
                    LocationHolder upsellResponse = (LocationHolder) response;
                    // An offer with no subscriptions leaves upsellInfo null, so loadPackageList
                    // then finishes with -45.
                    if (!upsellResponse.location.subscriptions.isEmpty()) {
                        upsellInfo = upsellResponse.location;
                    }
                    SelectSubscriptionActivity.this.loadPackageList();
                }
            }, true);
        }
    }

    /**
     * Backs both steps. items are groups on the plan step and subscriptions on the subscription
     * step, and selectedId is the id of the one checked row.
     */
    public class PackageAdapter extends HolderTypes.BaseAdapter {

        public List<? extends UpsellSchema.UpsellItem> items;
        public Long selectedId;

        public PackageAdapter(List<? extends UpsellSchema.UpsellItem> items, @Nullable Long selectedId) {
            this.items = items;
            // With no explicit default the first item is selected, e.g. items with ids 7 and 9
            // give 7; an empty list leaves no selection.
            if (selectedId == null) {
                selectedId = items.isEmpty() ? null : items.get(0).id;
            }
            this.selectedId = selectedId;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_package_item, parent, false);
            return new PackageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
            PackageViewHolder holder = (PackageViewHolder) viewHolder;
            UpsellSchema.UpsellItem item = items.get(adapterPosition);
            holder.titleText.setText(PackageViewUtilsKt.htmlToSpanned(item.title));
            if (TextUtils.isEmpty(PackageViewUtilsKt.htmlToSpanned(item.favText))) {
                holder.favText.setVisibility(View.GONE);
            } else {
                holder.favText.setVisibility(View.VISIBLE);
                holder.favText.setText(PackageViewUtilsKt.htmlToSpanned(item.favText));
            }
            holder.priceText.setText(PackageViewUtilsKt.htmlToSpanned(item.description));
            // The old listener is detached before setChecked, so binding a recycled row does not
            // fire onItemChecked and trigger another full refresh.
            holder.radioButton.setOnCheckedChangeListener(null);
            // Only the selected row is checked, and it drives the activity's shared trialText: its
            // own trial text if non-empty, otherwise the offer description.
            if (selectedId != null && item.id == selectedId) {
                holder.radioButton.setChecked(true);
                Spanned spannedString = null;
                if (!TextUtils.isEmpty(item.trialText)) {
                    spannedString = PackageViewUtilsKt.htmlToSpanned(item.trialText);
                }
                if (spannedString != null) {
                    trialText.setText(spannedString);
                } else {
                    trialText.setText(upsellInfo.description);
                }
            } else {
                holder.radioButton.setChecked(false);
            }
            // Tapping anywhere on the row toggles the radio button, which reaches onItemChecked
            // through the listener set below.
            holder.itemView.setOnClickListener(v -> {
                holder.radioButton.setChecked(!holder.radioButton.isChecked());
            });
            holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(item, buttonView, isChecked));

            // Subscriptions activated by Google show the Google Pay logo and others show the
            // operator logo; plan rows have no image.
            if (item instanceof UpsellSchema.UpsellSubscription) {
                UpsellSchema.UpsellSubscription subscriptionItem = (UpsellSchema.UpsellSubscription) item;
                if (subscriptionItem.activationType.equals(PaymentPackage.ActivationType.ACTIVATION_BY_GOOGLE)) {
                    holder.typeImage.setImageResource(R.drawable.ic_logo_gpay);
                } else {
                    holder.typeImage.setImageResource(getOperatorLogo());
                }
            } else {
                holder.typeImage.setVisibility(View.GONE);
            }
        }

        /**
         * Every change, including unchecking, selects this item and rebinds all rows. Tapping the
         * selected row therefore leaves it selected, and the previous row is unchecked.
         */
        public void onItemChecked(UpsellSchema.UpsellItem item, CompoundButton buttonView, boolean isChecked) {
            selectedId = item.id;
            notifyDataSetChanged();
        }

        public class PackageViewHolder extends HolderTypes.BaseViewHolder {

            public View itemView;
            public TextView priceText;
            public TextView titleText;
            public RadioButton radioButton;
            public TextView favText;
            public ImageView typeImage;

            public PackageViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.titleText = itemView.findViewById(R.id.activity_select_package_item_title_text_view);
                this.favText = itemView.findViewById(R.id.activity_select_package_item_fav_text);
                this.priceText = itemView.findViewById(R.id.activity_select_package_item_price_text_view);
                this.radioButton = itemView.findViewById(R.id.activity_select_package_item_radio_button);
                this.typeImage = itemView.findViewById(R.id.activity_select_package_item_type_image_view);
            }
        }
    }
}
