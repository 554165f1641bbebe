/*
 * Adds a new child or edits an existing one. A Child parcel in the launching intent selects edit
 * mode and prefills the form; without one the fields start empty or are filled from the inherited
 * contact. validateAndSave runs the three field validators and, when adding, shows a confirmation
 * dialog before saveChild sends an InviteRequest. The response either reports an error or records
 * the child and continues to onChildSaved, which first uploads any pending photo (onPhotoUploaded
 * then calls back in) or else sets the result and finishes. The flags editMode, hasChanges and the
 * inherited pendingUpload choose the branches, and pendingChildId carries the new id across the
 * invitation SMS step.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.PackageViewUtilsKt;

import common.internal.NotificationHelper;

import java.io.File;

import app.ui.handlers.ChildDeletedHandler;
import app.ui.handlers.TrackerCrudHandler;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.network.address.ServerAddressProvider;
import app.request.DeleteRequest;
import app.request.InviteRequest;
import app.request.TrackerCrudRequest;
import app.data.event.ValueResponse;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.ErrorClearingTextWatcher;
import app.analytics.ImageCache;
import app.util.ImageUtils;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.EditCustomPhotoActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.view.PhoneNumberEditText;
import pl.fenlalia.gjd_zwd.R;

/**
 * Uses photoImageView, pendingUpload, contact, uploadPhoto, executeRequest and the remote-text
 * helpers inherited through EditCustomPhotoActivity, and overrides its upload URL, photo id and
 * upload-finished callback.
 */
public class ChildEditActivity extends EditCustomPhotoActivity {

    /**
     * Null while adding; set from the intent extra in onCreate and again from saved state in
     * onRestoreInstanceState.
     */
    public Child editedChild;
    /**
     * Phone text captured after prefilling; the later phone watcher compares against it to show or
     * hide the number notice.
     */
    public String initialMsisdn = null;
    /**
     * Set by any edit of the three fields; when false, validateAndSave skips validation and only
     * uploads a photo or finishes.
     */
    public boolean hasChanges = false;

    /**
     * Computed once in onCreate from the intent's Child; every later add/edit branch reads this
     * flag.
     */
    public boolean editMode;

    public TextView nameEditText;
    public TextInputLayout nameInputLayout;
    public PhoneNumberEditText msisdnEditText;
    public TextInputLayout phoneInputLayout;
    public EditText emailEditText;
    public TextView operatorsExceptionView;
    public ViewGroup trackersLayout;
    public Button saveButton;
    public Button readMoreButton;
    public Button editPhotoButton;

    /**
     * Id returned by a successful add, held while the invitation SMS is sent; it is stored in
     * instance state so onActivityResult can still finish the save after recreation.
     */
    public Long pendingChildId;

    @Override
    public String getUploadUrl() {
        ServerAddressProvider sap = GJDApplication.instance.getServerConfiguration();
        return sap.getString(R.string.upload_address_child_avatar_p1, sap.getServerAddress());
    }

    @Override
    public Long getPhotoId() {
        if (editedChild != null)
            return editedChild.getId();
        else return null;
    }

    @Override
    public void onPhotoUploaded(long id, File photoSource) {
        if (editMode) {
            // The cache lookup runs before this upload's bitmap is cached below, so "change" means
            // the child already had a cached image.
            AnalyticsHelper.logEvent(
                    "ChildEditActivity",
                    "edit_photo",
                    ImageCache.getInstance().getBitmapById(editedChild.getId()) != null ? "change" : "add"
            );
        } else {
            AnalyticsHelper.logEvent(
                    "ChildEditActivity",
                    "add_photo",
                    contact != null && contact.photoUri != null ? "from_contacts" : "manually"
            );
        }
        // use the shown image as it is, or draw it onto a new bitmap of its intrinsic size
        Drawable drawable = photoImageView.getDrawable();
        // The intrinsic size is used only for the non-bitmap case, where it sizes the new
        // ARGB_8888 bitmap.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
        }
        ImageCache.getInstance().cacheBitmap(id, bitmap);
        // The temporary source file is removed once its image is cached; the delete result is not
        // checked.
        photoSource.delete();
        // In add mode the save continues through onChildSaved with the uploaded id; in edit mode
        // only the result is set and the activity stays open.
        if (editedChild == null) {
            onChildSaved(id);
        } else {
            returnResult(editedChild.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_edit);
        Intent intent = getIntent();
        // Preset so that leaving without saving reports a cancellation; returnResult later
        // overwrites this.
        setResult(RESULT_CANCELED);

        this.editedChild = intent.getParcelableExtra("pl.fenlalia.gjd.LOCALIZABLE");
        photoImageView = (ImageView) findViewById(R.id.activity_child_edit_photo_image_view);
        nameEditText = (TextView) findViewById(R.id.activity_edit_child_name);
        nameInputLayout = (TextInputLayout) findViewById(R.id.activity_edit_child_name_input_layout);
        msisdnEditText = (PhoneNumberEditText) findViewById(R.id.activity_edit_child_msisdn);
        phoneInputLayout = (TextInputLayout) findViewById(R.id.activity_edit_child_phone_input_layout);
        emailEditText = (EditText) findViewById(R.id.activity_edit_child_email);
        operatorsExceptionView = (TextView) findViewById(R.id.activity_edit_child_play_and_other_operators_exception);
        trackersLayout = (ViewGroup) findViewById(R.id.activity_child_edit_attached_trackers_layout);
        saveButton = (Button) findViewById(R.id.activity_child_edit_next_button);
        readMoreButton = (Button) findViewById(R.id.activity_child_edit_read_more_button);
        editPhotoButton = (Button) findViewById(R.id.activity_edit_child_add_edit_photo);
        View trackerLayout = findViewById(R.id.activity_child_edit_tracker_layout);

        // Edit mode depends only on whether the intent carried a Child.
        editMode = editedChild != null;

        photoImageView.setOnClickListener(v -> showPhotoSourceDialog());
        editPhotoButton.setOnClickListener(v -> showPhotoSourceDialog());
        saveButton.setOnClickListener(v -> validateAndSave());
        readMoreButton.setVisibility(View.GONE);

        // The read-more button appears only when adding, and only if remote config supplies a
        // non-empty about_service_url.
        if (editedChild == null) {
            final String aboutUrl = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("about_service_url");
            if (!TextUtils.isEmpty(aboutUrl)) {
                readMoreButton.setVisibility(View.VISIBLE);
                // The tag marks that the button was enabled here, which onActionBarHiddenChanged
                // checks before showing it again.
                readMoreButton.setTag(true);
                readMoreButton.setOnClickListener(v -> {
                    AnalyticsHelper.logEvent("ChildEditActivity", "button_press", "read_more");
                    startActivity(WebActivity.newIntent(ChildEditActivity.this, aboutUrl));
                });
            }
        }

        // This watcher is registered before the fields are prefilled below, so the setText calls
        // for a contact also set hasChanges to true; edit mode resets it after prefilling.
        final TextWatcher changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        nameEditText.addTextChangedListener(changeWatcher);
        msisdnEditText.addTextChangedListener(changeWatcher);
        emailEditText.addTextChangedListener(changeWatcher);

        // Blur validation is used only for its field error and analytics; the returned message is
        // ignored here.
        nameEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateName(nameEditText.getText().toString());
            }
        });

        msisdnEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // Validates the raw phone text from PhoneNumberEditText, whereas validateAndSave
                // strips spaces from getText instead.
                String msisdn = msisdnEditText.getRawText();
                validateMsisdn(msisdn);
            }
        });

        // validateEmail sets no input-layout error, so leaving the email field only logs an
        // analytics event when the value is invalid.
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateEmail(emailEditText.getText().toString());
            }
        });

        // Default wording chosen by mode; setTextFromKey at the end of onCreate may replace it
        // with remote text.
        operatorsExceptionView.setText(getString(
                editMode ? R.string.activity_childEdit_numberChangeWarning : R.string.activity_childEdit_invitationInfo)
        );

        // Edit mode prefills from the Child; the setText calls trip the change watcher, hence the
        // reset of hasChanges afterwards.
        if (editMode) {
            nameEditText.setText(editedChild.getName());
            ImageCache.getInstance().loadChildImage(editedChild, photoImageView, null);
            editPhotoButton.setText(R.string.activity_childEdit_changePhoto);
            msisdnEditText.setText(editedChild.getMsisdn());
            emailEditText.setText(editedChild.getEmail());
            hasChanges = false;
            saveButton.setText(getString(R.string.save));
            readMoreButton.setVisibility(View.GONE);
            operatorsExceptionView.setVisibility(View.GONE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.activityNames_editChild);
            }

            // The tracker section is made visible only if any tracker the application knows about
            // is a personal tracker; otherwise it keeps its inflated visibility.
            boolean personalTrackerExists = false;
            for (GpsTracker tracker : GJDApplication.instance.getGpsTrackers()) {
                if (DeviceType.PERSONAL_TRACKER.equals(tracker.getDeviceType())) {
                    personalTrackerExists = true;
                    break;
                }
            }
            if (personalTrackerExists) {
                trackerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Contact-based add: a readable contact photo is shown at once and pendingUpload is
            // set, so onChildSaved uploads it after the child is created.
            if (contact != null) {
                if (contact.photoUri != null) {
                    Bitmap bitmap = ImageUtils.loadBitmapFromUri(this, contact.photoUri);
                    if (bitmap != null) {
                        ImageUtils.showImage(this, photoImageView, bitmap, R.drawable.img_child_default_photo_large);
                        editPhotoButton.setText(R.string.activity_childEdit_changePhoto);
                        pendingUpload = true;
                    }
                }

                // The contact name is trimmed, single spaces become underscores, characters
                // outside the allowed class are removed, and the result is cut to 12. Example: "My
                // Kid-1 home" becomes "My_Kid-1_home" (13), then "My_Kid1_home" (12), so only the
                // characters toast is shown.
                String fixedName = contact.displayName;
                // The regex replaces only the space character; other whitespace inside the name is
                // removed by the character filter below.
                fixedName = fixedName.trim().replaceAll(" ", "_");
                int startLength = fixedName.length();

                fixedName = fixedName.replaceAll("[^a-z\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017cA-Z\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u01790-9_]", "");

                // The filter is measured against the length after trimming and underscoring, so
                // trimmed edge spaces do not count as filtered characters.
                boolean charsWereFiltered = fixedName.length() < startLength;
                boolean lengthChanged = fixedName.length() > 12;
                if (lengthChanged) {
                    fixedName = fixedName.substring(0, 12);
                }

                // One toast tells which rule changed the name: both, filtering only, or length
                // only.
                if (charsWereFiltered || lengthChanged) {
                    String message = charsWereFiltered && lengthChanged ? getString(R.string.activity_childEdit_format_chars_length) :
                            charsWereFiltered ? getString(R.string.activity_childEdit_format_chars) :
                                    getString(R.string.activity_childEdit_format_length);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }

                nameEditText.setText(fixedName);
                // The first keyword fills the phone field and the first alias fills the email
                // field; empty lists leave the field empty.
                msisdnEditText.setText(contact.keywords.isEmpty() ? null : contact.keywords.get(0));
                emailEditText.setText(contact.aliases.isEmpty() ? null : contact.aliases.get(0));
                // Add mode always counts as changed, so validateAndSave validates and submits even
                // with untouched fields.
                hasChanges = true;
            } else {
                trackerLayout.setVisibility(View.GONE);
                hasChanges = true;
            }
        }

        // Captured after all prefilling, so the prefilled number itself does not trigger the
        // number-change notice.
        initialMsisdn = msisdnEditText.getText().toString();

        // Registered after prefilling so those setText calls never toggle the notice; later, any
        // phone text different from the initial value shows it.
        msisdnEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (initialMsisdn == null || !s.toString().equals(initialMsisdn)) {
                    operatorsExceptionView.setVisibility(View.VISIBLE);
                } else {
                    operatorsExceptionView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // These watchers receive the layouts on which validateName and validateMsisdn set their
        // errors.
        nameEditText.addTextChangedListener(new ErrorClearingTextWatcher(nameInputLayout));
        msisdnEditText.addTextChangedListener(new ErrorClearingTextWatcher(phoneInputLayout));

        // Remote-keyed texts are applied last and may override the defaults chosen above for each
        // mode.
        setTitleFromKey(editMode ? "childEdit_edit_header" : "childEdit_add_header");
        setTextFromKey(editPhotoButton, editMode ? "childEdit_photo_editButton_text" : "childEdit_photo_addButton_text");
        setHintFromKey(nameInputLayout, "childEdit_name_input_hint");
        setHintFromKey(phoneInputLayout, "childEdit_phone_input_hint");
        setTextFromKey(operatorsExceptionView, editMode ? "childEdit_edit_message" : "childEdit_add_message");
        setTextFromKey(saveButton, editMode ? "childEdit_edit_saveButton_text" : "childEdit_add_saveButton_text");
        setTextFromKey(readMoreButton, "childEdit_readMoreButton_text");
    }

    @Override
    public void onActionBarHiddenChanged(boolean visible) {
        // The controls are inverted against the action bar: shown bar hides the photo, photo
        // button and read-more; hidden bar shows them. Read-more additionally needs add mode and
        // the tag set in onCreate.
        int visibility = visible ? View.GONE : View.VISIBLE;
        readMoreButton.setVisibility(editedChild == null && readMoreButton.getTag() != null ? visibility : View.GONE);
        photoImageView.setVisibility(visibility);
        editPhotoButton.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code -29 from any request is passed straight back to this activity's caller, and
        // the activity closes.
        if (resultCode == -29) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 50002) {
            // back from sending the invitation
            onChildSaved(pendingChildId);
        } else {
            // All other results go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.child_edit, menu);
        // When adding, the menu keeps neither save nor remove, so saving goes through the button
        // only.
        if (editedChild == null) {
            menu.removeItem(R.id.save_child);
            menu.removeItem(R.id.remove_child);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.remove_child: {
                String message, positive, negative;
                message = getRemoteOrDefault("childEdit_confirmDelete_popup_message", getString(R.string.activity_childEdit_deleteQuestion_p1));
                positive = getRemoteOrDefault("childEdit_confirmDelete_popup_positiveButton_text", getString(R.string.delete));
                negative = getRemoteOrDefault("childEdit_confirmDelete_popup_negativeButton_text", getString(R.string.no));
                // The delete message is formatted with the child's name and number as its two
                // arguments; confirmation continues in onChildDeleteConfirmed.
                PackageViewUtilsKt.showDialog(
                        this,
                        null,
                        String.format(message, editedChild.getName(), editedChild.getMsisdn()),
                        positive,
                        negative,
                        this::onChildDeleteConfirmed
                );
                return true;
            }
            case R.id.save_child:
                validateAndSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match those written in onSaveInstanceState, restoring the edited child and any id
        // awaiting the SMS step.
        this.editedChild = savedInstanceState.getParcelable("pl.fenlalia.gjd.LOCALIZABLE");
        this.pendingChildId = (Long) savedInstanceState.getSerializable("pl.fenlalia.gjd.IntentExtras.ID");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt on every resume so the list reflects the Child's current attached
        // trackers.
        trackersLayout.removeAllViews();

        if (editedChild != null) {
            for (final GpsTracker tracker : editedChild.getAttachedTrackers()) {
                View item = getLayoutInflater().inflate(R.layout.activity_child_edit_tracker, trackersLayout, false);
                ImageView imageView = (ImageView) item.findViewById(R.id.activity_child_edit_tracker_icon_image_view);
                TextView nameView = (TextView) item.findViewById(R.id.activity_child_edit_tracker_name_text_view);
                View delete = item.findViewById(R.id.activity_child_edit_tracker_delete);
                nameView.setText(tracker.getName());
                // The tracker id tag lets the detach handler find and remove this row later.
                item.setTag(tracker.getId());

                ImageCache.getInstance().loadChildImage(tracker, imageView, null);
                trackersLayout.addView(item);
                delete.setOnClickListener(v -> {
                    PackageViewUtilsKt.showDialog(
                            this,
                            null,
                            getString(R.string.activity_childEdit_detachTracker_p1, tracker.getName()),
                            getString(R.string.yes),
                            getString(R.string.no),
                            (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Detaching clears the tracker's child link and sends an
                                    // UPDATE; the row is removed at once without waiting for the
                                    // response.
                                    tracker.setAttachedToChildId(null);
                                    executeRequest(
                                            new TrackerCrudRequest(CrudActionType.UPDATE, tracker),
                                            new TrackerCrudHandler(this)
                                    );

                                    View view = trackersLayout.findViewWithTag(tracker.getId());
                                    if (view != null)
                                        trackersLayout.removeView(view);
                                }
                            }
                    );
                });
            }
        }
        trackersLayout.forceLayout();
        // The list is hidden when no tracker rows were added, including in add mode.
        if (trackersLayout.getChildCount() > 0) {
            trackersLayout.setVisibility(View.VISIBLE);
        } else {
            trackersLayout.setVisibility(View.GONE);
        }

        // Called with false so the photo controls, and read-more where allowed, are visible after
        // each resume.
        onActionBarHiddenChanged(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pl.fenlalia.gjd.LOCALIZABLE", editedChild);
        outState.putSerializable("pl.fenlalia.gjd.IntentExtras.ID", pendingChildId);
    }

    /**
     * On confirmation, cancels both notifications tied to the child, then sends the DeleteRequest,
     * whose handler deals with the outcome.
     */
    public void onChildDeleteConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NotificationHelper.cancelLocatingNotification(editedChild.getId());
            // Notification ids are ints, so the absolute id is truncated. Example: -5 gives 5, and
            // 4294967301 (2^32 + 5) also gives 5.
            int notifId = (int) Math.abs(editedChild.getId());
            NotificationHelper.getNotificationManager().cancel("pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG", notifId);
            DeleteRequest req = new DeleteRequest(editedChild.getId());
            executeRequest(req, new ChildDeletedHandler(ChildEditActivity.this), true);
        }
    }

    public final void saveChild(final String name, final String msisdn, final String email, final boolean self) {
        // Clears the listener so repeated taps cannot send a second request while this one runs.
        // Cases 1, 2 and 3 rebind it to validateAndSave; case 0 in add mode rebinds it to sending the
        // SMS.
        saveButton.setOnClickListener(null);
        // The child id is included only in edit mode; when adding it is null.
        InviteRequest request = new InviteRequest(name, msisdn, email, editedChild != null ? editedChild.getId() : null);
        executeRequest(request, new ResultCallbackAdapter() {
            // sends the invitation SMS, to the user's own contact when adding themselves
            public void sendInvitationSms(boolean self, String msisdn, ValueResponse response, View view) {
                String smsLabel, smsContent;
                // For self the SMS text comes from a remote or local template with the number
                // filled in; otherwise the server response label is the content and the number is
                // the label.
                if (self) {
                    smsContent = getRemoteOrDefault("childEdit_confirmationDialog_self_smsContent", getString(R.string.activity_childEdit_confirmationDialog_self_sms_content));
                    smsLabel = getRemoteOrDefault("childEdit_confirmationDialog_self_smsLa", getString(R.string.activity_childEdit_confirmationDialog_self_sms_la));
                    smsContent = String.format(smsContent, msisdn);
                } else {
                    smsContent = response.label;
                    smsLabel = msisdn;
                }
                PackageViewUtilsKt.sendSms(ChildEditActivity.this, smsLabel, smsContent, false);
            }

            @Override
            public void onResponse(BaseBean aResponse) {
                ValueResponse response = (ValueResponse) aResponse;
                // The response count selects the branch; a count other than 0 to 3 matches no
                // case, and the save button then stays without a listener.
                switch (response.count) {
                    case 0: {
                        // On success the response timestamp serves as the child's id.
                        final Long id = response.timestamp;
                        // Updates the matching child in the application list or appends a new one,
                        // so the list reflects the save immediately.
                        Child child = GJDApplication.instance.getChild(id);
                        if (child == null) {
                            child = new Child();
                            GJDApplication.instance.getChildren().add(child);
                        }
                        child.setId(id);
                        child.setName(nameEditText.getText().toString());
                        // The stored number has spaces removed, matching the value validated in
                        // validateAndSave.
                        child.setMsisdn(msisdnEditText.getText().toString().replace(" ", ""));
                        child.setEmail(emailEditText.getText().toString());

                        if (!TextUtils.isEmpty(emailEditText.getText().toString())) {
                            AnalyticsHelper.logEvent("ChildEditActivity", "add_user_email", null);
                        }

                        if (editMode) {
                            AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "edit_data");
                            AnalyticsHelper.logEvent("ChildEditActivity", "add_to_localize_test", getIntent().getStringExtra("experiment_variant_location"));

                            onChildSaved(id);
                        } else {
                            AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "new_data");
                            AnalyticsHelper.logEvent("ChildEditActivity", "add_msisdn", contact != null ? "from_contacts" : "manually");

                            // A list size of one after adding means this is the first child.
                            if(GJDApplication.instance.getChildren().size() == 1){
                                AnalyticsHelper.logEvent("ChildEditActivity", "add_msisdn_first", null);
                            }

                            // Add mode pauses here: the id is kept, the button is rebound to
                            // resend the invitation SMS, and it is triggered once.
                            // onActivityResult with request code 50002 resumes through
                            // onChildSaved.
                            pendingChildId = id;
                            saveButton.setOnClickListener(v -> sendInvitationSms(self, msisdn, response, v));
                            saveButton.callOnClick();
                        }
                        break;
                    }
                    case 1:
                        AnalyticsHelper.logEvent("ChildEditActivity", "submission_error", "child_exists");
                        Toast.makeText(ChildEditActivity.this, getString(R.string.activity_childEdit_alreadyExists), Toast.LENGTH_LONG).show();
                        saveButton.setOnClickListener(v -> validateAndSave());
                        break;
                    case 2:
                        AnalyticsHelper.logEvent("ChildEditActivity", "submission_error", "wrong_operator");
                        Toast.makeText(ChildEditActivity.this, getString(R.string.activity_childEdit_wrongOperator), Toast.LENGTH_LONG).show();
                        saveButton.setOnClickListener(v -> validateAndSave());
                        break;
                    case 3:
                        AnalyticsHelper.logEvent("ChildEditActivity", "submission_error", "smart_watch_number");
                        // This case opens AddDeviceActivity with the typed name under request code
                        // 1; a -29 result from it closes this activity too.
                        Intent intent = new Intent(ChildEditActivity.this, AddDeviceActivity.class);
                        intent.putExtra("pl.fenlalia.gjd.IntentExtras.NAME", nameEditText.getText().toString());
                        saveButton.setOnClickListener(v -> validateAndSave());
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        }, true);
    }

    /**
     * Result code -11 for edits, -26 for additions, with the child id as an extra; the caller
     * decides when to finish.
     */
    public final void returnResult(long childId) {
        Intent data = new Intent();
        data.putExtra("pl.fenlalia.gjd.IntentExtras.ID", childId);
        int resultCode = editMode ? -11 : -26;
        setResult(resultCode, data);
    }

    public final void onChildSaved(long id) {
        // A pending photo is uploaded first, and onPhotoUploaded continues the flow with the same
        // id.
        if (pendingUpload) {
            if (editMode) {
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "edit_data_photo");
            } else {
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "new_data_photo");
            }
            uploadPhoto(id);
        } else {
            if (editMode) {
                Toast.makeText(ChildEditActivity.this, getString(R.string.activity_childEdit_childSaved), Toast.LENGTH_LONG).show();
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "edit_success");
            } else {
                // When adding, the current time is recorded under the new id in the application's
                // timestamps map.
                GJDApplication.instance.timestamps.put(id, System.currentTimeMillis());
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "addition_success");
                // The place-onboarding flag is set if this is the only child, if there are two and
                // the first child's number equals the session token, or if no places exist;
                // otherwise it is left unchanged.
                if (GJDApplication.instance.getChildren().size() == 1) {
                    AppPrefs.setPlaceOnboardingShown(true);
                } else if (GJDApplication.instance.getChildren().size() == 2
                        && GJDApplication.instance.getChildren().get(0).getMsisdn().equals(GJDApplication.instance.getSessionToken())) {
                    AppPrefs.setPlaceOnboardingShown(true);
                } else if (GJDApplication.instance.getPlaces().isEmpty()) {
                    AppPrefs.setPlaceOnboardingShown(true);
                }
            }
            returnResult(id);
            finish();
        }
    }

    public final void validateAndSave() {
        // The change check comes first: with no text edits, only a pending photo in edit mode is
        // uploaded, and anything else just finishes.
        if (hasChanges) { // save data
            String name = nameEditText.getText().toString().trim();
            String msisdn = msisdnEditText.getText().toString().replace(" ", "");
            String email = emailEditText.getText().toString();
            // Self is detected by comparing the space-stripped number with the session token.
            boolean self = msisdn.equals(GJDApplication.instance.getSessionToken());

            StringBuilder validationMessage = new StringBuilder();
            // All three validators always run, so every field shows its error; each returns an
            // empty string when valid, and saving proceeds only if the concatenation is empty.
            validationMessage.append(validateName(name));
            validationMessage.append(validateMsisdn(msisdn));
            validationMessage.append(validateEmail(email));

            boolean canSave;
            if (TextUtils.isEmpty(validationMessage)) {
                canSave = true;
            } else {
                canSave = false;
                Toast.makeText(this, validationMessage.toString(), Toast.LENGTH_LONG).show();
            }

            if (!canSave) {
                return;
            }

            // Edits are sent directly, while additions first need a confirmation dialog whose
            // message has the number inserted and is rendered as HTML.
            if (editMode) {
                saveChild(name, msisdn, email, self);
            } else {
                String message, positive, negative;
                final String nameF = name;
                final String msisdnF = msisdn;
                final String emailF = email;
                final boolean selfF = self;

                if (self) {
                    message = getRemoteOrDefault("childEdit_confirmationDialog_self_message", getString(R.string.activity_childEdit_confirmationDialog_self_message_p1));
                    positive = getRemoteOrDefault("childEdit_confirmationDialog_self_positiveButton_text", getString(R.string.activity_childEdit_confirmationDialog_self_positiveButton_text));
                    negative = getRemoteOrDefault("childEdit_confirmationDialog_self_negativeButton_text", getString(R.string.activity_childEdit_confirmationDialog_self_negativeButton_text));
                } else {
                    message = getRemoteOrDefault("childEdit_confirmationDialog_child_message", getString(R.string.activity_childEdit_confirmationDialog_child_message_p1));
                    positive = getRemoteOrDefault("childEdit_confirmationDialog_child_positiveButton_text", getString(R.string.activity_childEdit_confirmationDialog_child_positiveButton_text));
                    negative = getRemoteOrDefault("childEdit_confirmationDialog_child_negativeButton_text", getString(R.string.activity_childEdit_confirmationDialog_child_negativeButton_text));
                }
                PackageViewUtilsKt.showDialog(
                        this,
                        null,
                        PackageViewUtilsKt.htmlToSpanned(String.format(message, msisdn)),
                        positive,
                        negative,
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                saveChild(nameF, msisdnF, emailF, selfF);
                            }
                        }
                );
            }
        } else { // either only photo or nothing
            // Only a photo changed in edit mode: it is uploaded for the existing id, and
            // onPhotoUploaded then sets the result.
            if (pendingUpload && editMode) {
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "only_photo");
                uploadPhoto(editedChild.getId());
            } else {
                AnalyticsHelper.logEvent("ChildEditActivity", "changes_saved", "nothing");
                finish();
            }
        }
    }

    /**
     * Empty and length checks exclude each other, but the charset check and the duplicate check
     * (add mode only, exact name match against every existing child) run independently. Each
     * failure sets the name field's error, so the last failing check's text is the one displayed.
     */
    public final String validateName(String name) {
        StringBuilder validationMessage = new StringBuilder();
        if (name.isEmpty()) {
            String message = getString(R.string.global_fieldValidation_childNameEmpty);

            if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
            validationMessage.append(message);

            nameInputLayout.setError(message);
            nameInputLayout.setErrorEnabled(true);

            AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "child_name");
        } else if (!PackageViewUtilsKt.isValidNameLength(name)) {
            String message = getString(R.string.global_fieldValidation_nameIncorrectLength);

            if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
            validationMessage.append(message);

            nameInputLayout.setError(message);
            nameInputLayout.setErrorEnabled(true);

            AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "child_name");
        }

        if (!PackageViewUtilsKt.isAlphanumericPolish(name, false)){
            String message = getString(R.string.global_fieldValidation_nameIncorrectCharset);

            if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
            validationMessage.append(message);

            nameInputLayout.setError(message);
            nameInputLayout.setErrorEnabled(true);

            AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "child_name");
        }

        if (!editMode) {
            for (Child existingChild : GJDApplication.instance.getChildren()) {
                if (existingChild.getName().equals(name)) {
                    String message = getString(R.string.activity_childEdit_childNameDuplicate_p1, name);

                    if (validationMessage.length() > 0)
                        validationMessage.append(getString(R.string.newLine));
                    validationMessage.append(message);

                    nameInputLayout.setError(message);
                    nameInputLayout.setErrorEnabled(true);

                    AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "child_name");
                }
            }
        }
        return validationMessage.toString();
    }

    /**
     * At most one message is produced: empty takes precedence over the phone-format check.
     */
    public final String validateMsisdn(String msisdn) {
        StringBuilder validationMessage = new StringBuilder();
        if (TextUtils.isEmpty(msisdn)) {
            String message = getString(R.string.global_fieldValidation_childMsisdnEmpty);

            if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
            validationMessage.append(message);

            phoneInputLayout.setError(message);
            phoneInputLayout.setErrorEnabled(true);

            AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "msisdn");
        } else if (!PackageViewUtilsKt.isValidPhone(msisdn)) {
            String message = getString(R.string.global_fieldValidation_msisdnIncorrect);

            if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
            validationMessage.append(message);

            phoneInputLayout.setError(message);
            phoneInputLayout.setErrorEnabled(true);

            AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "msisdn");
        }
        return validationMessage.toString();
    }

    /**
     * An empty email is accepted; a non-empty invalid one returns a message and logs analytics but
     * sets no field error.
     */
    public final String validateEmail(String email) {
        StringBuilder validationMessage = new StringBuilder();
        if (!email.isEmpty()) {
            if (!PackageViewUtilsKt.isValidEmail(email)){
                String message = getString(R.string.global_fieldValidation_emailInvalid);

                if (validationMessage.length() > 0) validationMessage.append(getString(R.string.newLine));
                validationMessage.append(message);

                AnalyticsHelper.logEvent("ChildEditActivity", "invalid_value", "email");
            }
        }
        return validationMessage.toString();
    }
}
