package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleCertificatesApiProxy extends j.c.a.c.j.g.b implements GoogleCertificatesApi {
    public GoogleCertificatesApiProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean checkCertificate(j.c.a.c.f.e0 query, j.c.a.c.g.b wrapper) throws RemoteException {
        // Argument order must match the order the receiving side reads them under code 5.
        Parcel parcel = B1();
        j.c.a.c.j.g.c.c(parcel, query);
        j.c.a.c.j.g.c.b(parcel, wrapper);
        Parcel reply = C1(5, parcel);
        // Any nonzero reply int counts as true.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }
}
