/*
 * Binder interface with a single call, getAccount, together with its nested Stub and Proxy.
 * Stub.asInterface resolves a binder to a local implementation when one is registered under the
 * descriptor string, and otherwise wraps it in Proxy, which performs the call as code 2 and
 * decodes an Account from the reply. The descriptor string is repeated in asInterface, the Stub
 * constructor and the Proxy constructor and has to stay identical in all three for local lookup
 * and remote dispatch to line up.
 */
package common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.common.zza;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

public interface IAccountAccessor extends IInterface {
    Account getAccount() throws RemoteException;

    public static abstract class Stub extends zzb implements IAccountAccessor {
        /**
         * A null binder gives null rather than a proxy, so callers must check the result.
         */
        public static IAccountAccessor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (queryLocalInterface instanceof IAccountAccessor) {
                return (IAccountAccessor) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        protected Stub() {
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }

        public static final class Proxy extends zza implements IAccountAccessor {
            public Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public final Account getAccount() throws RemoteException {
                Parcel parcel = zza(2, zza());
                // Account.CREATOR rebuilds the Account from the reply, and the parcel is recycled
                // only after this read.
                Account account = zzc.zza(parcel, Account.CREATOR);
                parcel.recycle();
                return account;
            }
        }
    }
}
