/*
 * Carries an account, a connection-mode integer and a sign-in account across a Parcel as a
 * versioned safe-parcel object. writeToParcel frames the four fields inside one object header,
 * each under a fixed field id from 1 to 4, and CREATOR rebuilds instances on the reading side. The
 * three-argument constructor stamps version 2, while the four-argument one stores whatever version
 * it is given.
 */
package common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AuthAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new AccountCreator();
    public final int version;
    public final Account account;
    public final int mode;
    public final GoogleSignInAccount signInAccount;

    public AuthAccountRequest(int version, Account account, int connectionsAllowed, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.mode = connectionsAllowed;
        this.signInAccount = signInAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The position returned here must be handed to finishObjectHeader after the last field to
        // close the frame; field ids 1 to 4 are the contract with the reader, so they must not be
        // renumbered or reused.
        int headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        // With the final argument false, a null account (and below, a null sign-in account) is
        // left out of the parcel rather than written as an explicit null.
        SafeParcelWriter.writeParcelable(dest, 2, this.account, flags, false);
        SafeParcelWriter.writeInt(dest, 3, this.mode);
        SafeParcelWriter.writeParcelable(dest, 4, this.signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }

    public AuthAccountRequest(Account account, int connectionsAllowed, GoogleSignInAccount signInAccount) {
        this.version = 2;
        this.account = account;
        this.mode = connectionsAllowed;
        this.signInAccount = signInAccount;
    }
}
