package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CertDataProxy extends j.c.a.c.j.g.b implements CertData {
    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final j.c.a.c.g.b getCertificateWrapper() throws RemoteException {
        // The strong binder is read and wrapped before the reply is recycled; the order must not
        // be swapped.
        Parcel parcel = C1(1, B1());
        j.c.a.c.g.b wrapper = j.c.a.c.g.b.a.C1(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final int getCertificateSize() throws RemoteException {
        // The reply carries a single int, read before recycling.
        Parcel parcel = C1(2, B1());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }
}
