package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface GoogleCertificatesApi extends IInterface {
    /**
     * Throws RemoteException when the binder call fails, instead of returning false.
     */
    boolean checkCertificate(j.c.a.c.f.e0 query, j.c.a.c.g.b wrapper) throws RemoteException;
}
