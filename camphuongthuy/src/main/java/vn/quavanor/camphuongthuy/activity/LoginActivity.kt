/*
 * Signs a user in and stores the returned session data. The login button checks that both fields
 * are non-empty, remembers the username and sends the credentials through Retrofit, with the
 * activity itself as the callback. onResponse maps status codes to messages. On a reply below 400
 * that carries a token, it saves the username, tokens and a refresh expiry time to SharedPrefs,
 * then replaces this screen with MainActivity.
 */
package vn.quavanor.camphuongthuy.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.model.User
import vn.quavanor.camphuongthuy.rest.ApiService
import vn.quavanor.camphuongthuy.until.Constant
import vn.quavanor.camphuongthuy.until.SharedPrefs

class LoginActivity : BaseActivity(), Callback<User> {

    /**
     * Holds the username typed at the last valid click, because the callback receives only the
     * response; it is saved to SharedPrefs only once a token arrives.
     */
    private var usernameValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar?.hide()

        findViewById<Button>(R.id.login).setOnClickListener {
            val username = findViewById<EditText>(R.id.username).text.toString()
            val password = findViewById<EditText>(R.id.password).text.toString()

            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, getString(R.string.toast_empty_username_password), Toast.LENGTH_SHORT).show()
            } else {
                usernameValue = username
                login(username, password)
            }
        }
    }

    private fun login(userName: String, password: String) {
        showProgressBar()
        ApiService.getApiInterface().login(userName, password).enqueue(this)
    }

    override fun onFailure(call: Call<User>?, t: Throwable?) {
        Log.i("Failure", t.toString())
        dismissProgressBar()
        Toast.makeText(this, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        if (response != null) {
            // Statuses of 500 and up show the server error, and 400 to 499 the wrong-credentials
            // message, so a 401 and a 404 both read as an incorrect username or password.
            if (response.code() >= 400) {
                if (response.code() >= 500) {
                    Toast.makeText(this, getString(R.string.toast_error_server), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, getString(R.string.toast_incorrect_username_password), Toast.LENGTH_SHORT).show()
                }
            } else {
                val user = response.body()
                val token = user?.token

                // The extra scope is stored before the token check, so it is written even when the
                // reply carries no token.
                SharedPrefs().getInstance()?.put(SharedPrefs().scopeKey, user?.extraScope)
                // A response below 400 with no token is logged and shown as the common error; the
                // user stays on the login screen.
                if (token.isNullOrEmpty()) {
                    Log.i("Failure", response.toString())
                    Toast.makeText(this, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
                } else {
                    Log.i("Success", "Token received")
                    SharedPrefs().getInstance()?.put(SharedPrefs().usernameKey, usernameValue)
                    SharedPrefs().getInstance()?.put(SharedPrefs().tokenKey, token)
                    SharedPrefs().getInstance()?.put(SharedPrefs().refreshTokenKey, user?.refreshToken)
                    // The expiry is the current time plus Constant().expiredRefreshToken minutes
                    // in milliseconds; a value of 60 would add 3,600,000 ms.
                    SharedPrefs().getInstance()?.put(SharedPrefs().expiredDateKey, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(Constant().expiredRefreshToken))
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        } else {
            Log.i("Failure", "response is null")
            Toast.makeText(this, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
        }

        // Reached on every path through onResponse, including the null response, so the progress
        // bar is dismissed after any reply.
        dismissProgressBar()
    }
}
