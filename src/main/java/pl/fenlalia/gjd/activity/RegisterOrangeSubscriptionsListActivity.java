/*
 * Shows a table comparing subscriptions and returns the one the user picks. onCreate reads the
 * response passed in the intent and sorts its row definitions. It builds a header row with one
 * label cell per definition, recording each definition's key and resolved type in two parallel
 * lists. It then inflates one row per subscription and fills each cell from the subscription's
 * value map under that key: a tick or cross image for Boolean-typed rows, HTML text otherwise.
 * Pressing a row's select button calls onSubscriptionSelected, which hands that subscription back
 * under result code -10012 and closes the screen.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsHelper;

import common.internal.NotificationHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd.communication.frames.response.PinVerificationWithSubscriptionDataResponse;
import pl.fenlalia.gjd_zwd.R;

public class RegisterOrangeSubscriptionsListActivity extends CommonActivity {
    /**
     * Logs the choice, then puts the whole subscription object into the result intent; the caller
     * reads it back under the same SUBSCRIPTION key when it sees -10012.
     */
    public void onSubscriptionSelected(PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription subscription, View v) {
        AnalyticsHelper.logEvent("RegisterOrangeSubscriptionsListActivity", "selected", subscription.subscriptionKey);

        Intent i = new Intent();
        i.putExtra("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION", subscription);
        setResult(-10012, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requireSession = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_orange_subscriptions_list);

        // The extra is cast and dereferenced with no null check, so the launching intent must
        // carry a PIN_VERIFICATION_RESULT response with a subscription table.
        PinVerificationWithSubscriptionDataResponse pinVerificationResult = (PinVerificationWithSubscriptionDataResponse) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.PIN_VERIFICATION_RESULT");

        // One params object is shared by every cell. Zero height with weight 1 gives each cell an
        // equal share of a vertical LinearLayout's height, so header and item rows line up cell
        // for cell.
        LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        columnLayoutParams.weight = 1f;
        columnLayoutParams.gravity = Gravity.CENTER;

        ViewGroup subscriptionsListContainer = (ViewGroup) findViewById(R.id.activity_register_orange_subscriptions_list_container);

        // These are parallel lists: index i holds the key and the Java type of the i-th sorted row
        // definition. Every item row walks them in the same order as the header.
        List<String> rowKeys = new LinkedList<>();
        List<Class<?>> rowTypes = new LinkedList<>();

        // The header reuses the item layout so its cells line up with the item rows. Its
        // background, badge and select button are hidden with INVISIBLE rather than GONE, so they
        // still take up their space.
        View headerView = getLayoutInflater().inflate(R.layout.activity_register_orange_subscriptions_list_item, subscriptionsListContainer, false);
        ViewGroup headerViewColumns = (ViewGroup) headerView.findViewById(R.id.activity_register_orange_subscriptions_list_item_lows_layout);

        headerViewColumns.setBackground(null);
        headerView.findViewById(R.id.activity_register_orange_subscriptions_list_item_most_popular_text_view).setVisibility(View.INVISIBLE);
        headerView.findViewById(R.id.activity_register_orange_subscriptions_list_item_select_button).setVisibility(View.INVISIBLE);

        // Sorts the list inside the passed response in place, by the row definitions' natural
        // ordering; the header and every item row follow this order.
        Collections.sort(pinVerificationResult.subscriptionTable.rowDefinitions);

        for (PinVerificationWithSubscriptionDataResponse.SubscriptionTable.RowDefinition rd : pinVerificationResult.subscriptionTable.rowDefinitions) {
            TextView tw = new TextView(this);

            tw.setGravity(Gravity.CENTER);
            tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            tw.setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(rd.rowLabel)) {
                tw.setText(PackageViewUtilsKt.htmlToSpanned(rd.rowLabel).toString());
            }

            // Inserting at childCount - 1 places each new cell just before the layout's last
            // existing child. Cells therefore appear in definition order while that last child
            // stays at the end.
            headerViewColumns.addView(tw, headerViewColumns.getChildCount() - 1, columnLayoutParams);

            rowKeys.add(rd.rowKey);
            try {
                // rowType is a fully qualified class name, and only one resolving to
                // java.lang.Boolean is drawn as images later. A name that cannot be loaded falls
                // back to Object.class, which the item loop renders as text.
                rowTypes.add(Class.forName(rd.rowType));
            } catch (ClassNotFoundException e) {
                rowTypes.add(Object.class);
            }
        }

        subscriptionsListContainer.addView(headerView);

        for (final PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription subscription : pinVerificationResult.subscriptionTable.subscriptions) {
            boolean subscriptionIsPopular = subscription.selectedByDefault;

            View itemView = getLayoutInflater().inflate(R.layout.activity_register_orange_subscriptions_list_item, subscriptionsListContainer, false);
            ViewGroup itemViewColumns = (ViewGroup) itemView.findViewById(R.id.activity_register_orange_subscriptions_list_item_lows_layout);
            View selectButtonView = itemView.findViewById(R.id.activity_register_orange_subscriptions_list_item_select_button);
            View mostPopularTextView = itemView.findViewById(R.id.activity_register_orange_subscriptions_list_item_most_popular_text_view);

            // The default-selected subscription is marked as popular: its badge is shown and its
            // background is tinted with the theme's primary colour via SRC_IN. Other rows lose
            // their background entirely.
            if (subscriptionIsPopular) {
                mostPopularTextView.setVisibility(View.VISIBLE);
                itemViewColumns.getBackground().setColorFilter(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                mostPopularTextView.setVisibility(View.INVISIBLE);
                itemViewColumns.setBackground(null);
            }

            for (int i = 0; i < rowKeys.size(); i++) {
                String rowKey = rowKeys.get(i);
                View itemCellView;

                if (Boolean.class.equals(rowTypes.get(i))) { //boolean row
                    ImageView itemCellImageView = new ImageView(this);
                    itemCellView = itemCellImageView;
                    itemCellImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // Boolean.valueOf is true only for a case-insensitive "true", and a missing
                    // key gives null and so false. For example "TRUE" shows the green tick, while
                    // "1" or "yes" shows the grey cross.
                    if (Boolean.valueOf(subscription.rowValues.get(rowKey))) {
                        itemCellImageView.setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
                        itemCellImageView.setImageResource(R.drawable.ic_orange_tick);
                    } else {
                        itemCellImageView.setColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                        itemCellImageView.setImageResource(R.drawable.ic_orange_cross);
                    }
                } else {
                    TextView itemCellTextView = new TextView(this);
                    itemCellView = itemCellTextView;

                    itemCellTextView.setGravity(Gravity.CENTER);
                    itemCellTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    itemCellTextView.setText(PackageViewUtilsKt.htmlToSpanned(subscription.rowValues.get(rowKey)));
                    if (subscriptionIsPopular) {
                        itemCellTextView.setTypeface(itemCellTextView.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());
                    }
                }

                itemViewColumns.addView(itemCellView, itemViewColumns.getChildCount() - 1, columnLayoutParams);
            }

            selectButtonView.setOnClickListener(v -> onSubscriptionSelected(subscription, v));

            subscriptionsListContainer.addView(itemView);
        }

        AnalyticsHelper.logEvent("RegisterOrangeSubscriptionsListActivity", "shown", "");
    }
}
