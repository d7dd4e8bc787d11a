/*
 * Gson model of a user's name, unit name and logo, extra scopes, and the access and refresh tokens
 * read from access_token and refresh_token.
 */
package vn.quavanor.thuycanhvantoan.model

import com.google.gson.annotations.SerializedName

class User() {
    @SerializedName("extraScopes")
    var extraScope: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("unitLogo")
    var unitLogo: String? = null
    @SerializedName("unitName")
    var unitName: String? = null
    @SerializedName("access_token")
    var token: String? = ""
    @SerializedName("refresh_token")
    var refreshToken: String? = ""


}
