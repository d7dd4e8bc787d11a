/*
 * Models one action record that Gson fills from JSON through the SerializedName keys and that can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. The last item in the parcel is the metas map,
 * written as a size followed by key/value string pairs. isHeader and isFooter are not written to
 * the parcel, so a copy rebuilt from it has both set to false.
 */
package vn.quavanor.camphuongthuy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

 class ActionDetail() : Parcelable {
    var isFooter: Boolean = false
    var isHeader: Boolean = false
    @SerializedName("action")
    var action: String? = ""
    @SerializedName("updateDate")
    var updateDate: Long? = 0
    @SerializedName("address")
    var address:String? = ""
    @SerializedName("unitType")
    var unitType:String? = ""
    @SerializedName("lat")
    var latitude: Double? = 0.0
    @SerializedName("lng")
    var longtitude: Double? = 0.0
    @SerializedName("unit")
    var unit:Division = Division()
    @SerializedName("scanAddress")
    var scanAddress: String? = ""
    @SerializedName("operator")
    var operator: String? = ""
    var metas: HashMap<String, String>? = HashMap()

    var isRed:Boolean = false

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. The nullable numbers go
     * through readValue, so a null written there reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        action = parcel.readString()
        updateDate = parcel.readValue(Long::class.java.classLoader) as? Long
        address = parcel.readString()
        unitType = parcel.readString()
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longtitude = parcel.readValue(Double::class.java.classLoader) as? Double
        unit = parcel.readParcelable(Division::class.java.classLoader)
        scanAddress = parcel.readString()
        operator = parcel.readString()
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

    /**
     * Reads the size written by writeToMap and then that many key/value pairs. For a size of 2 it
     * reads key, value, key, value, and a size of 0 yields an empty map.
     */
    fun buildTheMap(parcel: Parcel): HashMap<String, String> {
        var size = parcel.readInt()
        var map = HashMap<String, String>(size)
        var i = 1
        while (i <= size) {
            val key = parcel.readString()
            val value = parcel.readString()
            map.put(key, value)
            i++
        }
        return map
    }

    fun writeToMap(parcel: Parcel){
        if (metas != null) {
            parcel.writeInt(metas!!.size)
            for ((key, value) in metas!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            // buildTheMap always reads a size, so a missing map is written as empty
            parcel.writeInt(0)
        }

    }


    override fun describeContents(): Int {
        return 0
    }


    /**
     * It is named CREATOR so the Android framework can find it when rebuilding instances from a
     * parcel.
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
