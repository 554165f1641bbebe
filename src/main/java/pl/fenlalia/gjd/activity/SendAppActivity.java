/*
 * Contact picker for inviting the chosen contacts by SMS to one of two apps, picked with a tab.
 * The shared contacts-list base class is set up as multi-select without returning a result, and
 * selectedContacts is kept in step by the item-checked listener. The action button and the
 * send_app menu item both call sendMessage. That method picks the text by comparing the selected
 * tab's label with the same string the tab listener uses. When contacts cannot be read, a
 * permission view replaces the list and offers to ask again or open the app settings.
 */
package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.app.ActivityCompat;

import app.permission.OnItemCheckedListener;
import app.contacts.model.Contact;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.annotations.SerializedName;

import app.dialog.PackageViewUtilsKt;
import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.GJDContactsListActivity;
import pl.fenlalia.gjd_zwd.R;

public class SendAppActivity extends GJDContactsListActivity {

    public List<Contact> selectedContacts = new ArrayList<>();
    public View permissionDeniedView;
    public TabLayout tabLayout;
    public TextView descriptionText;
    public ImageView appIcon;
    public SendAppOverrides messageOverrides;

    @Override
    public void applyTheme() {
        NotificationHelper.applyTheme(this, false);
    }

    @Override
    public boolean returnsResult() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getActionButtonText() {
        return R.string.activity_sendApp_sendApp;
    }

    @Override
    public List<String> getExcludedMsisdns() {
        return null;
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }

    @LayoutRes
    @Override
    public int getAdditionalViewLayout() {
        return R.layout.activity_send_app_additional_view;
    }

    @Override
    public boolean hideActionButton() {
        return false;
    }

    @Override
    public void onContactsPermissionDenied() {
        Button openSettingsButton = permissionDeniedView.findViewById(R.id.activity_send_app_permission_denied_view_button);
        // The permission view becomes the list's empty view and the adapter is removed, so the
        // list shows no rows and the permission view appears.
        contactsRecyclerView.setEmptyView(permissionDeniedView);
        contactsRecyclerView.swapAdapter(null, true);

        // A true result means the permission may still be requested from inside the app, so the
        // button asks again. Otherwise the prompt can no longer be shown, and only the system
        // settings page can grant it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            openSettingsButton.setText(R.string.enable);
            openSettingsButton.setOnClickListener(view -> requestContactsPermission());
        } else {
            openSettingsButton.setText(R.string.settings);
            openSettingsButton.setOnClickListener(this::openAppSettings);
        }
    }

    @Override
    public void onContactsPermissionGranted() {
    }

    @Override
    public OnItemCheckedListener getOnItemCheckedListener() {
        return (contact, isChecked) -> {
            if (isChecked) {
                selectedContacts.add(contact);
            } else {
                selectedContacts.remove(contact);
            }
        };
    }

    @Override
    public View.OnClickListener getActionButtonClickListener() {
        return view -> sendMessage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.send_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_app) {
            sendMessage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openAppSettings(View view) {
        String packageName = getPackageName();
        Intent intent = new Intent();
        // A package: URI with this app's package name opens its system details page, where
        // permissions can be changed.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void sendMessage() {
        // Overrides are loaded again on every send; a missing config or field falls back to the
        // string resources below.
        messageOverrides = loadConfig("sendAppOverrides", SendAppOverrides.class);
        if (!selectedContacts.isEmpty()) {
            List<Contact> contacts = selectedContacts;
            StringBuilder sb = new StringBuilder();
            // Each contact's first number is joined with commas, and the comma after the last one
            // is deleted, e.g. "111", "222" gives "111,222".
            for (int i = 0; i < contacts.size(); i++) {
                sb.append(contacts.get(i).keywords.get(0));
                sb.append(",");
                if (i == contacts.size() - 1) {
                    sb.delete(sb.length() - 1, sb.length());
                }
            }
            String phoneNumbers = sb.toString();

            String message;
            // The first tab sends otherAppMessage and the second sends thisAppMessage, each
            // replaced by its string resource when the override object or field is null.
            if (getString(R.string.activity_sendApp_sosokTabId).equals(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText())) {
                message = messageOverrides != null ? (messageOverrides.otherAppMessage != null ? messageOverrides.otherAppMessage
                        : getString(R.string.activity_sendApp_sosokSmsMessage)) : getString(R.string.activity_sendApp_sosokSmsMessage);
            } else {
                message = messageOverrides != null ? (messageOverrides.thisAppMessage != null ? messageOverrides.thisAppMessage
                        : getString(R.string.activity_sendApp_gjdSmsMessage)) : getString(R.string.activity_sendApp_gjdSmsMessage);
            }

            PackageViewUtilsKt.sendSms(this, phoneNumbers, message, false);
        } else {
            PackageViewUtilsKt.showShortToastFromResource(this, R.string.activity_sendApp_noContactsSelected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contactsRecyclerView is passed only to get layout params (not attached), then the view
        // is added on top of the content at full size.
        permissionDeniedView = getLayoutInflater().inflate(R.layout.activity_send_app_permission_denied_view, contactsRecyclerView, false);
        addContentView(permissionDeniedView, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        descriptionText = findViewById(android.R.id.text1);
        appIcon = findViewById(R.id.activity_send_app_additional_view_app_icon_image_view);

        tabLayout = findViewById(R.id.activity_send_app_additional_view_tab_layout);
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(R.string.activity_sendApp_sosokTabId);
        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(getString(R.string.activity_sendApp_gjdTabId));
        // Only a tab added while the layout is empty is selected, so the first tab starts
        // selected. This happens before the listener is registered, so the listener does not run
        // for it.
        tabLayout.addTab(firstTab, tabLayout.getTabCount() == 0);
        tabLayout.addTab(secondTab, tabLayout.getTabCount() == 0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab is identified by its label text, the same comparison sendMessage uses to
                // pick the message.
                if (getString(R.string.activity_sendApp_sosokTabId).equals(tab.getText())) {
                    descriptionText.setText(R.string.activity_sendApp_additionalView_sosokDescription);
                    appIcon.setImageResource(R.drawable.app_ic_sos);
                } else {
                    descriptionText.setText(R.string.activity_sendApp_additionalView_gjdDescription);
                    appIcon.setImageResource(R.drawable.app_icon);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Do nothing
            }
        });

        // Selecting the second tab after the listener is registered switches the description and
        // icon to that app.
        if (getIntent().getBooleanExtra("pl.fenlalia.gjd.SHOW_PARENT_APP", false)) {
            secondTab.select();
        }
    }

    /**
     * Filled by loadConfig from the "sendAppOverrides" config; the serialized names match the
     * field names, and either message may be missing.
     */
    public class SendAppOverrides {
        @SerializedName("thisAppMessage")
        public String thisAppMessage;
        @SerializedName("otherAppMessage")
        public String otherAppMessage;
    }
}
