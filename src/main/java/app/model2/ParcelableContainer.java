/*
 * Carries a UserData payload between Android components as a Parcel and, through apply(), makes
 * the application use the payload's operator. The Parcel holds only the payload, written as a
 * nested Parcelable and read back with UserData's class loader.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.UserData;
import pl.fenlalia.gjd.GJDApplication;

public class ParcelableContainer extends BaseBean implements Parcelable {

    /**
     * Android uses this CREATOR to rebuild instances, passing each Parcel to the Parcel
     * constructor.
     */
    public static final Creator<ParcelableContainer> CREATOR = new Creator<ParcelableContainer>() {
        @Override
        public ParcelableContainer createFromParcel(Parcel source) {
            return new ParcelableContainer(source);
        }

        @Override
        public ParcelableContainer[] newArray(int size) {
            return new ParcelableContainer[size];
        }
    };
    public UserData payload = new UserData();

    public ParcelableContainer() {
    }

    @Override
    public void apply() {
        if (!payload.operator.equals(GJDApplication.instance2.getCurrentOperator())) {
            GJDApplication.instance2.setOperator(payload.operator);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.payload, flags);
    }

    public ParcelableContainer(Parcel in) {
        this.payload = in.readParcelable(UserData.class.getClassLoader());
    }
}
