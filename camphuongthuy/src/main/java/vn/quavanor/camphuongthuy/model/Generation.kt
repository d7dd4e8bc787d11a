/*
 * Holds a generation record with order code, product name, quantity and expiry days, mapped by
 * Gson from JSON; numbers default to zero and text to empty strings.
 */
package vn.quavanor.camphuongthuy.model

import com.google.gson.annotations.SerializedName

class Generation {

    @SerializedName("expiredDays")
    var expiredDays = 0L
    @SerializedName("quantity")
    var quantity = 0L
    @SerializedName("id")
    var id = ""
    @SerializedName("siteId")
    var siteId = ""
    @SerializedName("orderCode")
    var orderCode = ""
    @SerializedName("productName")
    var productName = ""
    @SerializedName("note")
    var note = ""
}
