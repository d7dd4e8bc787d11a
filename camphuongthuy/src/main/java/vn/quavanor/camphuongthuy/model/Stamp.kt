/*
 * Maps a stamp's JSON through Gson, nesting its list of actions, its generation and its owner
 * division.
 */
package vn.quavanor.camphuongthuy.model

import com.google.gson.annotations.SerializedName

class Stamp {

    @SerializedName("activeDate")
    var activeDate: Long? = null
    /**
     * Gson fills printDate from the createdAt key, so the Kotlin name differs from the JSON one.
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
    var actions = ArrayList<ActionDetail>()
    @SerializedName("generation")
    var generation = Generation()
    @SerializedName("owner")
    var owner = Division()
}
