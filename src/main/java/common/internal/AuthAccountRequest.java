package common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class AuthAccountRequest extends j.c.a.c.f.p.w.a {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new AccountCreator();
    public final int version;
    public final Account account;
    public final int mode;
    public final GoogleSignInAccount signInAccount;

    /**
     * connectionsAllowed is stored as mode, and the version is taken as given.
     */
    public AuthAccountRequest(int version, Account account, int connectionsAllowed, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.mode = connectionsAllowed;
        this.signInAccount = signInAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value returned here is handed back to the final call, so every field write must stay
        // between the two calls. Fields are numbered 1 to 4 in declaration order.
        int headerPosition = g.a.b.b.g.j_2.c(dest);
        g.a.b.b.g.j_2.p0(dest, 1, this.version);
        g.a.b.b.g.j_2.s0(dest, 2, this.account, flags, false);
        g.a.b.b.g.j_2.p0(dest, 3, this.mode);
        g.a.b.b.g.j_2.s0(dest, 4, this.signInAccount, flags, false);
        g.a.b.b.g.j_2.U1(dest, headerPosition);
    }

    /**
     * Always writes version 2.
     */
    public AuthAccountRequest(Account account, int connectionsAllowed, GoogleSignInAccount signInAccount) {
        this.version = 2;
        this.account = account;
        this.mode = connectionsAllowed;
        this.signInAccount = signInAccount;
    }
}
