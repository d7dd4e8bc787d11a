package vn.quavanor.thuycanhvantoan.until

class Constant {
    // Url server; the system property api.base.url points the app at another server
    val baseUrl = System.getProperty("api.base.url") ?: "https://api.example/"
    /**
     * The refresh request sends its own grant_type and does not use this value.
     */
    val grantType = "password"
    val clientSecret = "CLIENT_SECRET_PLACEHOLDER"
    val clientId = "CLIENT_ID_PLACEHOLDER"
    val expiredRefreshToken: Long = 1440
}
