/*
 * Client-side proxy that writes a certificate query and an object wrapper into one request and
 * sends it as call code 5, the only code this class uses.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.zzk;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zza;
import com.google.android.gms.internal.common.zzc;

public final class GoogleCertificatesApiProxy extends zza implements GoogleCertificatesApi {
    public GoogleCertificatesApiProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean checkCertificate(zzk query, IObjectWrapper wrapper) throws RemoteException {
        Parcel parcel = zza();
        // The query is written before the wrapper; the receiving side must read them in this same
        // order.
        zzc.zza(parcel, query);
        zzc.zza(parcel, wrapper);
        Parcel reply = zza(5, parcel);
        // The answer comes back as an int: any nonzero value means true, zero means false.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }
}
