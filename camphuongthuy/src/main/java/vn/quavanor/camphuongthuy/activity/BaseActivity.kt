/*
 * Base for activities that need a Realm, the saved user name and shared helpers. onCreate opens
 * the default Realm and onDestroy closes it. It checks the login by the stored token and its
 * expiry, confirms logout, shows at most one progress dialog, and handles runtime permissions,
 * keyboard hiding and connectivity checks. requestAppPermissions stores a message per request code
 * in mErrorString. onRequestPermissionsResult reads that message back if a permission is refused.
 * Subclasses must call super.onCreate before using mContext, realm or the permission helpers.
 */
package vn.quavanor.camphuongthuy.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.fragment.ProgressDialogFragment
import vn.quavanor.camphuongthuy.until.SharedPrefs

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * Maps each request code to the string resource that is shown when that request is refused.
     */
    private var mErrorString: SparseIntArray? = null
    var realm: Realm? = null
    var userName: String? = ""
    private var progressDialogFragment: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@BaseActivity
        mErrorString = SparseIntArray()

        realm = Realm.getDefaultInstance()

        userName = SharedPrefs().getInstance()?.get(SharedPrefs().usernameKey, String::class.java)
    }

    /**
     * Returns true only when the token is non-empty and the expiry is not earlier than
     * System.currentTimeMillis(). An expiry equal to the current time still passes. In every false
     * case, all stored preferences are cleared, the user name included.
     */
    fun isLogin():Boolean{
        val token = SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)
        val expiredDate = SharedPrefs().getInstance()?.get(SharedPrefs().expiredDateKey, Long::class.java)

        if(expiredDate == null || token.isNullOrEmpty()){
            SharedPrefs().getInstance()?.clear()
          return false
        }
        when{
            expiredDate< System.currentTimeMillis() ->{
                SharedPrefs().getInstance()?.clear()
                return false
            }
            else -> return true
        }

    }

    fun showDialogLogout() {

        // setup the alert builder
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.alert_confirm_logout))

        // add a button
        builder.setPositiveButton(getString(R.string.btn_ok), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, position: Int) {
                di!!.dismiss()
                SharedPrefs().getInstance()?.clear()
                // continue with logout
                this@BaseActivity.finish()
                val intent = Intent(this@BaseActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        })

        builder.setNegativeButton(getString(R.string.btn_cancel), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, position: Int) {
                di!!.dismiss()
            }
        })

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The null check keeps a second call from stacking another dialog while one is showing.
     * dismissProgressBar resets the field, so the next call creates a new dialog.
     */
    fun showProgressBar() {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment()
            progressDialogFragment!!.show(supportFragmentManager)
            progressDialogFragment!!.isCancelable = false
        }
    }

    fun dismissProgressBar() {
        progressDialogFragment?.dismiss()
        progressDialogFragment = null

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // result is granted. For example, [0, -1] sums to -1, which counts as refused. An empty
        // result, from a cancelled request, also goes to the Snackbar.
        var allPermissionsGranted = 0
        for (result in grantResults) {
            allPermissionsGranted += result
        }
        if (grantResults.isNotEmpty() && allPermissionsGranted == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted()
        } else {
            // A code that requestAppPermissions did not store, such as one from a direct request,
            // shows the app name, the message every caller stores.
            Snackbar.make(
                    findViewById(android.R.id.content),
                    mErrorString!!.get(requestCode, R.string.app_name), Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE") {
                        // Opens this app's system settings page. The flags keep that page out of
                        // the back stack and the recents list.
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.data = Uri.parse("package:$packageName")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        this@BaseActivity.startActivity(intent)
                    }.show()
        }
    }

    fun requestAppPermissions(
            requestedPermissions: Array<String>,
            stringId: Int, requestCode: Int) {

        // The message is stored before any request, so the result callback can find it by request
        // code.
        mErrorString!!.put(requestCode, stringId)

        // This uses the same sum as the result callback: any refused permission makes the total
        // non-zero. A rationale is shown if any single permission needs one, and the request is
        // then sent only when GRANT is tapped. If every permission is already granted, no request
        // is sent at all.
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        var shouldShowRequestPermissionRationale = false
        for (permission in requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(
                    this, permission)
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission)
        }

        if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
            if (shouldShowRequestPermissionRationale) {
                Snackbar.make(findViewById(android.R.id.content), stringId,
                        Snackbar.LENGTH_INDEFINITE).setAction("GRANT", {
                    ActivityCompat.requestPermissions(
                            this,
                            requestedPermissions,
                            requestCode)
                }).show()
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        requestedPermissions,
                        requestCode)
            }
        } else {
            onPermissionsGranted()
        }
    }

    private fun onPermissionsGranted() {

    }


    fun hideKeyboard(view: View?) {
        // A null view throws here. A view without a window token, one that is not attached, leaves
        // the keyboard as it is.
        val windowToken = view!!.windowToken
        if (windowToken != null) {
            val inputMethodManager = getSystemService(
                    Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                    windowToken, 0)
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    fun hideKeyboard() {
        if (currentFocus != null) {
            hideKeyboard(currentFocus)
        }
    }

    /**
     * Returns true only when a default network exists and reports that it is connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Closes the Realm that onCreate opened for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (realm != null) {
            realm!!.close()
        }
    }
}
