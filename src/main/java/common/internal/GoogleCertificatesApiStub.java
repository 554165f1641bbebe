package common.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesApiStub extends j.c.a.c.j.g.a implements GoogleCertificatesApi {
    protected GoogleCertificatesApiStub() {
        super(null);
    }

    /**
     * Null binder gives null, and an in-process implementation is returned as is. The descriptor
     * must match the one used by GoogleCertificatesApiProxy.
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
