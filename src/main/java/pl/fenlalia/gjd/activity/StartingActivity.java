/*
 * Base screen for a signed-in session. It builds a navigation drawer whose entries each log an
 * analytics event, open another screen and close the drawer. Lifecycle hooks run one-off prompts
 * from the shared application data store: onPostResume shows a pending server message, or else
 * starts the agreements request, or else a password-change prompt, and onStart opens the RWD
 * screen once per instance. Agreements go out and come back through request code 31:
 * showAgreements launches the screen, and onActivityResult saves the returned map. Result code
 * -10000 is set on back press and operator change, and when a child returns it the session is
 * stopped and the code is passed up. Subclasses supply the toolbar.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.dialog.PackageViewUtilsKt;
import app.net.request.GetAlarmsRequest;
import app.net.request.SaveAgreementsRequest;
import app.service.PollingService;
import app.ui.adapter.ItemTypeAdapter;
import app.ui.handlers.StartingAgreementsListener;
import app.ui.handlers.StartingDisableCallback;
import app.ui.menu.MenuItem2;
import app.ui.menu.OptionMenuItem;

import common.internal.NotificationHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.contacts.RemoteConfigActivity;
import app.util.MessageDialogConfig;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.MessageSet;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd_zwd.R;

/**
 * onPostCreate, onConfigurationChanged, onBackPressed, onOptionsItemSelected and the drawer
 * handlers expect drawerLayout, leftDrawer and drawerToggle to have been set in onCreate, which
 * only happens when sessionValid held and both drawer views were found.
 */
public abstract class StartingActivity extends GJDActivity {

    /**
     * Drawer panel view inside {@link #drawerLayout}.
     */
    public View leftDrawer;
    /**
     * Filled with the option entries in onCreate; ItemClickListener reads entries back from its
     * adapter by click position.
     */
    public ListView drawerList;

    public DrawerLayout drawerLayout;

    /**
     * Ties the toolbar home button to the drawer's open state; its callbacks invalidate the
     * options menu so it is rebuilt on each open and close.
     */
    public ActionBarDrawerToggle drawerToggle;

    public boolean extraFlag = false;
    /**
     * Set once onStart has launched the RWD screen, so later onStart calls on this same instance
     * skip it.
     */
    public boolean rwdShown = false;

    /*
     * Getters
     */
    public abstract Toolbar getToolbar ();

    /**
     * Static pass-through to the activity's screen config; getStoredPrefs below returns the same
     * object.
     */
    public static RemoteConfigActivity.ScreenConfig getPrefs(StartingActivity activity){
        return activity.getScreenConfig();
    }

    public static RemoteConfigActivity.ScreenConfig getStoredPrefs(StartingActivity activity){
        return activity.getScreenConfig();
    }

    /**
     * Static pass-through that looks up the dialog config stored under the name s.
     */
    public static MessageDialogConfig getNamedValue(StartingActivity activity, String s) {
        return activity.getDialogConfig(s);
    }

    /*
     * Public methods
     */

    @Override
    public boolean isSecondaryScreen() {return false;}

    /**
     * Opens the agreements screen showing only the given agreements.
     */
    public static void showAgreements(StartingActivity activity, ArrayList agreements, String message) {
        Intent intent = new Intent(activity, AgreementsActivity.class);
        intent.putParcelableArrayListExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS", agreements);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.MESSAGE_TEXT", message);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_ONLY", true);
        // Request code 31 routes the result to onActivityResult, which clears agreementsRequired
        // and, on result -38, saves the returned map.
        activity.startActivityForResult(intent, 31);
    }

    public static void sendAgreements(StartingActivity activity, HashMap agreementsValues) {
        // The map is sent as is through SaveAgreementsRequest, and StartingDisableCallback
        // receives the response.
        activity.executeRequestWithOptions(new SaveAgreementsRequest(agreementsValues), new StartingDisableCallback(activity), true);
    }


    /*
     * Android Methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When sessionValid is false no layout is set and every drawer field stays null.
        if ( sessionValid ) {
            setContentView(R.layout.activity_main_map);

            // The agreements chosen at registration come from RegisterOrderActivity through the splash.
            if ( null == savedInstanceState && getIntent().hasExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP") ) {
                // Requiring a null savedInstanceState sends the registration agreements only on
                // first creation, not again after the activity is recreated, for example on
                // rotation.
                sendAgreements(this, (HashMap) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP"));
            }

            // Toolbar and drawer setup
            Toolbar toolbar = getToolbar();
            // A null toolbar from the subclass skips coloring and installing it; the action bar
            // calls below are guarded on their own.
            if ( null != toolbar ) {
                toolbar.setBackgroundColor(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary));
                setSupportActionBar(toolbar);
            }
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(null);
            }

            this.drawerLayout = findViewById(R.id.drawer_layout);
            this.leftDrawer = findViewById(R.id.activity_main_map_left_drawer);
            this.drawerList = findViewById(R.id.activity_main_map_left_drawer_list);

            // The entries and the toggle are built only when both the drawer layout and its panel
            // were found.
            if ((null != leftDrawer) && (null != drawerLayout) ) {

                // Insertion order is display order, and ItemClickListener maps a click position
                // straight back to this list.
                List<MenuItem2> drawerItems = new ArrayList<>();

                // Add to service
                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_add_to_service), R.drawable.ic_add_to_service, this::addToService));

                // Places
                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_places), R.drawable.ic_place, v -> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "menu_show_my_places");
                    Intent intent = new Intent(this, PlacesActivity.class);
                    startActivityForResult(intent, 17);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }));

                // Location sharing
                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_share_location),
                        R.drawable.ic_share_location,
                        v -> {
                            AnalyticsHelper.logEvent("StartingActivity", "button_press", "menu_share_location");
                            Intent intent = new Intent(this, ShareLocationActivity.class);
                            startActivityForResult(intent, 17);
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        }));

                // Remote override for the recommend message; with none stored the bundled SMS text
                // is used. The text is captured here, so a changed override takes effect only on
                // the next onCreate.
                SendAppActivity.SendAppOverrides values = loadConfig("sendAppOverrides", SendAppActivity.SendAppOverrides.class);
                // recommend app
                final String recommendText = (null != values) ? values.thisAppMessage : getString(R.string.activity_sendApp_gjdSmsMessage);

                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_recommend_app), R.drawable.ic_recommend_app, v -> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "recommend_app");
                    PackageViewUtilsKt.sendSms(this, "", recommendText, true);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }));


                GJDApplication.instance.updateMenuState();

                drawerItems.add(new OptionMenuItem( getString(R.string.activity_starting_settings), R.drawable.ic_settings, v -> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "settings");
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivityForResult(intent, 1);
                    drawerLayout.closeDrawer(Gravity.LEFT);}, false
                ));

                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_help), R.drawable.ic_help, v -> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "help");
                    Intent intent = new Intent(this, HelpActivity.class);
                    startActivityForResult(intent, 1);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }, false));

                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_zwd_recommendations), R.drawable.ic_virus, (v)-> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "zwd_recommendations");
                    startActivity(WebActivity.newIntent(this, getString(R.string.activity_starting_zwd_recommendations_url)));
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }));

                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_zwd_gamification), R.drawable.game, this::showGamification));

                drawerItems.add(new OptionMenuItem(getString(R.string.activity_starting_zwd_your_data_security), R.drawable.safe, (v)-> {
                    AnalyticsHelper.logEvent("StartingActivity", "button_press", "zwd_yours_data_security");
                    startActivity(WebActivity.newIntent(this, getString(R.string.activity_help_rodo_service)));
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }));
                // The adapter draws every entry with the menu_item_option layout.
                drawerList.setAdapter(new ItemTypeAdapter(this, R.layout.menu_item_option, drawerItems));

                drawerList.setOnItemClickListener(new ItemClickListener() );

                // applicationName serves as both the open and the close accessibility description.
                this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.applicationName, R.string.applicationName) {
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                        supportInvalidateOptionsMenu();
                    }
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        supportInvalidateOptionsMenu();
                    }
                };
                drawerLayout.addDrawerListener(drawerToggle);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first, so that tap opens or closes the drawer instead
        // of reaching the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.change_theme) {

            // The dialog lists every OperatorEnum name in declaration order and then "SIM", so
            // index which equals enums[which], and which == enums.length means SIM. selectOperator
            // relies on this; with, say, 4 operators, index 4 is SIM.
            final OperatorEnum enums[] = OperatorEnum.values();

            final List<String> names = new ArrayList<>(enums.length);
            for (OperatorEnum o : enums) {
                names.add(o.name());
            }
            names.add("SIM");

            PackageViewUtilsKt.showListDialog(this, getString(R.string.activity_starting_menu_changeTheme), names.toArray(new CharSequence[names.size()]), (dialog, which) -> selectOperator(enums, dialog, which));

            return true;
        } else if (itemId == R.id.invalidate_sk) {
            // Replaces the stored login with the literal "invalid_key"; nothing else is reset.
            GJDApplication.instance.dataStore.login = "invalid_key";
            return true;
        } else if (item.getItemId() == R.id.show_fcm) {
            // The token is fetched asynchronously, and the listener runs when the task completes.
            // When task1.isSuccessful() holds and task1.getResult() is non-null, the token is shown and the negative
            // button sends it by SMS with no preset recipients. Otherwise the message from
            // task1.getException() is shown, if there is one.
            Task<InstanceIdResult> task =  FirebaseInstanceId.getInstance().getInstanceId();

            OnCompleteListener<InstanceIdResult> listener = task1 -> {
                if ( task1.isSuccessful() && null != task1.getResult() ) {
                    final String fcmToken = task1.getResult().getToken();
                    String.format("FCM token: %s", fcmToken);
                    DialogInterface.OnClickListener list = (dialog, which) -> {
                        if ( DialogInterface.BUTTON_NEGATIVE == which ) {
                            PackageViewUtilsKt.sendSmsToMany(this, Collections.<String>emptyList(), fcmToken, true);
                        }
                    };

                    PackageViewUtilsKt.showDialog(this, null, fcmToken, getString(R.string.close), getString(R.string.send), list);
                } else if ( null != task1.getException() ) {
                    PackageViewUtilsKt.showSimpleDialog(this, null, task1.getException().getMessage());
                }

            };

            // The listener runs on the main thread because it shows dialogs.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);

            return true;
        } else  {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator after state restore so it matches whether the drawer was left open.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the toggle can reload its configuration-dependent resources.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPostResume() {
        super.onPostResume();

        // Priority order: a server message first, otherwise agreements, otherwise the
        // password-change prompt; at most one of these runs per resume.
        boolean messageDisplayed = false;

        MessageSet messageSet = GJDApplication.instance.dataStore.messageSet;
        // A message counts only when it has a non-empty title.
        if (null != messageSet && !TextUtils.isEmpty(messageSet.title)) {
            List<MessageSet.MessageSetButton> buttons = messageSet.buttons;

            // Without buttons, the title is shown in a simple dialog instead.
            if (!buttons.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(messageSet.title);

                // Each action fills one dialog slot (neutral, negative, positive), so a later
                // button with the same action replaces the earlier one. Buttons with any other
                // action are ignored.
                for (MessageSet.MessageSetButton button : buttons) {
                    if (MessageSet.MessageSetButton.ButtonAction.CLOSE_POPUP.equals(button.action)) {
                        builder.setNeutralButton(button.text, null);
                    } else if (MessageSet.MessageSetButton.ButtonAction.LOGOUT.equals(button.action)) {
                        builder.setNegativeButton(button.text, (dialogInterface, i) -> {
                            // Sets result -10015 and finishes, leaving the logout to the screen
                            // that launched this one.
                            setResult(-10015);
                            finish();
                        });
                    } else if (MessageSet.MessageSetButton.ButtonAction.GO_TO_WEB_PAGE.equals(button.action)) {
                        // A web-page button is added only when it has a parameter, since
                        // openButtonUrl reads parameters[0] as the URL.
                        if (button.parameters.length > 0) {
                            builder.setPositiveButton(button.text, (dialogInterface, i) -> openButtonUrl(button, dialogInterface, i));
                        }
                    }
                }
                // Not cancelable, so the dialog closes only through one of its buttons.
                builder.setCancelable(false);
                builder.show();
            } else {
                PackageViewUtilsKt.showSimpleDialog(this, null, messageSet.title);
            }

            // Cleared so the message is shown once and not again on the next resume.
            GJDApplication.instance.dataStore.messageSet = null;

            messageDisplayed = true;
        }

        boolean sendAgreementsDisplayed = false;

        if (!messageDisplayed) {
            if ((null != getIntent()) && !isFinishing() && null != GJDApplication.instance && null != GJDApplication.instance.dataStore && ( GJDApplication.instance.dataStore.agreementsRequired ) ) {
                // agreements
                boolean displayedAfterRegistration = getIntent() != null && getIntent().getBooleanExtra("pl.fenlalia.gjd.IntentExtras.AFTER_REGISTRATION", false);

                // The remote flag depends on whether this screen follows registration; both flags
                // default to true.
                if ( displayedAfterRegistration ? getScreenConfig().getBooleanParam("showAgreementsRequestDirectlyAfterRegistration", true) :  getScreenConfig().getBooleanParam("showAgreementsRequest", true)) {
                    // The listener gets the response together with the after-registration flag.
                    executeRequestWithOptions(new GetAlarmsRequest(), new StartingAgreementsListener(StartingActivity.this, displayedAfterRegistration), true);
                        }

                    // Set whenever agreements are required, even when the flag suppressed the
                    // request, so the password prompt still waits.
                    sendAgreementsDisplayed = true;
                }

            if ( ! sendAgreementsDisplayed ) {
                if ( !TextUtils.isEmpty(GJDApplication.instance.dataStore.passwordChangeMessage) ) {
                    PackageViewUtilsKt.showDialog(this, null, GJDApplication.instance.dataStore.passwordChangeMessage, getString(R.string.activity_starting_changePassword),
                       getString(R.string.later),
                       (dialog, which) -> {
                           dialog.dismiss();

                           // Only the positive button opens the change-password screen; "later"
                           // just dismisses.
                           if ( DialogInterface.BUTTON_POSITIVE == which ) {
                               Intent intent = new Intent(this, ChangePasswordWithoutOldPasswordActivity.class);
                               intent.putExtra("pl.fenlalia.gjd.ACTION_LOGGED_IN_NEW_PASSWORD", true);
                               startActivity(intent);
                           }
                       });
                   // Cleared right after showing, whichever button is pressed, so the prompt
                   // appears only once.
                   GJDApplication.instance.dataStore.passwordChangeMessage = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // startService on a running service only delivers another start command, so this check
        // merely avoids redundant starts.
        if ( ! PollingService.running ) {
            startService(new Intent(this, GJDPingService.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opens only when both the RWD URL and title are non-null and non-empty, and only if this
        // instance has not already opened it.
        if ( !rwdShown && null != GJDApplication.instance.dataStore
                && null != GJDApplication.instance.dataStore.rwdUrl && !GJDApplication.instance.dataStore.rwdUrl.isEmpty()
                && null != GJDApplication.instance.dataStore.rwdTitle && !GJDApplication.instance.dataStore.rwdTitle.isEmpty() ) {
            String title = GJDApplication.instance.dataStore.rwdTitle;
            String url = GJDApplication.instance.dataStore.rwdUrl;

            Intent intent = new Intent(this, RwdLsActivity.class);
            intent.putExtra("pl.fenlalia.gjd.RWD_LS_WINDOW_TITLE", title);
            intent.putExtra("pl.fenlalia.gjd.RWD_URL", url);
            startActivityForResult(intent, 19);

            rwdShown = true;
        }
    }

    /**
     * @param view
     */
    public void addToService(View view){

        // When not authorized, the tap only closes the drawer.
        if ( GJDApplication.instance.isAuthorized() ) {
            AnalyticsHelper.logEvent("StartingActivity", "button_press", "menu_add_to_service");

            Intent intent = new Intent(this, ContactsListActivity.class);
            startActivityForResult(intent, 1);
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showGamification(View view) {
        AnalyticsHelper.logEvent("StartingActivity", "button_press", "zwd_gamification");
        String gamificationUrl = null;
        // The choice depends on operator declaration order: ordinals 3 and 4 share one URL, so
        // reordering OperatorEnum changes which page opens.
        switch (GJDApplication.instance.getCurrentOperator().ordinal()) {
            case 0:
                gamificationUrl = getString(R.string.activity_main_map_operator_gamification_play);
                break;
            case 1:
                gamificationUrl = getString(R.string.activity_main_map_operator_gamification_plus);
                break;
            case 2:
                gamificationUrl = getString(R.string.activity_main_map_operator_gamification_tmobile);
                break;
            case 3:
            case 4:
                gamificationUrl = getString(R.string.activity_main_map_operator_gamification_orange);
                break;
        }

        startActivity(WebActivity.newIntent(this, gamificationUrl));
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // isFinishing separates leaving this screen for good from a plain stop such as going to
        // the background, and only the former ends the session.
        if ( isFinishing() ) {
            GJDApplication.instance.stopSession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked before the request code: -10000 from any child stops the session and is passed
        // to this screen's caller, so it travels up the chain of screens.
        if ( -10000 == resultCode ) {
            GJDApplication.instance.stopSession();

            setResult(resultCode, data);
            finish();
        } else if (requestCode == 31) {
            // Cleared for any result from the agreements screen, including cancel, so onPostResume
            // does not request agreements again.
            GJDApplication.instance.dataStore.agreementsRequired = false;

            // Only result -38 carries the agreement map to save.
            if (resultCode == -38) {
                HashMap<Long, Boolean> map = (HashMap<Long, Boolean>) data.getSerializableExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP");
                executeRequestWithOptions(new SaveAgreementsRequest(map), new StartingDisableCallback(this), true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it finishes with result -10000.
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            setResult(-10000);
            super.onBackPressed();
        }
    }

    public void selectOperator(final OperatorEnum[] enums, DialogInterface dialog, int which){
        final OperatorEnum selectedOperator;

        // The extra last entry ("SIM") falls back to the SIM operator and clears the stored one
        if ( which >= enums.length ) {
            // For "SIM", the stored operator is cleared and the operator comes from
            // OperatorEnum.getCurrentOperator.
            selectedOperator = OperatorEnum.getCurrentOperator(this);

            AppPrefs.putString("operator", null);
        } else  {
            selectedOperator = enums[which];

            AppPrefs.putString("operator",selectedOperator.getMnc());
        }

        GJDApplication.instance.setOperator(selectedOperator);

        // Finishes with -10000, the same result a back press gives.
        setResult(-10000);
        finish();
    }
    /**
     * Reached only for buttons wired in onPostResume, which requires a non-empty parameters array.
     */
    public void openButtonUrl(MessageSet.MessageSetButton button, DialogInterface dialogInterface, int i){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.URL", button.parameters[0]);
        startActivity(intent);
    }
    /**
     * Looks up the tapped entry by position in drawerList's adapter and runs its click listener
     * with the tapped view.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ItemTypeAdapter adapter = (ItemTypeAdapter) drawerList.getAdapter();
            MenuItem2 item = (MenuItem2) adapter.getItem(position);
            // Entries without a listener ignore taps.
            if ( null != item.listener ) {
                item.listener.onClick(view);
            }
        }
    }
}
