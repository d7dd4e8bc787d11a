/*
 * OkHttp authenticator that, when a response is rejected, posts a refresh-token grant to the
 * oauth/token path under the base URL and retries the request with the returned bearer token. The
 * refresh token is read from SharedPrefs. The new token is stored under tokenKey and also kept in
 * newToken for the retry header. authenticate calls refreshToken synchronously on the calling
 * thread. Returning null tells OkHttp to stop retrying and hand the failed response back to the
 * caller.
 */
package vn.quavanor.camphuongthuy.rest

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import vn.quavanor.camphuongthuy.model.User
import vn.quavanor.camphuongthuy.until.Constant
import vn.quavanor.camphuongthuy.until.SharedPrefs

class TokenAuthenticator : Authenticator {
    /**
     * Written only by refreshToken and read by authenticate right after a successful refresh.
     */
    private var newToken = ""

    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response?): Request? {

        val currentToken = SharedPrefs().getInstance()?.get(SharedPrefs().refreshTokenKey, String::class.java)
        val clientId = Constant().clientId
        val clientSecret = Constant().clientSecret

        if (refreshToken(Constant().baseUrl, currentToken, clientId, clientSecret)) {
            return response?.request()?.newBuilder()?.header(
                "Authorization",
                "Bearer $newToken"
            )?.build()
        }
        return null
    }

    @Throws(IOException::class)
    private fun refreshToken(
        url: String,
        currentToken: String?,
        clientId: String,
        clientSecret: String
    ): Boolean {
        val apiUrl = URL(url + "oauth/token")
        val httpConnection = apiUrl.openConnection() as HttpURLConnection
        httpConnection.doInput = true
        httpConnection.requestMethod = "POST"

        httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

        httpConnection.useCaches = false
        // Form-encoded body built by interpolating the client credentials and the stored refresh
        // token.
        val body =
            "grant_type=refresh_token&client_id=$clientId&client_secret=$clientSecret" +
                    "&refresh_token=$currentToken"
        httpConnection.doOutput = true
        val output = DataOutputStream(httpConnection.outputStream)
        output.writeBytes(body)
        output.flush()
        output.close()
        // Any status other than 200 yields false, so authenticate returns null and the original
        // failure stands.
        if (httpConnection.responseCode == HttpURLConnection.HTTP_OK) {

            val bufferedReader = BufferedReader(
                InputStreamReader(httpConnection.inputStream)
            )
            var inputLine = bufferedReader.readLine()
            val response = StringBuffer()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = bufferedReader.readLine()
            }
            bufferedReader.close()
            val jsonString = response.toString()
            // The response JSON is mapped onto User, and its token field becomes the new access
            // token.
            val user = Gson().fromJson(jsonString, User::class.java)
            newToken = user.token!!
            SharedPrefs().getInstance()?.put(SharedPrefs().tokenKey, newToken)
            return true
        }
        return false
    }

}
