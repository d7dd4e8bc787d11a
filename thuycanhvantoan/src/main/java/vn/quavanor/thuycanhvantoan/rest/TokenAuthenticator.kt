package vn.quavanor.thuycanhvantoan.rest

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import vn.quavanor.thuycanhvantoan.model.User
import vn.quavanor.thuycanhvantoan.until.Constant
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

/**
 * Cấu hình khi xảy ra lỗi không gọi được request đến server
 * lỗi này xảy ra khi hết hạn token
 * Thực hiện gọi refresh lại token mới
 */
class TokenAuthenticator : Authenticator {

    private var newToken: String = ""

    /**
     * OkHttp calls this on a 401 response. Returning a request retries it with the new token;
     * returning null gives up and hands the 401 to the caller.
     */
    override fun authenticate(route: Route?, response: Response?): Request? {
        // Lấy token đang lưu
        val token: String? = SharedPrefs().instance?.get(SharedPrefs().refreshTokenKey, String::class.java)
        val clientId: String = Constant().clientId
        val clientSecret: String = Constant().clientSecret

        // Gọi tới máy chủ để nhận token mới
        return if (refreshToken(Constant().baseUrl, token, clientId, clientSecret)) {
            // The original request is resent unchanged except for the Authorization header.
            response?.request()?.newBuilder()?.header("Authorization", "Bearer $newToken")?.build()
        } else {
            null
        }
    }

    // Gọi refreshToken ở Server
    private fun refreshToken(url: String, refresh: String?, clientId: String, clientSecret: String): Boolean {
        // baseUrl ends with "/", so this becomes baseUrl + "oauth/token". Using HttpURLConnection
        // keeps this call out of the OkHttp client, so it never passes through this authenticator.
        val connection = URL(url + "oauth/token").openConnection() as HttpURLConnection
        connection.let { c ->
            c.doInput = true
            c.requestMethod = "POST"
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.useCaches = false

            // tham số truyền sang Server ở Body
            val body = "grant_type=refresh_token&client_id=$clientId&client_secret=$clientSecret&refresh_token=$refresh"
            // Thiết lập output để ghi thông tin
            c.doOutput = true
            // Ghi dữ liệu body ra luồng connection
            val dos = DataOutputStream(c.outputStream)
            // Body values are written as given, without URL encoding.
            dos.writeBytes(body)
            dos.flush()
            dos.close()

            // Gọi tới máy chủ để tạo request
            // Trả ra giá trị responseCode
            val responseCode = c.responseCode
            // Nếu gọi đúng API
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Đọc dữ liệu ra luồng inputStream
                val `in` = BufferedReader(InputStreamReader(c.inputStream))
                var inputLine: String? = `in`.readLine()
                val response = StringBuffer()
                // Ghi dữ liệu tách được từ luồng inputStream ra response
                while (inputLine != null) {
                    response.append(inputLine)
                    inputLine = `in`.readLine()
                }
                `in`.close()
                // Gắn dữ liệu từ response vào đối tượng user
                newToken = Gson().fromJson(response.toString(), User::class.java).token!!
                // Lưu lại token mới
                SharedPrefs().instance?.put(SharedPrefs().tokenKey, newToken)
                return true
            }
        }
        // Any status other than 200 ends here, so authenticate returns null.
        return false
    }
}
