/*
 * Gson model for a batch record with its quantity, expiry days, site, order code, product name and
 * note, all non-null with zero or empty defaults.
 */
package vn.quavanor.thuycanhvantoan.model

import com.google.gson.annotations.SerializedName

class Generation() {
    @SerializedName("expiredDays")
    var expiredDays: Long = 0
    @SerializedName("quantity")
    var quantity: Long = 0
    @SerializedName("id")
    var id: String = ""
    @SerializedName("siteId")
    var siteId: String = ""
    @SerializedName("orderCode")
    var orderCode: String = ""
    @SerializedName("productName")
    var productName: String = ""
    @SerializedName("note")
    var note: String = ""

}
