/*
 * Holds one action record that Gson fills through the SerializedName keys and that Android passes
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, ending with metas written as a count followed by key/value pairs.
 * isHeader and isFooter are never written, so a rebuilt copy has both set to false.
 */
package vn.quavanor.thuycanhvantoan.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ActionDetail(): Parcelable{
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
    var unit: Division = Division()
    @SerializedName("scanAddress")
    var scanAddress: String? = ""
    @SerializedName("operator")
    var operator: String? = ""
    /**
     * No SerializedName is given, so Gson uses the field name "metas" as the key.
     */
    var metas: HashMap<String, String>? = HashMap()

    var isHeader = false
    var isFooter = false
    var isRed = false

    constructor(parcel: Parcel) : this() {
        action = parcel.readString()
        // readValue pairs with writeValue, so a null updateDate is restored as null. The as? cast
        // also gives null if the value is not a Long.
        updateDate = parcel.readValue(Long::class.java.classLoader) as? Long
        address = parcel.readString()
        unitType = parcel.readString()
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longtitude = parcel.readValue(Double::class.java.classLoader) as? Double
        unit = parcel.readParcelable(Division::class.java.classLoader)
        scanAddress = parcel.readString()
        operator = parcel.readString()
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isRed = parcel.readByte() != 0.toByte()
        metas = buildTheMap(parcel)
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
        writeToMap(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads a count and then that many key/value string pairs. A count of 0 makes the range 1..0
     * empty, so an empty map is returned.
     */
    fun buildTheMap(parcel: Parcel): HashMap<String, String> {
        val size = parcel.readInt()
        val map = HashMap<String, String>(size)
        for (i in 1..size) {
            val key = parcel.readString()
            val value = parcel.readString()
            map[key] = value
        }
        return map
    }

    /**
     * Writes the count-then-pairs layout that buildTheMap reads back. A null map is written as an
     * empty one, since buildTheMap always reads a count.
     */
    fun writeToMap(parcel: Parcel){
        if(metas!=null){
            parcel.writeInt(metas!!.size)
            metas!!.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Android looks up this CREATOR to rebuild instances. newArray returns an array of nulls for
     * the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<ActionDetail> {
        override fun createFromParcel(parcel: Parcel): ActionDetail {
            return ActionDetail(parcel)
        }

        override fun newArray(size: Int): Array<ActionDetail?> {
            return arrayOfNulls(size)
        }
    }


}
