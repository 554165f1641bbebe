/*
 * Lets the user rename or delete a GPS tracker, change its photo and, for a personal tracker,
 * detach it from its linked child. onCreate resolves the tracker from the ID extra through the
 * application object, fills the views and reports a canceled result until a server call succeeds.
 * Save, delete and detach all send a TrackerCrudRequest with this activity as the callback.
 * onSuccess tells a deletion from an update by whether the response carries a tracker ID.
 * saveRequested decides whether onSuccess and onPhotoUploaded close the screen or only set its
 * result.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.model.TrackableObject;
import app.network.ResultCallback;
import app.network.address.ServerAddressProvider;
import app.model2.BaseBean;
import app.request.TrackerCrudRequest;
import app.analytics.ImageCache;

import common.internal.NotificationHelper;

import java.io.File;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.EditCustomPhotoActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;
import pl.fenlalia.gjd_zwd.R;

import app.dialog.PackageViewUtilsKt;

public class DeviceEditActivity extends EditCustomPhotoActivity implements ResultCallback {
    /**
     * Resolved once in onCreate and cast to GpsTracker; every handler below reads or mutates this
     * object.
     */
    public GpsTracker tracker;
    public TextInputLayout nameInputLayout;
    public EditText nameEditText;
    public View connectedChildLayout;
    public ImageView childAvatarView;
    public TextView childNameView;
    /**
     * Set only by the save menu item and a confirmed delete; the detach path leaves it false, so
     * its update response sets a result but keeps the screen open.
     */
    public boolean saveRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        // Backing out before any successful response reports a cancel; onSuccess and
        // onPhotoUploaded replace this result.
        setResult(RESULT_CANCELED);
        // Without the extra the lookup uses Long.MAX_VALUE; the code below dereferences tracker,
        // so the ID must resolve to a GpsTracker.
        long trackerId = getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MAX_VALUE);
        tracker = (GpsTracker) GJDApplication.instance.getTrackerOrChild(trackerId);
        photoImageView = findViewById(R.id.activity_tracker_edit_tracker_icon_image_view);
        nameEditText = findViewById(R.id.activity_tracker_edit_name_edit_text);
        nameInputLayout = findViewById(R.id.activity_tracker_edit_name_input_layout);
        connectedChildLayout = findViewById(R.id.connected_child_layout);
        childAvatarView = findViewById(R.id.activity_tracker_edit_attached_child_avatar_image_view);
        childNameView = findViewById(R.id.activity_tracker_edit_attached_child_name_text_view);
        ImageButton detachChildButton = findViewById(R.id.activity_tracker_edit_detach_child_button);
        EditText msisdnEditText = findViewById(R.id.activity_tracker_edit_msisdn);
        nameEditText.setText(tracker.getName());
        photoImageView.setOnClickListener(v -> showPhotoSourceDialog());
        // The number field is shown, prefilled, only for models that support call blocking.
        if (GJDApplication.instance.supportsFunction(tracker.getDeviceModel(), TrackerFunction.BLOCK_CALLS)) {
            msisdnEditText.setText(tracker.getMsisdn());
            msisdnEditText.setVisibility(View.VISIBLE);
        } else {
            msisdnEditText.setVisibility(View.GONE);
        }
        TextView readManualTextView = findViewById(R.id.activity_tracker_edit_read_manual_text_view);
        ImageCache.InstanceHolder.instance.loadChildImage(tracker, photoImageView, null);
        // The attached-child panel and its detach action exist only for personal trackers; other
        // types just hide the panel.
        if (DeviceType.PERSONAL_TRACKER.equals(tracker.getDeviceType())) {
            TrackableObject child = tracker.getAttachedToChildId() != null
                    ? GJDApplication.instance.getTrackerOrChild(tracker.getAttachedToChildId())
                    : null;
            // If the stored child ID resolves to a known object, the panel shows it; otherwise the
            // panel is hidden and the stored ID is left as it is.
            if (child != null) {
                tracker.setAttachedToChildId(child.getId());
                connectedChildLayout.setVisibility(View.VISIBLE);
                childNameView.setText(child.getName());
                ImageCache.InstanceHolder.instance.loadChildImage(child, childAvatarView, null);
            } else {
                connectedChildLayout.setVisibility(View.GONE);
            }
            // Tints the detach icon with the theme's primary colour.
            detachChildButton.setColorFilter(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
            detachChildButton.setOnClickListener(v -> PackageViewUtilsKt.showDialog(this,
                    null,
                    getString(R.string.activity_childEdit_detachTracker_p1, tracker.getName()),
                    getString(R.string.yes), getString(R.string.no), (dialog, result) -> {
                        // Only the positive button detaches: the link is cleared locally, an
                        // update is sent, and the panel hides at once without waiting for the
                        // response.
                        if (result == DialogInterface.BUTTON_POSITIVE) {
                            tracker.setAttachedToChildId(null);
                            saveTracker();
                            connectedChildLayout.setVisibility(View.GONE);
                        }
                    }));
        } else {
            connectedChildLayout.setVisibility(View.GONE);
        }
        // The manual URL is a string resource formatted with the device model.
        readManualTextView.setOnClickListener(
                v -> startActivity(WebActivity.newIntent(this,
                        getString(R.string.activity_ralneVio_manualUrl_p1, tracker.getDeviceModel()))));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.applicationName));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracker_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_tracker:
                // Checks run in order (empty, length, charset); the first failure shows its error
                // on the input layout and returns true without sending anything.
                String name = nameEditText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    nameInputLayout.setError(getString(R.string.global_fieldValidation_trackerNameEmpty));
                    return true;
                }
                if (!PackageViewUtilsKt.isValidNameLength(name)) {
                    nameInputLayout.setError(getString(R.string.global_fieldValidation_trackerNameIncorrectLength));
                    return true;
                }
                if (!PackageViewUtilsKt.isValidName(name, true)) {
                    nameInputLayout.setError(getString(R.string.global_fieldValidation_trackerNameIncorrectCharset));
                    return true;
                }
                // Set before the request so that onSuccess closes the screen for this save.
                saveRequested = true;
                // The new name is written into the tracker object before the server answers.
                tracker.setName(name);
                executeRequestWithOptions(new TrackerCrudRequest(CrudActionType.UPDATE, tracker), this, true);
                return true;
            case R.id.delete_tracker:
                PackageViewUtilsKt.showDialog(this,
                        null,
                        getString(R.string.activity_deviceEdit_delete_tracker_p1, tracker.getName()),
                        getString(R.string.delete),
                        getString(R.string.cancel),
                        (dialog, result) -> {
                            if (result == DialogInterface.BUTTON_POSITIVE) {
                                saveRequested = true;
                                // Delete goes through plain executeRequest rather than
                                // executeRequestWithOptions; its success path is the deletion
                                // branch of onSuccess.
                                executeRequest(new TrackerCrudRequest(CrudActionType.DELETE, tracker), this);
                            }
                        });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.delete_tracker).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSuccess(BaseBean resultBean) {
        // Both update and delete requests answer through this cast to TrackerCrudResponse.
        TrackerCrudResponse response = (TrackerCrudResponse) resultBean;
        Intent intent = new Intent();
        // A response without a tracker is handled as a deletion
        if (response.trackerId == null) {
            // Deletion: the removed tracker is returned under result code -25, its notifications
            // are cancelled, it is taken out of the application's tracker list and the screen
            // closes.
            intent.putExtra("pl.fenlalia.gjd.LOCALIZABLE", tracker);
            setResult(-25, intent);
            NotificationHelper.cancelAllNotificationsFor(tracker.getId());
            GJDApplication.instance.getGpsTrackers().remove(tracker);
            finish();
        } else {
            // Update: result -30 with the tracker ID is set even when saveRequested is false, so a
            // detach is reported if the user backs out afterwards.
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
            setResult(-30, intent);
            if (saveRequested) {
                // pendingUpload is inherited state; the upload uses the absolute ID (a tracker ID
                // of -12 uploads as 12), and finishing continues in onPhotoUploaded.
                if (pendingUpload) {
                    uploadPhoto(Math.abs(tracker.getId()));
                } else {
                    Toast.makeText(this, R.string.activity_deviceEdit_deviceSaved, Toast.LENGTH_LONG).show();
                    setResultWithTrackerId();
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onErrorCode(int errorCode, String[] args) {
        // No screen-specific error handling: every error code and every failure returns false.
        return false;
    }

    @Override
    public boolean onFailure() {
        return false;
    }

    @Override
    public String getUploadUrl() {
        ServerAddressProvider addressProvider = GJDApplication.instance.getServerConfiguration();
        // The upload URL is a string resource formatted with the configured server address.
        return addressProvider.getString(R.string.upload_address_tracker_avatar_p1, addressProvider.getServerAddress());
    }

    @Override
    public Long getPhotoId() {
        // Null when no tracker was resolved.
        return tracker == null ? null : tracker.getId();
    }

    @Override
    public void onPhotoUploaded(long trackerId, File photoFile) {
        // The decoded photo is cached under the negated absolute ID (12 or -12 both become -12),
        // then the temporary file is deleted.
        ImageCache.InstanceHolder.instance.cacheBitmap(-Math.abs(trackerId), BitmapFactory.decodeFile(photoFile.getPath()));
        photoFile.delete();
        // The screen closes only after a user-requested save; otherwise the result is refreshed
        // and the screen stays open.
        if (saveRequested) {
            Toast.makeText(this, R.string.activity_deviceEdit_deviceSaved, Toast.LENGTH_LONG).show();
            setResultWithTrackerId();
            finish();
        } else {
            setResultWithTrackerId();
        }
    }

    /**
     * Used by detach: the same update request as the save item, but without name validation and
     * without setting saveRequested.
     */
    public final void saveTracker() {
        executeRequestWithOptions(new TrackerCrudRequest(CrudActionType.UPDATE, tracker), this, true);
    }

    /**
     * Sets the same -30 result with the tracker ID that onSuccess sets for an update.
     */
    public final void setResultWithTrackerId() {
        Intent intent = new Intent();
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
        setResult(tracker != null ? -30 : -29, intent);
    }
}
