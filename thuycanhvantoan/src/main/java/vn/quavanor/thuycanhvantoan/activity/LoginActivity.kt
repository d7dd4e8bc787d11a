/*
 * Signs a user in with a username and password and, on success, stores the session and moves to
 * MainActivity. The login button checks that both fields are non-empty, remembers the username and
 * calls login. login shows the progress bar and enqueues the request with this activity as its
 * Retrofit callback. onResponse turns the status into a toast, or saves scope, username, token,
 * refresh token and an expiry time before leaving; onFailure shows the common error.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.model.User
import vn.quavanor.thuycanhvantoan.rest.ApiService
import vn.quavanor.thuycanhvantoan.until.Constant
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

class LoginActivity : BaseActivity(), Callback<User> {
    /**
     * Set when the button is pressed and saved only after a successful login, because the callback
     * does not receive the typed name.
     */
    private var usernameValue = "";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        supportActionBar?.hide();
        findViewById<Button>(R.id.login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val username = findViewById<EditText>(R.id.username).text.toString();
                val password = findViewById<EditText>(R.id.password).text.toString();
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    usernameValue = username;
                    login(username, password);
                } else {
                    Toast.makeText(this@LoginActivity, getString(R.string.toast_empty_username_password), Toast.LENGTH_SHORT).show()
                }
            }
        });
    }

    private fun login(userName: String, password: String) {
        showProgressBar();
        ApiService.apiInterface.login(userName, password).enqueue(this)
    }

    override fun onFailure(call: Call<User>?, t: Throwable?) {
        Log.i("Failure", t.toString());
        this.dismissProgressBar();
        Toast.makeText(this@LoginActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        if (response != null) {
            // A status of 500 or above means a server error, 400–499 means wrong credentials, and
            // anything below 400 is read as success.
            if (response.code() >= 400) {
                if (response.code() >= 500) {
                    Toast.makeText(this@LoginActivity, getString(R.string.toast_error_server), Toast.LENGTH_SHORT).show()
                }else {
                    Toast.makeText(this@LoginActivity, getString(R.string.toast_incorrect_username_password), Toast.LENGTH_SHORT).show()
                }
            }else {
                val user = response.body();
                val token = user?.token;
                // The scope is stored before the token check, so it is saved even when the token
                // turns out to be missing.
                SharedPrefs().instance?.put(SharedPrefs().scopeKey, user?.extraScope);
                // A missing or empty token is logged and shown as the common error; the user stays
                // on this screen.
                if (token.isNullOrEmpty()) {
                    Log.i("Failure", response.toString());
                    Toast.makeText(this@LoginActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
                }else {
                    Log.i("Successfully", "Token received");
                    SharedPrefs().instance?.put(SharedPrefs().usernameKey, usernameValue);
                    SharedPrefs().instance?.put(SharedPrefs().tokenKey, token);
                    SharedPrefs().instance?.put(SharedPrefs().refreshTokenKey, user?.refreshToken)
                    // The expiry is the current time plus Constant().expiredRefreshToken minutes;
                    // a value of 60, for example, adds 3,600,000 ms.
                    SharedPrefs().instance?.put(SharedPrefs().expiredDateKey, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(Constant().expiredRefreshToken));
                    // finish runs before startActivity, so LoginActivity leaves the back stack and
                    // pressing back in MainActivity does not return here.
                    finish();
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        }else{
            Log.i("Failure", "response is null");
            Toast.makeText(this@LoginActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
        }
        // Reached on every branch of onResponse, including the null-response case.
        this.dismissProgressBar()

    }
}
