/*
 * Describes a unit with contact details, a logo and certification names, loaded by Gson from the
 * annotated keys and carried inside ActionDetailInfo and Stamp. As a Parcelable it writes seven
 * strings and then the string array. The Parcel constructor reads them back in the same order, so
 * any new field must be added at the same position in both methods.
 */
package vn.quavanor.thuycanhvantoan.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Division() : Parcelable {
    @SerializedName("id")
    var id: String? = ""
    @SerializedName("name")
    var name: String? = ""
    @SerializedName("phone")
    var phone: String? = ""
    @SerializedName("email")
    var email: String? = ""
    @SerializedName("address")
    var address: String? = ""
    @SerializedName("website")
    var website: String? = ""
    @SerializedName("logo")
    var logo: String? = ""
    @SerializedName("certifications")
    var certifications: Array<String>? = arrayOf()

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        phone = parcel.readString()
        email = parcel.readString()
        address = parcel.readString()
        website = parcel.readString()
        logo = parcel.readString()
        certifications = parcel.createStringArray()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(address)
        parcel.writeString(website)
        parcel.writeString(logo)
        parcel.writeStringArray(certifications)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Division> {
        override fun createFromParcel(parcel: Parcel): Division {
            return Division(parcel)
        }

        override fun newArray(size: Int): Array<Division?> {
            return arrayOfNulls(size)
        }
    }

}
