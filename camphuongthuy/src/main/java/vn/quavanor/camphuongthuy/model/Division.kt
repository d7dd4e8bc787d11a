/*
 * Describes a unit with contact details, a logo and certifications, mapped from JSON by Gson and
 * passed between Android components as a Parcelable. Reading and writing follow the same sequence
 * of seven strings and then the certifications array, so both methods must change together.
 */
package vn.quavanor.camphuongthuy.model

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
        // createStringArray reads the length and entries written by writeStringArray, so a written
        // null comes back as null.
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
