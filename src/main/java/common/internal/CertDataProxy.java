/*
 * Client-side proxy for the certificate-data binder interface: each method issues its own call
 * code through the inherited base-class helpers and reads a single value from the reply. Code 1
 * yields a wrapper rebuilt from a strong binder, code 2 yields an int, and the reply parcel is
 * recycled before returning.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zza;

public final class CertDataProxy extends zza implements CertData {
    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final IObjectWrapper getCertificateWrapper() throws RemoteException {
        Parcel parcel = zza(1, zza());
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final int getCertificateSize() throws RemoteException {
        Parcel parcel = zza(2, zza());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }
}
