/*
 * Runs a paged wizard that registers a device whose IMEI and server device-type response come from
 * DeviceTypeCallback. onCreate builds the first pages from that response. The fragments report
 * back through the listener methods, which store the names and contacts and call saveTracker to
 * send a create or update request. When onCrudResponse sees a newly created tracker, it may add
 * the watch to the phone's contacts. It then appends either a one-time-code page or the setup
 * pages, some of them only after further server replies. The pages list is shared with the
 * adapter, and every change to it is followed by notifyDataSetChanged. goToNextPage finishes the
 * wizard after the last page.
 */
package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dialog.PackageViewUtilsKt;
import app.permission.PermissionCallback;
import app.model.SavedContact;
import app.model.RecordDetails;
import app.mypackages.TrackerLocalizationSettingsFragment;
import app.ralnevio.fragment.SimCardIntroFragment;
import app.ralnevio.fragment.SimCardInfoFragment;
import app.ralnevio.fragment.AddPhotoFragment;
import app.ralnevio.fragment.MsisdnFragment;
import app.ralnevio.fragment.ParentNameFragment;
import app.ralnevio.fragment.WatchNameFragment;
import core.base.tracking.fragments.setup.SetupInfoStepFragment;
import app.ralnevio.fragment.SmartWatchOtcFragment;
import app.ralnevio.fragment.HowWeLocalizeFragment;
import app.ralnevio.fragment.SmartWatchPlaceFragment;
import app.listener.CloseListener;
import app.listener.DeleteListener;
import app.listener.ResultListener;
import app.listener.ScreenListener;
import app.network.ResultCallbackAdapter;
import app.network.address.ServerAddressProvider;
import app.net.request.SetFunctionalityRequest;
import app.model2.CountValue;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.request.LocationInfoRequest;
import app.request.TrackerCrudRequest;
import app.request.TrackRequest;
import app.data.event.SettingsResponse;
import app.analytics.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.AbstractAddDeviceActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;
import pl.fenlalia.gjd_zwd.R;

public class RalneVioActivity extends AbstractAddDeviceActivity
        implements ScreenListener, CloseListener, DeleteListener, ResultListener {

    /**
     * Stays null until onItemsLoaded runs; saveTracker replaces null with an empty list, so the
     * list is non-null by the time onCrudResponse reads it.
     */
    public ArrayList<SavedContact> contacts;
    /**
     * deviceName comes from onSearch and becomes the tracker and contact name. nickname comes from
     * onTitleChanged. ownerName starts as a resource default and is replaced by onFilter. All
     * three are sent on the next saveTracker.
     */
    public String nickname, deviceName, ownerName;


    public FragmentPagerAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * Backing list read directly by the adapter's getCount and getItem, so pages may be appended
     * or inserted at any time as long as the adapter is notified.
     */
    public List<Fragment> pages;
    public DeviceType deviceType;
    public SettingsResponse deviceResponse;
    /**
     * True while onClear's MSISDN page sits at index 2; onBackPressed removes that index and
     * clears the flag.
     */
    public boolean extraPageAdded;
    /**
     * Set only when a new tracker is created, and passed to the one-time-code page.
     */
    public long trackerId;
    /**
     * Taken from the last CRUD response. addOneTimeCodeStep shows the code page only for INACTIVE,
     * and onDeleteRequested forces ACTIVE.
     */
    public TrackerCrudResponse.Status status;
    /**
     * One Bundle passed to every page created with Fragment.instantiate. It carries the
     * device-type response, and later also the video id added in addSetupPages.
     */
    public Bundle arguments;
    /**
     * When non-null, it is compressed to PNG and stored as the photo of the phone contact created
     * for the watch.
     */
    public Bitmap avatar;


    /**
     * An inactive device, with the remote-config flag on, gets only the one-time-code page. Every
     * other case goes straight to the setup pages. The adapter check covers calls made before
     * onCreate created the adapter.
     */
    public final void addOneTimeCodeStep() {
        if (status.equals(TrackerCrudResponse.Status.INACTIVE)
                && FirebaseRemoteConfig.getInstance().getBoolean("ralneVio_show_oneTimeCode_flag") ) {
            pages.add(SmartWatchOtcFragment.newInstance(trackerId));
            if(pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            addSetupPages();
        }
    }

    /**
     * Appends the photo page and the how-we-localize page at once. The localization settings page,
     * which needs access, and the zones page, which needs a zone count above 0, are appended only
     * when their server replies arrive. Those two can therefore land in either order, after the
     * pages already there.
     */
    public final void addSetupPages(){
        pages.add(new AddPhotoFragment());
        // The video id is written into the shared arguments before the how-we-localize page is
        // created from them.
        arguments.putString("pl.fenlalia.gjd.IntentExtras.VIDEO_ID",getString(R.string.how_we_localize_tutorial_youtube_video_id));
        pages.add(Fragment.instantiate(this, HowWeLocalizeFragment.class.getName(), arguments));
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (tracker.accessGranted()) {
            sendRequest(new LocationInfoRequest(tracker.getId()), new ResultCallbackAdapter() {
                @Override
                public void onResponse(BaseBean object) {
                    RecordDetails locationInfoBean = (RecordDetails) object;
                    TrackerLocalizationSettingsFragment fragment = TrackerLocalizationSettingsFragment.newInstance(tracker, locationInfoBean);

                    pages.add(fragment);
                    pagerAdapter.notifyDataSetChanged();
                }
            }, true);
        }
        // konfiguracja ekranu stref (tylko jesli urzadzenie wspiera)
        sendRequest(new SetFunctionalityRequest(ApplicationFunctionality.ZONES), new ResultCallbackAdapter() {
            @Override
            public void onResponse(BaseBean object) {
                CountValue countryBean = (CountValue) object;
                if (countryBean.count > 0) {
                    pages.add(Fragment.instantiate(RalneVioActivity.this, SmartWatchPlaceFragment.class.getName(), arguments));
                    if(pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, true);
    }

    /**
     * Reads the id of the tracker created by saveTracker, so the photo step has to come after the
     * tracker exists.
     */
    @Override
    public Long getPhotoId() {
        return tracker.getId();
    }

    /**
     * With 5 pages, the current index 3 moves to 4, and a call at index 4 finishes the activity
     * instead.
     */
    public void goToNextPage() {
        if(pager.getCurrentItem() < pages.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 31, or result -10017 for any request, closes the wizard; all
        // others go to the superclass.
        if (requestCode == 31 || resultCode == -10017) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // region inicjalizacja klasy
    @Override
    public void onBackPressed() {
        // On the first or last page, back uses the default handling; on any other page it moves
        // one page back.
        if(pager.getCurrentItem() == 0 || pager.getCurrentItem() == pages.size() - 1) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }

        // This runs after the page change, on any back press, so the MSISDN page at index 2 is
        // dropped whenever it was inserted.
        if(extraPageAdded) {
            pages.remove(2); // <- skasowanie extra strony
            pagerAdapter.notifyDataSetChanged();
            extraPageAdded = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_smart_watch_new);

        // wyciągnięcie IMEI urządzenia przesłanego z AddDeviceActivity
        trackerName = getIntent().getStringExtra("pl.fenlalia.gjd.IMEI");
        // The response is needed before anything else here, since its code, hidden flag and
        // setupInfo decide the device type and the first pages.
        deviceResponse = (SettingsResponse) getIntent().getSerializableExtra("pl.fenlalia.gjd.DEVICE_TYPE_RESPONSE");

        ownerName = getString(R.string.activity_ralneVio_petTracker_ownerDefaultName);

        // region konfiguracja viewpager'a
        deviceType = GJDApplication.instance.getDeviceConfig(deviceResponse.code).deviceType;

        pager = (ViewPager) findViewById(R.id.activity_add_smart_watch_new);

        arguments = new Bundle(1);
        arguments.putSerializable("pl.fenlalia.gjd.DEVICE_TYPE_RESPONSE", deviceResponse);

        pages = new ArrayList<>();

        // Hidden responses put the two SIM pages at indices 0 and 1, which is why onClear inserts
        // at index 2.
        if (deviceResponse.hidden) {
            pages.add(Fragment.instantiate(this, SimCardIntroFragment.class.getName(),  arguments));
            pages.add(Fragment.instantiate(this, SimCardInfoFragment.class.getName(),  arguments));
        }
        if (!TextUtils.isEmpty(deviceResponse.setupInfo)) {
            pages.add(Fragment.instantiate(this, SetupInfoStepFragment.class.getName(),  arguments));
        }

        pages.add(Fragment.instantiate(this, WatchNameFragment.class.getName(),  arguments));
        // Example: a WATCH response that is hidden and has setup info yields SimCardIntro,
        // SimCardInfo, SetupInfoStep, WatchName and ParentName; PET and BAND devices get no
        // ParentName page.
        if(!(DeviceType.PET.equals(deviceType) || DeviceType.BAND.equals(deviceType))) {
            pages.add(Fragment.instantiate(this, ParentNameFragment.class.getName(),  arguments));
        }

        if (DeviceType.WATCH.equals(deviceType)) {
            setTitle(R.string.activityNames_ralneVio);
        } else {
            setTitle(R.string.activityNames_addTracker);
        }

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed, and
        // neighbouring pages stay started.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            // Pages are inserted and removed in the middle (own SIM), so each page keeps its own id
            // and the pager finds it at its new position.
            @Override
            public long getItemId(int position) {
                return System.identityHashCode(pages.get(position));
            }

            // Returning POSITION_NONE for a page no longer in the list makes the pager drop it
            // after notifyDataSetChanged, while kept pages move to their new index.
            @Override
            public int getItemPosition(Object page) {
                return pages.contains(page) ? pages.indexOf(page) : POSITION_NONE;
            }
        };
        pager.setAdapter(pagerAdapter);
        // endregion
    }

    // endregion

    @Override
    public void onResult(int sequenceNo, String message, String signature) {
        // Sends the sequence number, message and signature reported by a page for the current
        // tracker, and moves on once the server answers.
        TrackRequest frame = new TrackRequest(tracker.getId(), sequenceNo, message, signature);
        sendRequest(frame, new ResultCallbackAdapter() {
            @Override
            public void onResponse(BaseBean object) {
                EmptyBean response = (EmptyBean) object;
                goToNextPage();
            }
        }, true);
    }

    @Override
    public void onClose() {
        // The image view belongs to the photo page's layout and is looked up through the activity,
        // so that page has to be attached when this runs.
        photoImageView = (ImageView) findViewById(R.id.fragment_add_smart_watch_add_photo_image_view);
        showPhotoSourceDialog();
    }

    @Override
    public String getUploadUrl() {
        ServerAddressProvider serverConfiguration = GJDApplication.instance.getServerConfiguration();
        // The upload address is a string resource formatted with the configured server address.
        return serverConfiguration.getString(R.string.upload_address_tracker_avatar_p1, serverConfiguration.getServerAddress());
    }

    @Override
    public void onDeleteRequested(long timeout) {
        status = TrackerCrudResponse.Status.ACTIVE;
        addSetupPages();
        goToNextPage();
    }

    @Override
    public void onPhotoUploaded(long oldTimestamp, File newFile) {
        // The uploaded file is decoded and cached under the old timestamp, then the local file is
        // deleted before moving on.
        ImageCache.getInstance().cacheBitmap(oldTimestamp, BitmapFactory.decodeFile(newFile.getPath()));
        newFile.delete();
        goToNextPage();
    }

    // region akcje zwiazane z obsluga wcisniecia przycisku

    @Override
    public void onFilter(String string) {
        // Empty input is ignored; otherwise the owner name is saved at once through a create or
        // update.
        if (!TextUtils.isEmpty(string)) {
            this.ownerName = string;
            saveTracker();
        }
    }

    @Override
    public void onCrudResponse(TrackerCrudResponse response) {
        // The comparison runs before super.onCrudResponse. An update that returns the same id
        // changes only status, while a differing id counts as a new tracker and runs the steps
        // below.
        boolean newTracker = tracker.getId() != response.trackerId.longValue();
        super.onCrudResponse(response);
        status = response.status;
        if (newTracker) {
            // aktualizacja trackerId używanego tylko przy doliczaniu OTC.
            trackerId = response.trackerId;

            // poinformowanie użytkownika, że dodał kontakty
            if (!contacts.isEmpty()) {
                // One contact picks the single-contact message, and two or more pick the plural
                // one.
                int messageId = contacts.size() > 1 ? R.string.activity_smartWatchContacts_added_multiple_info : R.string.activity_smartWatchContacts_added_single_info;
                PackageViewUtilsKt.createIndefiniteSnackbar(pager, messageId, R.string.ok).setAction(R.string.ok, v -> { }).show();
            }
            // urządzenie obsługujące połączenia zostaje dopisane do kontaktów telefonu
            Integer deviceModel = deviceResponse.code;
            // Only models that support the CALL function are written to the phone's contacts; the
            // others go straight to the next step.
            if (GJDApplication.instance.supportsFunction(deviceModel, TrackerFunction.CALL)) {
                requestPermission(Manifest.permission.WRITE_CONTACTS, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Cursor cursor = null;
                        try {
                            Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(tracker.getMsisdn()));
                            String[] mPhoneNumberProjection = {PhoneLookup.DISPLAY_NAME};
                            // Looks up the watch's number among existing contacts. A new contact
                            // is inserted only when the query returns zero rows, and a null cursor
                            // skips insertion.
                            cursor = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0) {
                                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                                    // The first operation creates a raw contact with an empty
                                    // account type and name. Each later row uses back reference 0
                                    // to attach to that raw contact's id.
                                    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                                            .withValue(RawContacts.ACCOUNT_TYPE, "")
                                            .withValue(RawContacts.ACCOUNT_NAME, "")
                                            .build());

                                    ops.add(ContentProviderOperation.newInsert(
                                            ContactsContract.Data.CONTENT_URI)
                                            .withValueBackReference(
                                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                                            .withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    StructuredName.CONTENT_ITEM_TYPE)
                                            .withValue(
                                                    StructuredName.DISPLAY_NAME,
                                                    deviceName)
                                            .build());

                                    ops.add(ContentProviderOperation.newInsert(
                                            ContactsContract.Data.CONTENT_URI)
                                            .withValueBackReference(
                                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                                            .withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    Phone.CONTENT_ITEM_TYPE)
                                            .withValue(Phone.NUMBER,
                                                    tracker.getMsisdn())
                                            .build());
                                    if(avatar != null) {
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                                                ContactsContract.Data.CONTENT_URI)
                                                .withValueBackReference(
                                                        ContactsContract.Data.RAW_CONTACT_ID, 0)
                                                .withValue(
                                                        ContactsContract.Data.MIMETYPE,
                                                        Photo.CONTENT_ITEM_TYPE);

                                        Bitmap bitmap = avatar;
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality value of 100 does not
                                        // change the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                                        byte[] imageBytes = stream.toByteArray();
                                        builder.withValue(Photo.PHOTO, imageBytes);
                                        ops.add(builder.build());
                                    }
                                    ContentProviderResult[] contentProviderResults = getContentResolver().applyBatch(
                                            ContactsContract.AUTHORITY, ops);
                                    // An empty result array, or no result for the raw contact
                                    // insert, is recorded to Crashlytics as a failure; the wizard
                                    // carries on anyway.
                                    if(contentProviderResults.length == 0 || contentProviderResults[0] == null){
                                        FirebaseCrashlytics.getInstance().recordException(
                                                new Exception("Smart watch contact adding failed."));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // In finally, so the wizard continues after a failed insert, an
                            // existing match or an exception.
                            addOneTimeCodeStep();
                        }
                    }

                    @Override
                    public void onDenied() {
                        // Denying the permission skips the contact but still continues the wizard.
                        addOneTimeCodeStep();
                    }
                }, getString(R.string.acitivty_ralneVio_writeContactsPermission_rationale));
            } else {
                addOneTimeCodeStep();
            }
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<SavedContact> contactsLoaded) {
        // Advances right away without waiting for the save to finish.
        this.contacts = contactsLoaded;
        saveTracker();
        goToNextPage();
    }

    /**
     * Creates the tracker the first time and updates it on every later call. The first call builds
     * a GpsTracker from deviceName and the response's code and name; later calls send the current
     * tracker. trackerName holds the IMEI from the intent, and the reply returns to this
     * activity's onCrudResponse.
     */
    public final void saveTracker() {
        if (contacts == null) {
            contacts = new ArrayList<>(0);
        }
        TrackerCrudRequest request;
        if (tracker == null) {
            tracker = new GpsTracker(deviceName);

            tracker.setDeviceModel(deviceResponse.code);
            tracker.setDeviceColor(deviceResponse.name);

            request = new TrackerCrudRequest(CrudActionType.CREATE, trackerName, tracker,
                    ownerName, nickname, contacts);
            sendRequest(request, this, true);
        } else {
            request = new TrackerCrudRequest(CrudActionType.UPDATE, trackerName, tracker,
                    ownerName, nickname, contacts);
            sendRequest(request, this, true);
        }
    }

    @Override
    public void onHide() {
        goToNextPage();
    }

    @Override
    public void onClear() {
        // Own SIM: inserts the page asking the watch's number at index 2, right after activation
        // info and activation.
        pages.add(2, Fragment.instantiate(this, MsisdnFragment.class.getName(), arguments));
        pagerAdapter.notifyDataSetChanged();
        // The flag lets onBackPressed remove this page again.
        extraPageAdded = true;
    }

    @Override
    public void onReady() {
        goToNextPage();
    }

    @Override
    public void onTitleChanged(String title) {
        // Stored only; it is sent with the next saveTracker.
        this.nickname = title;
    }

    @Override
    public void onSearch(String string) {
        // Empty input is ignored. Otherwise an existing tracker is renamed, the name is kept for
        // creation and the phone contact, and it is saved.
        if(!TextUtils.isEmpty(string)) {
            if (tracker != null) {
                tracker.setName(string);
            }
            this.deviceName = string;
            saveTracker();
        }
    }
    // endregion


}
