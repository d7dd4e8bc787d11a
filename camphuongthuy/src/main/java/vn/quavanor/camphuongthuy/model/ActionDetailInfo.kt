/*
 * Holds one action record for a unit, read from JSON through Gson's serialized names and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the fields in the same order, so a field added to one must be added at the same position in the
 * other. The CREATOR companion is the entry point Android calls to rebuild instances.
 */
package vn.quavanor.camphuongthuy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ActionDetailInfo() : Parcelable {

    @SerializedName("action")
    var action: String? = ""
    @SerializedName("updateDate")
    var updateDate: Long? = 0
    @SerializedName("address")
    var address: String? = ""
    @SerializedName("unitType")
    var unitType: String? = ""
    @SerializedName("lat")
    var latitude: Double? = 0.0
    @SerializedName("lng")
    var longtitude: Double? = 0.0
    @SerializedName("unit")
    var unit = Division()
    @SerializedName("scanAddress")
    var scanAddress: String? = ""
    @SerializedName("operator")
    var operator: String? = ""

    /**
     * Not annotated, so Gson matches it by its field name; it is parcelled last, after the three
     * flags.
     */
    var metas: ArrayList<Meta> = ArrayList()
    /**
     * These three flags are parcelled as one byte each, 1 for true and 0 for false, and any
     * non-zero byte reads back as true.
     */
    var isRed = false
    var isHeader = false
    var isFooter = false

    constructor(parcel: Parcel) : this() {
        action = parcel.readString()
        // readValue pairs with writeValue, which stores a type tag, so a null updateDate survives
        // the round trip; the safe cast yields null if the stored value is not a Long.
        updateDate = parcel.readValue(Long::class.java.classLoader) as? Long
        address = parcel.readString()
        unitType = parcel.readString()
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longtitude = parcel.readValue(Double::class.java.classLoader) as? Double
        unit = parcel.readParcelable(Division::class.java.classLoader)
        scanAddress = parcel.readString()
        operator = parcel.readString()
        isRed = parcel.readByte() != 0.toByte()
        isHeader = parcel.readByte() != 0.toByte()
        isFooter = parcel.readByte() != 0.toByte()
        metas = parcel.createTypedArrayList(Meta)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeValue(updateDate)
        parcel.writeString(address)
        parcel.writeString(unitType)
        parcel.writeValue(latitude)
        parcel.writeValue(longtitude)
        parcel.writeParcelable(unit, flags)
        parcel.writeString(scanAddress)
        parcel.writeString(operator)
        parcel.writeByte(if (isRed) 1 else 0)
        parcel.writeByte(if (isHeader) 1 else 0)
        parcel.writeByte(if (isFooter) 1 else 0)
        parcel.writeTypedList(metas)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionDetailInfo> {
        override fun createFromParcel(parcel: Parcel): ActionDetailInfo {
            return ActionDetailInfo(parcel)
        }

        override fun newArray(size: Int): Array<ActionDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
