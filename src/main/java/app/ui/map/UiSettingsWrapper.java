package app.ui.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import j.c.a.c.l.g_2;

/**
 * Wraps a g_2 delegate. A null delegate makes both setters no-ops.
 */
public class UiSettingsWrapper {

    public g_2 delegate;

    public UiSettingsWrapper(g_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * A RemoteException from the delegate is rethrown unchecked as RuntimeRemoteException.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        if (this.delegate != null) {
            try {
                this.delegate.a.P(enabled);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setIndoorEnabled(boolean enabled) {
        if (this.delegate != null) {
            try {
                this.delegate.a.o1(enabled);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
