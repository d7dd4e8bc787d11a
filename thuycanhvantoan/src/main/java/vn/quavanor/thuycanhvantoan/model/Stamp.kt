/*
 * Gson model for a stamp, with its identifiers, code, image URL, activation and creation times, a
 * list of ActionDetail entries, its Generation and its owning Division.
 */
package vn.quavanor.thuycanhvantoan.model

import com.google.gson.annotations.SerializedName

class Stamp() {
    @SerializedName("activeDate")
    var activeDate: Long? = null
    /**
     * Filled from the JSON key createdAt, not printDate.
     */
    @SerializedName("createdAt")
    var printDate: Long? = null
    @SerializedName("id")
    var id: String? = ""
    @SerializedName("siteId")
    var siteId: String? = ""
    @SerializedName("uuid")
    var uuid: String? = ""
    @SerializedName("imgUrl")
    var imgUrl: String? = ""
    @SerializedName("code")
    var code: String? = ""
    @SerializedName("delFlag")
    var delFlag: Long? = 0
    @SerializedName("actions")
    var actions: ArrayList<ActionDetail> = ArrayList()
    @SerializedName("generation")
    var generation: Generation = Generation()
    @SerializedName("owner")
    var owner: Division = Division()

}
