/*
 * Binder interface for fetching a certificate as an object wrapper and its size as an int, either
 * call able to fail with RemoteException.
 */
package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface CertData extends IInterface {
    IObjectWrapper getCertificateWrapper() throws RemoteException;

    int getCertificateSize() throws RemoteException;
}
