package pl.fenlalia.gjd.beans.packages

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Device(): Parcelable {

    @SerializedName("device_id")
    var deviceId: Long = 0

    @SerializedName("device_name")
    var deviceName: String = ""

    @SerializedName("active")
    var active: Boolean = false

    @SerializedName("valid_to")
    var validTo: Long? = null

    @SerializedName("package_name")
    var packageName: String? = null

    @SerializedName("payment_type")
    var paymentType: PaymentType? = null

    enum class PaymentType { ONETIME, CYCLE }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Otherwise every later
     * value is read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        deviceId = parcel.readLong()
        deviceName = parcel.readString() as String
        active = parcel.readByte() != 0.toByte()
        validTo = parcel.readValue(Long::class.java.classLoader) as? Long
        packageName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(deviceId)
        parcel.writeString(deviceName)
        parcel.writeByte(if (active) 1 else 0)
        // writeValue stores a type tag with the value, so a null validTo comes back as null rather
        // than 0.
        parcel.writeValue(validTo)
        parcel.writeString(packageName)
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
