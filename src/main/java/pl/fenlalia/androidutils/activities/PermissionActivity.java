/*
 * Runs a permission request in up to three steps. requestPermissions checks what is already held,
 * may show a rationale dialog, and then asks the system. onRequestPermissionsResult folds the
 * answers into one granted flag, and onPermissionsResult delivers it to the pending request's
 * callback. Only one request is remembered at a time, in pendingRequest.
 */
package pl.fenlalia.androidutils.activities;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.contacts.RemoteConfigActivity;
import app.permission.PermissionCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer to the request's callback.
 */
public abstract class PermissionActivity extends RemoteConfigActivity {

    /**
     * Marks this class's system requests, so onRequestPermissionsResult ignores results that carry
     * other request codes.
     */
    public static final int PERMISSION_REQUEST_CODE = 7001;

    /**
     * The request waiting for the user's answer; a new request replaces it.
     */
    public PermissionRequest pendingRequest;

    /**
     * This request has no rationale text, so whenever something is missing the system dialog is
     * shown directly.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        requestPermissions(new PermissionRequest(permission, callback));
    }

    /**
     * The rationale is shown without a title, and only when the system says one is due.
     */
    public void requestPermission(String permission, PermissionCallback callback, String rationale) {
        requestPermissions(new PermissionRequest(new String[]{permission}, callback, null, rationale, false, false));
    }

    /**
     * Reports granted at once when every permission is held; otherwise shows the rationale, when
     * there is one and the system asks for it, and then the system dialog.
     */
    public void requestPermissions(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        // rationaleAlways forces the dialog even when the system would not ask for a rationale.
        boolean showRationale = request.rationaleAlways;
        for (String permission : request.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // Only missing permissions count towards the rationale decision.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        // Nothing needs asking: the callback is told at once and pendingRequest is left as it was.
        if (missing.isEmpty()) {
            if (request.callback != null) request.callback.onGranted();
            return;
        }
        pendingRequest = request;
        // Only the missing permissions go to the system. For example, asking for camera and
        // contacts while camera is already held sends contacts alone.
        String[] permissions = missing.toArray(new String[0]);
        if (showRationale && request.rationaleMessage != null) {
            // The dialog cannot be cancelled, so the user must choose: OK asks the system, and
            // Cancel reports denied without asking.
            new AlertDialog.Builder(this)
                    .setTitle(request.rationaleTitle)
                    .setMessage(request.rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onPermissionsResult(false))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied;
            // otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            onPermissionsResult(granted);
        }
    }

    public void onPermissionsResult(boolean granted) {
        // The request is cleared before its callback runs, so a callback can start a new request
        // without that request being overwritten afterwards.
        PermissionRequest request = pendingRequest;
        pendingRequest = null;
        if (request == null || request.callback == null) {
            return;
        }
        if (granted) {
            request.callback.onGranted();
        } else {
            request.callback.onDenied();
            // finishOnDenied closes the screen after onDenied has run.
            if (request.finishOnDenied) {
                finish();
            }
        }
    }

    /**
     * Permissions to ask for together, the callback told the outcome and the texts shown before
     * asking. Read from the remote config too (RemoteConfigActivity.getPermissionRequestConfig).
     */
    public static class PermissionRequest implements Serializable {
        public String[] permissions;
        public PermissionCallback callback;
        public String rationaleTitle;
        public String rationaleMessage;
        public boolean rationaleAlways;
        public boolean finishOnDenied;

        public PermissionRequest(String[] permissions, PermissionCallback callback, String rationaleTitle,
                                 String rationaleMessage, boolean rationaleAlways, boolean finishOnDenied) {
            this.permissions = permissions;
            this.callback = callback;
            this.rationaleTitle = rationaleTitle;
            this.rationaleMessage = rationaleMessage;
            this.rationaleAlways = rationaleAlways;
            this.finishOnDenied = finishOnDenied;
        }

        /**
         * Asks for a single permission with no rationale texts and no finishing on denial.
         */
        public PermissionRequest(String permission, PermissionCallback callback) {
            this(new String[]{permission}, callback, null, null, false, false);
        }
    }
}
