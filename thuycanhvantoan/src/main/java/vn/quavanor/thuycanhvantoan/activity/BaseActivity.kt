/*
 * A base class for activities. onCreate opens a Realm default instance, which onDestroy closes,
 * and reads the saved username. The other members are helpers for subclasses: a login check
 * against the saved token and expiry, a logout confirmation, one progress dialog at a time, a
 * permission request flow, keyboard hiding and a network check. The permission flow spans two
 * calls: requestAppPermissions stores a message id under the request code in mErrorString, and
 * onRequestPermissionsResult reads it back when the grant fails, so both need onCreate to have
 * run.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.SparseIntArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import io.realm.Realm
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.fragment.ProgressDialogFragment
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context
    private var mErrorString: SparseIntArray? = null
    var realm : Realm? = null
    private var progressDialogFragment : ProgressDialogFragment? = null
    var userName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mErrorString = SparseIntArray()
        realm = Realm.getDefaultInstance()
        userName = SharedPrefs().instance?.get(SharedPrefs().usernameKey, String::class.java)
    }

    /**
     * Returns true only when a non-empty token is saved and its expiry time in ms is now or later.
     * Every other case returns false and calls clear() on the saved preferences; that includes an
     * expiry one ms in the past and a missing SharedPrefs instance.
     */
    fun isLogin() : Boolean{
        val token = SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val expiredDateLong = SharedPrefs().instance?.get(SharedPrefs().expiredDateKey, Long::class.java)
        val currentTime = System.currentTimeMillis()

        if (expiredDateLong != null && !token.isNullOrEmpty()){
            if (expiredDateLong >= currentTime){
                return true
            }
            else {
                SharedPrefs().instance?.clear()
                return false
            }
        }

        SharedPrefs().instance?.clear()
        return false
    }

    fun showDialogLogout(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.alert_confirm_logout))
        // Finishing this screen before starting LoginActivity keeps it out of the back stack
        // behind the login screen.
        builder.setPositiveButton(getString(R.string.btn_ok)){ dialog, _ ->
            dialog.dismiss()
            SharedPrefs().instance?.clear()
            finish()
            val loginIntent = Intent(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }
        builder.setNegativeButton(getString(R.string.btn_cancel)){ dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    fun showProgressBar(){
        // The null check keeps repeated calls from stacking dialogs. dismissProgressBar resets the
        // field, so the next call shows a new dialog. The dialog is not cancelable, so the back
        // key does not close it.
        if (progressDialogFragment == null){
            progressDialogFragment = ProgressDialogFragment()
            progressDialogFragment!!.show(this.supportFragmentManager)
            progressDialogFragment!!.isCancelable = false
        }
    }

    fun dismissProgressBar(){
        progressDialogFragment?.dismiss()
        progressDialogFragment = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result is granted; for example, [0, -1] sums to -1. An empty array, as when the request
        // is interrupted, also counts as a failure.
        val permissionCheck = grantResults.sum()

        if (grantResults.isNotEmpty() && permissionCheck == PackageManager.PERMISSION_GRANTED)
            onPermissionsGranted()
        else {
            // The message is the id stored for this requestCode by requestAppPermissions. A code it
            // did not store, such as one from a direct request, shows the app name that every
            // caller stores.
            Snackbar.make(findViewById(android.R.id.content), mErrorString!!.get(requestCode, R.string.app_name), Snackbar.LENGTH_INDEFINITE)
                .setAction("ENABLE")
                {
                    // Opens this app's own details page in the system settings, where the user can
                    // switch the permission on.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                }
            .show()
        }
    }

    fun requestAppPermissions(requestedPermissions: Array<String>, stringId: Int, requestCode: Int) {
        // Stored before anything else, so onRequestPermissionsResult can show this message for
        // this requestCode. A later call with the same code replaces it. Calling this before
        // onCreate throws.
        mErrorString!!.put(requestCode, stringId)
        // Starts at 0 and adds each check (0 or -1), so any one denied permission makes the total
        // non-zero.
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        var shouldShowRequestPermissionRationale = false

        for (permission in requestedPermissions) {
            permissionCheck += ContextCompat.checkSelfPermission(this, permission)
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // If the system asks for a rationale for any of the permissions, the message is shown
            // first and the request waits for the GRANT tap. Otherwise the request goes out at
            // once.
            if (shouldShowRequestPermissionRationale)
                Snackbar.make(findViewById(android.R.id.content), stringId, Snackbar.LENGTH_INDEFINITE)
                    .setAction("GRANT") {
                        ActivityCompat.requestPermissions(this@BaseActivity, requestedPermissions, requestCode)
                    }
                .show()
            else
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode)
        } else
            onPermissionsGranted()
    }

    fun hideKeyboard(view: View?){
        // The view must not be null; the no-argument form below passes only a non-null focus. A
        // view that is not attached to a window has no token and is left alone.
        val windowToken = view!!.windowToken
        if (windowToken != null){
            val mInputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mInputManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun hideKeyboard(){
        if (currentFocus != null){
            hideKeyboard(currentFocus)
        }
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }

    private fun onPermissionsGranted(){ }
}
