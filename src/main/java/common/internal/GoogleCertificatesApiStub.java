/*
 * Receiving-side base for the certificates interface, plus asInterface, which turns a binder into
 * a usable GoogleCertificatesApi.
 */
package common.internal;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.common.zzb;

public abstract class GoogleCertificatesApiStub extends zzb implements GoogleCertificatesApi {
    protected GoogleCertificatesApiStub() {
        super("com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    /**
     * Returns null for a null binder; a local object registered under the same descriptor is
     * returned directly with no IPC, and any other binder is wrapped in a new
     * GoogleCertificatesApiProxy.
     */
    public static GoogleCertificatesApi asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (queryLocalInterface instanceof GoogleCertificatesApi) {
            return (GoogleCertificatesApi) queryLocalInterface;
        }
        return new GoogleCertificatesApiProxy(iBinder);
    }
}
