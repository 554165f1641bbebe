/*
 * Receives the granted or denied outcome of a permission request; implementations are
 * Serializable.
 */
package app.permission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    
    void onGranted();
    
    void onDenied();
    
}
