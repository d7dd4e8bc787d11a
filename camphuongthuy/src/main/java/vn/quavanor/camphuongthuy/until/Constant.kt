package vn.quavanor.camphuongthuy.until

class Constant {
	// The system property api.base.url points the app at another server
	val baseUrl: String      = System.getProperty("api.base.url") ?: "https://api.service.example/"
	val grantType: String    = "password"
	val clientSecret: String = "YOUR_CLIENT_SECRET"
	val clientId: String     = "YOUR_CLIENT_ID"
	/**
	 * Evaluates to 1440; any unit is set by the code reading it.
	 */
	val expiredRefreshToken: Long = 24 * 60
}
