/*
 * Binder interface with one remote call that checks a certificate query together with an object
 * wrapper and answers true or false.
 */
package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.zzk;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface GoogleCertificatesApi extends IInterface {
    boolean checkCertificate(zzk query, IObjectWrapper wrapper) throws RemoteException;
}
