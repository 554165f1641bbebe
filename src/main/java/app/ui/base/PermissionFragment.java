/*
 * Base fragment that passes permission requests to a PermissionActivity host when there is one.
 * Otherwise it checks the permissions itself and calls the request's callback with the result,
 * without prompting the user.
 */
package app.ui.base;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public abstract class PermissionFragment extends Fragment {
    
    public void handlePermissions(PermissionActivity.PermissionRequest callback) {
        if (getActivity() instanceof PermissionActivity) {
            ((PermissionActivity) getActivity()).requestPermissions(callback);
        } else {
            // Without a PermissionActivity host only the current grant state is reported
            boolean permissionGranted = true;
            // Stops at the first permission that is not granted; an empty list counts as granted.
            for (String permission : callback.permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (!permissionGranted) callback.callback.onDenied();
            else callback.callback.onGranted();
        }
    }
    
}
