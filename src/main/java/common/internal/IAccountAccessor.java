package common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountAccessor extends IInterface {
    Account getAccount() throws RemoteException;

    public static abstract class Stub extends j.c.a.c.j.g.a implements IAccountAccessor {
        /**
         * Returns null for a null binder and the local object itself when it already implements
         * this interface; otherwise calls go through a Proxy. The descriptor string must match the
         * one the Proxy uses.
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
            super(null);
        }

        public static final class Proxy extends j.c.a.c.j.g.b implements IAccountAccessor {
            public Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public final Account getAccount() throws RemoteException {
                Parcel parcel = C1(2, B1());
                Account account = j.c.a.c.j.g.c.a(parcel, Account.CREATOR);
                // Recycled only after the account has been read, because the Parcel may be reused
                // once recycled.
                parcel.recycle();
                return account;
            }
        }
    }
}
