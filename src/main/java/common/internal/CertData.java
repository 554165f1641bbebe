package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote certificate source; both calls throw RemoteException when the binder call fails.
 */
public interface CertData extends IInterface {
    j.c.a.c.g.b getCertificateWrapper() throws RemoteException;

    int getCertificateSize() throws RemoteException;
}
