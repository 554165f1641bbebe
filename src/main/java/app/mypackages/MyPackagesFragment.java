/*
 * Shows three lists on one screen: the user's subscriptions, the packages they can still order,
 * and their tracked devices. Nothing is filled in until onViewCreated's profile request succeeds.
 * Its callback parses the package offer from remote config, or from a bundled resource chosen by
 * operator when remote config yields nothing, filters it through availablePackages, and attaches
 * one adapter to each RecyclerView. The adapters hold the fragment as their listener, so order,
 * completion and device clicks come back to onFlagChanged, onComplete and onDeviceSelected. Every
 * view lookup goes through _$_findCachedViewById, whose cache onDestroyView clears.
 */
package app.mypackages;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.analytics.ImageCache;
import app.listener.CompletionListener;
import app.listener.DeviceListener;
import app.listener.FlagChangeListener;
import app.model.PackageOffer;
import app.model.UserData;
import app.subscription.model.SubscriptionInfo;
import app.network.ResultCallbackAdapter;
import app.net.request.GetProfileRequest;
import app.net.request.PackageActivationRequest;
import app.model2.BaseBean;
import app.model2.DeviceSubscriptions;
import app.contacts.RemoteConfigActivity;
import kotlin.jvm.internal.Intrinsics;
import unnamed.AvailablePackageClickListener;
import unnamed.OfferPageClickListener;
import unnamed.DialClickListener;
import app.dialog.PackageViewUtilsKt;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.OperatorPackageActivity;
import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;
import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Subscriptions;
import pl.fenlalia.gjd.beans.packages.Device;
import pl.fenlalia.gjd.fragment.PackagesFragment;
import pl.fenlalia.gjd_zwd.R;

/**
 * Implements the three listener interfaces so that it can be passed straight to each adapter as
 * its callback. The three adapter fields stay null until the profile response arrives, and only
 * the callback code assigns them.
 */
public final class MyPackagesFragment extends BaseServerFragment implements FlagChangeListener, DeviceListener, CompletionListener {
    public SubscriptionsAdapter myPackagesAdapter;
    public AvailablePackagesAdapter availablePackagesAdapter;
    public DevicesAdapter devicesAdapter;
    /**
     * Map from a view id to the view that id resolved to, created lazily by _$_findCachedViewById.
     * It must be cleared whenever the view hierarchy is destroyed, or it would keep handing out
     * views from the old hierarchy.
     */
    public HashMap viewCache;

    /**
     * Makes one row per SubscriptionInfo. It keeps the list reference it was given and does not
     * copy it, so changes made to that list later show up only after a notify call.
     */
    public static final class SubscriptionsAdapter extends RecyclerView.Adapter {
        public final Context context;
        public final List<SubscriptionInfo> subscriptions;
        public final CompletionListener listener;

        public SubscriptionsAdapter(Context context, List<? extends SubscriptionInfo> subscriptions, CompletionListener listener) {
            this.context = context;
            // This is an unchecked cast from the wildcard type. The adapter only reads elements
            // out of the list, so reading each one as SubscriptionInfo holds.
            this.subscriptions = (List<SubscriptionInfo>) subscriptions;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return this.subscriptions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int viewType) {
            // Rejects a null parent. checkNotNullParameter throws with the parameter name, and the
            // throw null after it exists only so the compiler sees the branch end.
            if (pParent == null) {
                Intrinsics.checkNotNullParameter(pParent, "pParent");
                throw null;
            }
            // Inflates with attachToRoot set to false because RecyclerView attaches the row
            // itself. Attaching it here as well would add the view to the parent a second time.
            View itemView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.fragment_my_packages_package_view, pParent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(pPar…age_view, pParent, false)");
            return new SubscriptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder viewHolder;
            SubscriptionInfo subscription;
            // Holders are recycled across positions. For that reason every visual property changed
            // below is first reset to the defaults the holder captured at construction.
            viewHolder = (MyPackagesFragment.SubscriptionsAdapter.SubscriptionViewHolder)holder;
            if (viewHolder == null) {
                Intrinsics.checkNotNullParameter(viewHolder, "pMyPackagesViewHolder");
                throw null;
            }
            subscription = this.subscriptions.get(position);
            // Builds a new formatter on each bind, using the day.month.year pattern and the device
            // locale. Both validity templates share this formatter.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            final Calendar expirationTime = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(expirationTime, "expirationTime");
            Long subscriptionValidTo = subscription.validTo;
            // A null validTo makes this check throw before the unboxing on the next line. A
            // subscription with no end time therefore cannot be bound.
            Intrinsics.checkExpressionValueIsNotNull(subscriptionValidTo, "subscription.validTo");
            expirationTime.setTimeInMillis(subscriptionValidTo.longValue());
            final Calendar now = Calendar.getInstance();
            String subscriptionName = subscription.subscriptionName;
            // A null or zero-length name shows the generic empty-package label. Any other name is
            // inserted into the package-name template.
            boolean isNameEmpty = subscriptionName == null || subscriptionName.length() == 0;
            if (isNameEmpty) {
                TextView nameView = viewHolder.nameView;
                Context context = this.context;
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                nameView.setText(context.getString(R.string.package_empty_label));
            } else {
                TextView nameView = viewHolder.nameView;
                Context context = this.context;
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                nameView.setText(context.getString(R.string.fragment_my_packages_package_name, new Object[]{subscription.subscriptionName}));
            }

            // The cycle-time template is the default text for the validity line. Further down, an
            // inactive subscription that has not yet expired replaces it with the expiration
            // template.
            viewHolder.validToView.setText(this.context.getString(R.string.fragment_my_packages_cycle_time_format, new Object[]{dateFormatter.format(expirationTime.getTime())}));
            // These four lines restore the defaults captured in the holder. They undo the red
            // color, the help button, the error text and the show-more state that a previous
            // binding of this holder may have set.
            viewHolder.validToView.setTextColor(viewHolder.defaultValidToColors);
            viewHolder.helpButton.setVisibility(viewHolder.defaultHelpVisibility);
            viewHolder.errorView.setVisibility(viewHolder.defaultErrorVisibility);
            viewHolder.showMoreView.setVisibility(viewHolder.defaultShowMoreVisibility);
            // An expiry in an earlier calendar year is always red. For the same year, the absolute
            // day-of-year gap decides. With today at day 100, an expiry on day 103 gives a gap of
            // 3 and turns red, and day 97 also gives 3 and turns red. Day 104 gives 4 and keeps
            // the default color. An expiry in the next year never turns red here, even when it
            // falls only a few days ahead.
            if (expirationTime.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                viewHolder.validToView.setTextColor(ContextCompat.getColor(this.context, R.color.red));
            } else {
                int daysBetween = Math.abs(expirationTime.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR));
                boolean withinThreeDays = daysBetween >= 0 && 3 >= daysBetween;
                if (withinThreeDays && expirationTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    viewHolder.validToView.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                }
            }

            // active is a boxed flag. This check throws on null before the condition below unboxes
            // it.
            Intrinsics.checkExpressionValueIsNotNull(subscription.active, "subscription.active");
            // An active subscription whose end time has already passed shows the help button and
            // the error text and hides show-more. The help button gets a DialClickListener built
            // with selector 0 and this adapter.
            if (subscription.active && expirationTime.before(now)) {
                viewHolder.helpButton.setVisibility(View.VISIBLE);
                viewHolder.helpButton.setOnClickListener(new DialClickListener(0, this));
                viewHolder.errorView.setVisibility(View.VISIBLE);
                viewHolder.showMoreView.setVisibility(View.GONE);
            } else if (Intrinsics.areEqual("senior", "zwdGms")) {
                viewHolder.showMoreView.setVisibility(View.VISIBLE);
                viewHolder.rootView.setOnClickListener(new DialClickListener(1, this));
            }

            // Inactive but still in the future: the validity line switches to the expiration-time
            // template and uses the same formatted date.
            if (!subscription.active && expirationTime.after(now)) {
                viewHolder.validToView.setText(this.context.getString(R.string.fragment_my_packages_expiration_time_format, new Object[]{dateFormatter.format(expirationTime.getTime())}));
            }

        }

        /**
         * Looks up each child view once, by id, from the inflated row. It also records that row's
         * initial text colors and visibilities, which onBindViewHolder restores before applying
         * per-item state.
         */
        public static final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView nameView;
            public TextView validToView;
            public Button helpButton;
            public TextView errorView;
            public ImageView showMoreView;
            public ColorStateList defaultValidToColors;
            public int defaultHelpVisibility;
            public int defaultErrorVisibility;
            public int defaultShowMoreVisibility;

            public SubscriptionViewHolder(View pItemView) {
                super(pItemView);
                // Each lookup is cast to the widget type the code expects. A layout that uses a
                // different widget type for any of these ids fails here with a ClassCastException.
                View child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_package_root_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…embers_package_root_view)");
                this.rootView = child;
                child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_package_name_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…s_package_name_text_view)");
                this.nameView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_package_valid_to_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…ckage_valid_to_text_view)");
                this.validToView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_package_help_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…s_package_help_text_view)");
                this.helpButton = (Button)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_package_error_info_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…age_error_info_text_view)");
                this.errorView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_localize_family_members_show_more_image_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…ers_show_more_image_view)");
                this.showMoreView = (ImageView)child;
                // These defaults are read right after inflation, before any binding has changed
                // the row. They therefore reflect the layout's own styling.
                this.defaultValidToColors = this.validToView.getTextColors();
                this.defaultHelpVisibility = this.helpButton.getVisibility();
                this.defaultErrorVisibility = this.errorView.getVisibility();
                this.defaultShowMoreVisibility = this.showMoreView.getVisibility();
            }
        }
    }

    /**
     * Makes one row per package in the offer's subscriptions list. packages and
     * packagesConfiguration are assigned the same object in the constructor.
     */
    public static final class AvailablePackagesAdapter extends RecyclerView.Adapter {
        public final PackageOffer packages;
        public final Context context;
        public final PackageOffer packagesConfiguration;
        public final FlagChangeListener actionListener;

        public AvailablePackagesAdapter(Context context, PackageOffer pPackagesConfiguration, FlagChangeListener pOnAvailablePackageActionListener) {
            // The offer and the listener are both required and rejected when null. The context is
            // not checked.
            if (pPackagesConfiguration == null) {
                Intrinsics.checkNotNullParameter(pPackagesConfiguration, "pPackagesConfiguration");
                throw null;
            }
            if (pOnAvailablePackageActionListener == null) {
                Intrinsics.checkNotNullParameter(pOnAvailablePackageActionListener, "pOnAvailablePackageActionListener");
                throw null;
            }
            this.context = context;
            this.packagesConfiguration = pPackagesConfiguration;
            this.actionListener = pOnAvailablePackageActionListener;
            this.packages = pPackagesConfiguration;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AvailablePackageViewHolder viewHolder = (AvailablePackageViewHolder)holder;
            if (viewHolder == null) {
                Intrinsics.checkNotNullParameter(viewHolder, "pViewHolderAvailable");
                throw null;
            }
            // The position indexes directly into the offer's list. The fragment has already
            // replaced that list with the output of availablePackages, so only the filtered
            // packages are bound.
            pl.fenlalia.gjd.beans.Package aPackage = this.packages.subscriptions.get(position);
            TextView nameView = viewHolder.nameView;
            Intrinsics.checkExpressionValueIsNotNull(aPackage, "aPackage");
            // The name and description are stored as HTML. They are converted to styled text with
            // htmlToSpanned before display.
            nameView.setText(PackageViewUtilsKt.htmlToSpanned(aPackage.name));
            viewHolder.descriptionView.setText(PackageViewUtilsKt.htmlToSpanned(aPackage.description));
            // Each bind gives the nested options list a new FeaturesAdapter built over that
            // package's options.
            PackagesFragment.FeaturesAdapter adapter = new PackagesFragment.FeaturesAdapter(aPackage.options);
            viewHolder.optionsList.setAdapter(adapter);
            // Underlines the see-more text.
            viewHolder.seeMoreView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // setPaintFlags replaces the whole flag set with only the underline flag. The see-more
            // listener receives the holder, with selector 0. The order listener receives the bound
            // package, with selector 1.
            viewHolder.seeMoreView.setOnClickListener(new AvailablePackageClickListener(0, this, viewHolder));
            viewHolder.orderButton.setOnClickListener(new AvailablePackageClickListener(1, this, aPackage));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int viewType) {
            if (pParent == null) {
                Intrinsics.checkNotNullParameter(pParent, "pParent");
                throw null;
            }
            // Inflated without attaching, for the same reason as in the subscriptions adapter.
            View itemView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.fragment_my_packages_package_item, pParent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(pPar…age_item, pParent, false)");
            return new AvailablePackageViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Reads the size of the same list that onBindViewHolder indexes, so the count and the
            // positions stay consistent.
            return this.packages.subscriptions.size();
        }

        public static final class AvailablePackageViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView descriptionView;
            public TextView seeMoreView;
            public RecyclerView optionsList;
            public Button orderButton;

            /**
             * Resolves and casts the five row views once, so that binding does no lookups.
             */
            public AvailablePackageViewHolder(View pItemView) {
                super(pItemView);
                View child = pItemView.findViewById(R.id.fragment_my_packages_name_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…_packages_name_text_view)");
                this.nameView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_description_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…es_description_text_view)");
                this.descriptionView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_see_more_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…kages_see_more_text_view)");
                this.seeMoreView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_options_recycler_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…es_options_recycler_view)");
                this.optionsList = (RecyclerView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_item_order_button);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…ckages_item_order_button)");
                this.orderButton = (Button)child;
            }
        }
    }

    /**
     * Makes one row per Device. Clicks on a row's more button are reported to the listener through
     * DeviceClickListener. The context is stored unchecked, so the binding code checks it for null
     * before each use.
     */
    public static final class DevicesAdapter extends RecyclerView.Adapter {
        public final Context context;
        public final List<Device> devices;
        public final DeviceListener listener;

        @Override
        public int getItemCount() {
            return this.devices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int viewType) {
            if (pParent == null) {
                Intrinsics.checkNotNullParameter(pParent, "pParent");
                throw null;
            }
            View itemView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.fragment_my_packages_device_view, pParent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(pPar…ice_view, pParent, false)");
            return new DeviceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rebinding a recycled holder restores the default colors of the validity text and the
            // more button. Every red color below is applied after that reset.
            MyPackagesFragment.DevicesAdapter.DeviceViewHolder viewHolder = (MyPackagesFragment.DevicesAdapter.DeviceViewHolder)holder;
            Device aDevice;
            SimpleDateFormat dateFormatter;

            if (viewHolder == null) {
                Intrinsics.checkNotNullParameter(viewHolder, "pDevicesViewHolder");
                throw null;
            }
            aDevice = this.devices.get(position);
            // Uses the same day.month.year pattern as the subscriptions list, and a new formatter
            // on each bind.
            dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            viewHolder.nameView.setText(aDevice.deviceName);
            viewHolder.validToView.setTextColor(viewHolder.defaultValidToColors);
            viewHolder.moreButton.setTextColor(viewHolder.defaultMoreColors);
            // The tracker is found by the device id in the application object. The image is
            // requested only when a tracker exists, with a cache key built from the tracker's
            // model and color.
            GpsTracker tracker = GJDApplication.instance.getGpsTracker(aDevice.deviceId);
            if (tracker != null) {
                ImageCache.getInstance().loadImage(viewHolder.imageView, ImageCache.formatDeviceDescription(tracker.getDeviceModel(), tracker.getDeviceColor()));
            }

            // Active devices show a date, a renewal notice or a no-package notice. Inactive
            // devices show the inactive status in red.
            if (aDevice.active) {
                Number validToValue = aDevice.validTo;
                if (validToValue != null) {
                    validToValue.longValue();
                    final Calendar expirationTime = Calendar.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(expirationTime, "expirationTime");
                    Long deviceValidTo = aDevice.validTo;
                    // validTo was just found to be non-null, so this check passes before the value
                    // is unboxed into the calendar.
                    if (deviceValidTo == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    expirationTime.setTimeInMillis(deviceValidTo);
                    final Calendar now = Calendar.getInstance();
                    // The text template depends on the payment type's ordinal. Ordinal 0 uses the
                    // expiration template and ordinal 1 the cycle template. A null type or any
                    // other ordinal leaves the text unchanged here. Reordering the enum constants
                    // would swap which template each type gets.
                    Device.PaymentType paymentType = aDevice.paymentType;
                    if (paymentType != null) {
                        int ordinal = paymentType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                TextView validToView = viewHolder.validToView;
                                Context context = this.context;
                                if (context == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }

                                validToView.setText(context.getString(R.string.fragment_my_packages_cycle_time_format, new Object[]{dateFormatter.format(expirationTime.getTime())}));
                            }
                        } else {
                            TextView validToView = viewHolder.validToView;
                            Context context = this.context;
                            if (context == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            validToView.setText(context.getString(R.string.fragment_my_packages_expiration_time_format, new Object[]{dateFormatter.format(expirationTime.getTime())}));
                        }
                    }

                    // Red when already expired in an earlier year or expiring within three days this year.
                    highlight: {
                        // Leaving the labelled block with break skips the red color. Falling
                        // through to the end applies it. An earlier year skips both checks and
                        // turns red. A later year breaks at once. In the same year, a day-of-year
                        // gap of 3 or less turns red, for example day 200 against day 198.
                        if (expirationTime.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
                            if (expirationTime.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
                                break highlight;
                            }
                            int interval = Math.abs(expirationTime.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR));
                            if (interval < 0 || 3 < interval) {
                                break highlight;
                            }
                        }
                        TextView validToView = viewHolder.validToView;
                        Context context = this.context;
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        validToView.setTextColor(ContextCompat.getColor(context, R.color.red));
                    }

                    // Inside this branch the device is known to be active, so the test comes down
                    // to whether the end time has passed. When it has, the renewal text replaces
                    // any date set above, and both the text and the more button turn red.
                    if (aDevice.active && expirationTime.before(now)) {
                        TextView validToView = viewHolder.validToView;
                        Context context = this.context;
                        // Looking up the text accepts a null context and then sets the text to
                        // null. The color lookup that follows requires a context.
                        validToView.setText(context != null ? context.getString(R.string.fragment_my_packages_device_renewal) : null);
                        validToView = viewHolder.validToView;
                        context = this.context;
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        validToView.setTextColor(ContextCompat.getColor(context, R.color.red));
                        viewHolder.moreButton.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                    }
                }

                // An active device with no end time gets the no-package message. Both its text and
                // its more button turn red.
                if (aDevice.validTo == null) {
                    TextView validToView = viewHolder.validToView;
                    Context context = this.context;
                    validToView.setText(context != null ? context.getString(R.string.fragment_my_packages_device_no_package) : null);
                    validToView = viewHolder.validToView;
                    context = this.context;
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    validToView.setTextColor(ContextCompat.getColor(context, R.color.red));
                    viewHolder.moreButton.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                }
            } else {
                // Inactive devices show the inactive status text in red. The more button keeps the
                // default color restored above.
                TextView validToView = viewHolder.validToView;
                Context context = this.context;
                validToView.setText(context != null ? context.getString(R.string.fragment_package_description_status_inactive_text_view) : null);
                validToView = viewHolder.validToView;
                context = this.context;
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                validToView.setTextColor(ContextCompat.getColor(context, R.color.red));
            }

            // A new listener on each bind captures the device bound at that moment. A click on a
            // recycled row therefore reports the row's current device.
            viewHolder.moreButton.setOnClickListener(new DeviceClickListener(this, aDevice));
        }

        /**
         * The device list is required and rejected when null. The context and the listener are not
         * checked.
         */
        public DevicesAdapter(Context context, List<Device> devices, DeviceListener listener) {
            if (devices == null) {
                Intrinsics.checkNotNullParameter(devices, "pDevices");
                throw null;
            }
            this.context = context;
            this.devices = devices;
            this.listener = listener;
        }

        public static final class DeviceViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView nameView;
            public TextView validToView;
            public Button moreButton;
            public ColorStateList defaultValidToColors;
            public ColorStateList defaultMoreColors;

            /**
             * Captures the validity and more-button colors straight after inflation.
             * onBindViewHolder uses them to undo red highlighting on reuse.
             */
            public DeviceViewHolder(View pItemView) {
                super(pItemView);
                View child = pItemView.findViewById(R.id.fragment_my_packages_device_view_image_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…s_device_view_image_view)");
                this.imageView = (ImageView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_device_view_name_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…vice_view_name_text_view)");
                this.nameView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_device_view_valid_to_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…_view_valid_to_text_view)");
                this.validToView = (TextView)child;
                child = pItemView.findViewById(R.id.fragment_my_packages_device_view_more_text_view);
                Intrinsics.checkExpressionValueIsNotNull(child, "pItemView.findViewById(R…vice_view_more_text_view)");
                this.moreButton = (Button)child;
                this.defaultValidToColors = this.validToView.getTextColors();
                this.defaultMoreColors = this.moreButton.getTextColors();
            }
        }
    }

    @Override
    public void onFlagChanged(String pKey, Boolean pFlag) {
        // Unboxing the flag throws when pFlag is null.
        boolean flag = pFlag;
        // Sends an activation request for the given key. PackagesResponseListener receives the
        // response, together with this fragment and the flag.
        PackageActivationRequest request = new PackageActivationRequest(null, pKey);
        PackagesResponseListener callback = new PackagesResponseListener(this, flag);
        serverActivity.executeRequest(request, callback, true);
    }

    @Override
    public String getTitle() {
        // The title comes from a string resource. The non-null check guards the Kotlin contract of
        // the returned value.
        String title = this.getString(R.string.activityNames_myPackages);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.activityNames_myPackages)");
        return title;
    }

    @Override
    public void onDestroyView() {
        // Views from the destroyed hierarchy must not outlive it. Clearing the cache makes the
        // next view creation look up fresh views.
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        if (pView == null) {
            Intrinsics.checkNotNullParameter(pView, "pView");
            throw null;
        } else {
            // The three lists are filled only after this profile request succeeds, so the screen
            // shows its layout defaults until then.
            super.onViewCreated(pView, pSavedInstanceState);
            GetProfileRequest request = new GetProfileRequest();
            ResultCallbackAdapter callback = new ResultCallbackAdapter() {

                @Override
                public void onSuccess(BaseBean pProfile) {
                    // The response is cast to DeviceSubscriptions. A null profile leads to null
                    // subscriptions and null devices further down, and both are handled without
                    // throwing.
                    DeviceSubscriptions profile = (DeviceSubscriptions)pProfile;
                    // This comparison of fixed strings decides whether the available-packages
                    // section is built at all.
                    if (!Intrinsics.areEqual("zwdGms", "senior")) {
                        BaseFragment baseFragment = MyPackagesFragment.this;
                        String simpleName = OperatorPackageActivity.class.getSimpleName();
                        RemoteConfigActivity remoteConfig = baseFragment.activity;
                        // The key is the activity's simple class name joined to the suffix with an
                        // underscore. With the simple name OperatorPackageActivity, that gives
                        // OperatorPackageActivity_subscriptionsList_json.
                        String key = String.format("%s_%s", simpleName, "subscriptionsList_json");
                        String json = remoteConfig.getRemoteOrDefault(key, null);
                        String.format("%s = %s", key, json);
                        // Gson returns null for a null JSON string. A missing remote value
                        // therefore ends in the bundled fallback below.
                        PackageOffer availablePackages = remoteConfig.gson.fromJson(json, PackageOffer.class);
                        if (availablePackages == null) {
                            // Fall back to the bundled offer of the current operator.
                            OperatorEnum currentOperator = OperatorEnum.getCurrentOperator(MyPackagesFragment.this.getContext());
                            // Starts with a default resource. Ordinal 1, ordinal 2, and ordinals 3
                            // or 4 each select their own bundled JSON. A null operator, ordinal 0
                            // or any other ordinal keeps the default.
                            int fallbackJsonId = R.string.frament_packages_list_json_play;
                            if (currentOperator != null) {
                                int ordinal = currentOperator.ordinal();
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        if (ordinal != 2) {
                                            if (ordinal == 3 || ordinal == 4) {
                                                fallbackJsonId = R.string.frament_packages_list_json_orange;
                                            }
                                        } else {
                                            fallbackJsonId = R.string.frament_packages_list_json_tmobile;
                                        }
                                    } else {
                                        fallbackJsonId = R.string.frament_packages_list_json_plus;
                                    }
                                }
                            }
                            MyPackagesFragment fragment = MyPackagesFragment.this;
                            // Parses the resource text with the activity's Gson instance, the same
                            // one used for the remote value.
                            availablePackages = fragment.activity.gson.fromJson(fragment.getText(fallbackJsonId).toString(), PackageOffer.class);
                        }
                        // If both sources fail to parse into an offer, the available-packages list
                        // is left without an adapter.
                        if (availablePackages != null) {
                            List<pl.fenlalia.gjd.beans.Package> availableSubscriptions = availablePackages.subscriptions;
                            Intrinsics.checkExpressionValueIsNotNull(availableSubscriptions, "availablePackages.packages");
                            // The filtered list replaces the offer's own list before the adapter
                            // is built. The adapter's count and positions then cover only the
                            // packages that passed availablePackages.
                            availablePackages.subscriptions = MyPackagesFragment.availablePackages(MyPackagesFragment.this, availableSubscriptions);
                            MyPackagesFragment fragment = MyPackagesFragment.this;
                            fragment.availablePackagesAdapter = new AvailablePackagesAdapter(fragment.getContext(), availablePackages, MyPackagesFragment.this);
                            // This needs the fragment's view to exist when the response arrives.
                            // If the view is gone, the lookup returns null and the check after it
                            // throws.
                            RecyclerView recyclerView = (RecyclerView)MyPackagesFragment.this._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_available_packages_recycler_view);
                            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fragment_my_packages_loc…le_packages_recycler_view");
                            AvailablePackagesAdapter adapter = MyPackagesFragment.this.availablePackagesAdapter;
                            // The field was assigned just above. This guard only satisfies the
                            // Kotlin late-init contract.
                            if (adapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mAvailablePackagesAdapter");
                                throw null;
                            }

                            recyclerView.setAdapter(adapter);
                        }
                    }

                    // Passes the list through even when it is null. showSubscriptions changes
                    // nothing for a null list.
                    MyPackagesFragment.showSubscriptions(MyPackagesFragment.this, profile != null ? profile.subscriptions : null);
                    MyPackagesFragment fragment = MyPackagesFragment.this;
                    List<Device> devices;
                    if (profile != null) {
                        devices = profile.devices;
                    } else {
                        devices = null;
                    }
                    if (fragment == null) {
                        throw null;
                    }
                    // Only when all three fixed-string comparisons differ is the device list
                    // handled. Otherwise the whole devices container is hidden. A null list
                    // changes nothing. An empty list makes the recycler visible without an adapter
                    // and leaves the empty view as the layout set it.
                    if (!Intrinsics.areEqual("zwdGms", "orange") && !Intrinsics.areEqual("zwdGms", "orangeFindEachother")
                            && !Intrinsics.areEqual("zwdGms", "plusFlavour")) {
                        if (devices != null) {
                            if (!devices.isEmpty()) {
                                TextView emptyView = (TextView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_devices_empty_view);
                                Intrinsics.checkExpressionValueIsNotNull(emptyView, "fragment_my_packages_devices_empty_view");
                                emptyView.setVisibility(View.GONE);
                                // A non-empty list hides the empty-state text. It then creates an
                                // adapter that reports device clicks back to this fragment.
                                fragment.devicesAdapter = new DevicesAdapter(fragment.getContext(), devices, fragment);
                                RecyclerView recyclerView = (RecyclerView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_devices_recycler_view);
                                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fragment_my_packages_loc…ize_devices_recycler_view");
                                DevicesAdapter adapter = fragment.devicesAdapter;
                                if (adapter == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("mDevicesAdapter");
                                    throw null;
                                }

                                recyclerView.setAdapter(adapter);
                            } else {
                                ViewGroup recyclerView = (RecyclerView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_devices_recycler_view);
                                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fragment_my_packages_loc…ize_devices_recycler_view");
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        LinearLayout devicesContainer = (LinearLayout)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_devices_container);
                        Intrinsics.checkExpressionValueIsNotNull(devicesContainer, "fragment_my_packages_localize_devices_container");
                        devicesContainer.setVisibility(View.GONE);
                    }
                    // Each of the five offer frames gets an OfferPageClickListener with its own
                    // selector, 0 through 4. This wiring happens only after a successful profile
                    // response.
                    MyPackagesFragment owner = MyPackagesFragment.this;
                    ((FrameLayout)owner._$_findCachedViewById(ViewIds.fragment_my_packages_check_offer_br)).setOnClickListener(new OfferPageClickListener(0, owner));
                    ((FrameLayout)owner._$_findCachedViewById(ViewIds.fragment_my_packages_check_offer_bz)).setOnClickListener(new OfferPageClickListener(1, owner));
                    ((FrameLayout)owner._$_findCachedViewById(ViewIds.fragment_my_packages_check_offer_bs)).setOnClickListener(new OfferPageClickListener(2, owner));
                    ((FrameLayout)owner._$_findCachedViewById(ViewIds.fragment_my_packages_check_offer_bd)).setOnClickListener(new OfferPageClickListener(3, owner));
                    ((FrameLayout)owner._$_findCachedViewById(ViewIds.fragment_my_packages_check_offer_gja)).setOnClickListener(new OfferPageClickListener(4, owner));
                }
            };
            // One profile request is sent each time the view is created.
            serverActivity.executeRequest(request, callback, true);
        }
    }

    /**
     * Static helper that is given the fragment explicitly. One fixed-string comparison hides the
     * whole family-members container. Otherwise a null list leaves the views unchanged.
     */
    public static final void showSubscriptions(MyPackagesFragment fragment, List subscriptions) {
        if (fragment == null) {
            throw null;
        }
        if (Intrinsics.areEqual("zwdGms", "pet")) {
            LinearLayout fragment_my_packages_localize_family_members_container = (LinearLayout)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_container);
            Intrinsics.checkExpressionValueIsNotNull(fragment_my_packages_localize_family_members_container, "fragment_my_packages_loc…_family_members_container");
            fragment_my_packages_localize_family_members_container.setVisibility(View.GONE);
        } else if (subscriptions != null) {
            // A non-empty list hides the empty text and attaches a new SubscriptionsAdapter. The
            // fragment is that adapter's completion listener.
            if (!subscriptions.isEmpty()) {
                TextView emptyView = (TextView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_empty_view);
                Intrinsics.checkExpressionValueIsNotNull(emptyView, "fragment_my_packages_loc…family_members_empty_view");
                emptyView.setVisibility(View.GONE);
                fragment.myPackagesAdapter = new SubscriptionsAdapter(fragment.getContext(), subscriptions, fragment);
                RecyclerView recyclerView = (RecyclerView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_my_packages_list_recycler_view);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fragment_my_packages_loc…ckages_list_recycler_view");
                SubscriptionsAdapter adapter = fragment.myPackagesAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMyPackagesAdapter");
                    throw null;
                }

                recyclerView.setAdapter(adapter);
            } else {
                // An empty list shows the empty text. When a second fixed-string comparison
                // matches, the check-offer button is also shown and wired to a
                // SubscriptionClickListener over the empty list.
                TextView emptyView = (TextView)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_empty_view);
                Intrinsics.checkExpressionValueIsNotNull(emptyView, "fragment_my_packages_loc…family_members_empty_view");
                emptyView.setVisibility(View.VISIBLE);
                if (Intrinsics.areEqual("zwdGms", "senior")) {
                    Button checkOfferButton = (Button)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_check_offer);
                    Intrinsics.checkExpressionValueIsNotNull(checkOfferButton, "fragment_my_packages_loc…amily_members_check_offer");
                    checkOfferButton.setVisibility(View.VISIBLE);
                    ((Button)fragment._$_findCachedViewById(ViewIds.fragment_my_packages_localize_family_members_check_offer)).setOnClickListener(new SubscriptionClickListener(fragment, subscriptions));
                }
            }
        }
    }

    @Override
    public int getLayoutRes() {
        // BaseServerFragment inflates this layout. All the ids looked up through the view cache
        // belong to it.
        return R.layout.fragment_my_packages;
    }

    @Override
    public void onComplete() {
        // Reached through the CompletionListener that SubscriptionsAdapter holds. It opens
        // subscription selection with request code 1, which openWebPage also uses.
        startActivityForResult(new Intent(getContext(), SelectSubscriptionActivity.class), 1);
    }

    @Override
    public void onDeviceSelected(Device pDevice) {
        // Rejects a null device before it is put into the bundle.
        if (pDevice == null) {
            Intrinsics.checkNotNullParameter(pDevice, "pDevice");
            throw null;
        }
        Bundle extras = new Bundle();
        // The device travels as a Parcelable under this key, so PackageDescriptionFragment must read
        // the same key.
        extras.putParcelable("pl.fenlalia.gjd.IntentExtras.DEVICE", pDevice);
        // The description fragment replaces the content of the inner container in this layout, and
        // the device is passed as its arguments.
        Fragment deviceEdit = new PackageDescriptionFragment();
        deviceEdit.setArguments(extras);
        replaceFragment(R.id.fragment_my_packages_inner_container, deviceEdit, true);
    }

    /**
     * Keeps packages without a level that are not last-resort ones, and packages above
     * the user's highest subscription.
     */
    public static final List availablePackages(MyPackagesFragment fragment, List packages) {
        if (fragment == null) {
            throw null;
        }
        // Builds a new list, so the caller's list is not modified. The order of the input is kept.
        ArrayList filteredPackages = new ArrayList<>();
        GJDApplication application = GJDApplication.instance;
        Intrinsics.checkExpressionValueIsNotNull(application, "GJDApplication.getInstance()");
        // Reads the user's subscriptions from the application-wide data store. A null store or a
        // null subscription object throws here.
        UserData dataHolder = application.dataStore;
        Intrinsics.checkExpressionValueIsNotNull(dataHolder, "GJDApplication.getInstance().dataHolder");
        Subscriptions userSubscriptions = dataHolder.subscription;
        Intrinsics.checkExpressionValueIsNotNull(userSubscriptions, "GJDApplication.getInstan….dataHolder.subscriptions");
        Subscriptions.Subscription highestSubscription = userSubscriptions.getHighestSubscription();
        // Because && binds tighter than ||, a package is kept when it has no level and is not
        // last-resort only, or when its level ranks above the highest owned level. If the highest
        // level is at index 2 in allSubscriptions, a package at index 3 is kept and one at index 2
        // is dropped. A level not found in the list gives -1 and is dropped. If
        // highestSubscription is itself not found, its index is -1, and every package with a
        // listed level is kept.
        for (pl.fenlalia.gjd.beans.Package aPackage : (List<pl.fenlalia.gjd.beans.Package>) packages) {
            if (aPackage.level == null && !aPackage.lastResortOnly
                    || Subscriptions.allSubscriptions.indexOf(aPackage.level) > Subscriptions.allSubscriptions.indexOf(highestSubscription)) {
                filteredPackages.add(aPackage);
            }
        }

        return filteredPackages;
    }

    public View _$_findCachedViewById(int id) {
        // The map is created on first use, and again after onDestroyView has cleared it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // The int id is boxed to an Integer key. A cached null, stored when an id has no view, is
        // treated as a miss and looked up again.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            // Before the view exists, or after it is gone, this returns null and caches nothing.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static helper that is given the fragment explicitly. It opens WebActivity with the URL
     * stored under an extras key, using request code 1, the same code onComplete uses.
     */
    public static final void openWebPage(MyPackagesFragment fragment, String url) {
        if (fragment == null) {
            throw null;
        }
        Context context = fragment.getContext();
        int code = 1;
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.URL", url);
        fragment.startActivityForResult(intent, code);

    }
}
