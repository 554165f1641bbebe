/*
 * Holds one device entry from a package JSON response, filled by Gson through the SerializedName
 * keys, and lets it travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because the parcel carries no field
 * names. DeviceCreator, exposed as CREATOR, rebuilds instances through that constructor.
 */
package pl.fenlalia.gjd.beans.packages

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Device(): Parcelable {

    @SerializedName("device_id")
    @JvmField
    var deviceId: Long = 0

    @SerializedName("device_name")
    @JvmField
    var deviceName: String = ""

    @SerializedName("active")
    @JvmField
    var active: Boolean = false

    @SerializedName("valid_to")
    @JvmField
    var validTo: Long? = null

    @SerializedName("package_name")
    @JvmField
    var packageName: String? = null

    @SerializedName("payment_type")
    @JvmField
    var paymentType: PaymentType? = null

    // Named as the screens read them; the JSON keeps the names ONETIME and CYCLE.
    enum class PaymentType { @SerializedName("ONETIME") EXPIRATION_TIME, @SerializedName("CYCLE") CYCLE_TIME }

    constructor(parcel: Parcel) : this() {
        deviceId = parcel.readLong()
        // The cast needs a non-null string, which holds because writeToParcel always writes the
        // non-null deviceName.
        deviceName = parcel.readString() as String
        active = parcel.readByte() != 0.toByte()
        // validTo goes through writeValue and readValue rather than writeLong so that a null
        // survives the trip.
        validTo = parcel.readValue(Long::class.java.classLoader) as? Long
        packageName = parcel.readString()
        // The enum travels as its constant name, so valueOf throws if a name no longer matches a
        // PaymentType constant.
        paymentType = parcel.readString()?.let { PaymentType.valueOf(it) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(deviceId)
        parcel.writeString(deviceName)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeValue(validTo)
        parcel.writeString(packageName)
        parcel.writeString(paymentType?.name)
    }

    companion object {
        @JvmField
        val CREATOR = DeviceCreator()
    }

    override fun describeContents() = 0

    class DeviceCreator : Parcelable.Creator<Device> {
        override fun createFromParcel(parcel: Parcel) = Device(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Device>(size)
    }
}
