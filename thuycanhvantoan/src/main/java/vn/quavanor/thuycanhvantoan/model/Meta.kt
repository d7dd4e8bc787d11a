/*
 * A key, value, label and type string group kept in ActionDetailInfo's list and parcelled as four
 * strings in that order.
 */
package vn.quavanor.thuycanhvantoan.model

import android.os.Parcel
import android.os.Parcelable

class Meta() : Parcelable {
    var key: String = ""
    var value: String = ""
    var label: String = ""
    var type: String = ""

    constructor(parcel: Parcel) : this() {
        // Each read uses !!, which holds for parcels written by writeToParcel, because the
        // non-null properties never write a null string.
        key = parcel.readString()!!
        value = parcel.readString()!!
        label = parcel.readString()!!
        type = parcel.readString()!!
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
