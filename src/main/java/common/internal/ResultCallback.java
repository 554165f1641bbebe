/*
 * Binder interface with one remote call that hands a Request together with its Response to the
 * receiver.
 */
package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void deliver(Request request, Response response) throws RemoteException;
}
