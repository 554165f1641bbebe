/*
 * Rebuilds an AuthAccountRequest from a parcel in the safe-parcel format. It reads the object
 * header, then walks the tagged fields until the object's end, keeping the four known ones and
 * skipping the rest. It then passes the kept values to the constructor.
 */
package common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what AuthAccountRequest.writeToParcel wrote: fields 1 to 4, unknown ones skipped.
 */
public class AccountCreator implements Parcelable.Creator<AuthAccountRequest> {

    @Override
    public AuthAccountRequest createFromParcel(Parcel source) {
        // The returned value is the parcel position where this object's data ends, which bounds
        // the loop below.
        int end = SafeParcelReader.validateObjectHeader(source);
        // These defaults stand for absent fields: version and mode stay 0, and both accounts stay
        // null.
        int version = 0;
        Account account = null;
        int mode = 0;
        GoogleSignInAccount signInAccount = null;
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(source, header);
                    break;
                case 2:
                    account = SafeParcelReader.createParcelable(source, header, Account.CREATOR);
                    break;
                case 3:
                    mode = SafeParcelReader.readInt(source, header);
                    break;
                case 4:
                    signInAccount = SafeParcelReader.createParcelable(source, header, GoogleSignInAccount.CREATOR);
                    break;
                // Unknown field ids are skipped by their recorded size, so data written with extra
                // fields can still be read.
                default:
                    SafeParcelReader.skipUnknownField(source, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(source, end);
        return new AuthAccountRequest(version, account, mode, signInAccount);
    }

    @Override
    public AuthAccountRequest[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
