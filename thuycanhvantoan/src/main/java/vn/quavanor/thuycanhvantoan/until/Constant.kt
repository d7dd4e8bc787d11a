package vn.quavanor.thuycanhvantoan.until

class Constant {
    // Url server
    val baseUrl = "https://api.example/"
    /**
     * The refresh request sends its own grant_type and does not use this value.
     */
    val grantType = "password"
    val clientSecret = "CLIENT_SECRET_PLACEHOLDER"
    val clientId = "CLIENT_ID_PLACEHOLDER"
    val expiredRefreshToken: Long = 1440
}
