/*
 * Holds one key, value, label and type string, passed between Android components as a Parcelable.
 */
package vn.quavanor.camphuongthuy.model

import android.os.Parcel
import android.os.Parcelable

class Meta() : Parcelable {

    /**
     * None of these fields is annotated, so Gson uses the field names as JSON keys.
     */
    var key = ""
    var value = ""

    var label = ""
    var type = ""

    constructor(parcel: Parcel) : this() {
        // Reads the strings back in the order writeToParcel wrote them: key, value, label, type.
        key = parcel.readString()
        value = parcel.readString()
        label = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeString(label)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Meta> {
        override fun createFromParcel(parcel: Parcel): Meta {
            return Meta(parcel)
        }

        override fun newArray(size: Int): Array<Meta?> {
            return arrayOfNulls(size)
        }
    }
}
