/*
 * Drives the home screen: a grid of four stamp actions (ScannerAction ACTIVE, UPDATE, SCAN,
 * DELETE). Cells are marked inactive by the space-separated scope string in SharedPrefs, and
 * badges count this user's offline StampRealmObject batches in Realm. onCreate makes sure a
 * SettingRealmObject exists for the user and caches action and meta labels from the server. Every
 * onResume rebuilds the grid and its click handler, and fetches the profile while no logo is
 * stored. A tap checks camera permission, then opens the scanner or, when a stored batch for that
 * action exists, UpdateInformationActivity to finish it.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.GridView

import io.realm.Realm
import io.realm.RealmResults

import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.adapter.GridAdapter
import vn.quavanor.thuycanhvantoan.model.Action
import vn.quavanor.thuycanhvantoan.model.ActionButton
import vn.quavanor.thuycanhvantoan.model.User
import vn.quavanor.thuycanhvantoan.model.local.SettingRealmObject
import vn.quavanor.thuycanhvantoan.model.local.StampRealmObject
import vn.quavanor.thuycanhvantoan.rest.ApiService
import vn.quavanor.thuycanhvantoan.until.ForceUpdateChecker
import vn.quavanor.thuycanhvantoan.until.ScannerAction
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

class MainActivity : BaseActivity(), ForceUpdateChecker.OnUpdateNeededListener {
    override fun onUpdateNeeded(updateUrl: String) {
    }

    private var actionGv: GridView? = null
    /**
     * Set only by the lookup in initSetting and read nowhere else in this class.
     */
    private var currentSetting: SettingRealmObject? = null
    /**
     * Live query results of this user's stored batches, one per action, re-queried on each resume.
     * Their size fills the badges and makes a tap resume a stored batch instead of scanning.
     */
    private var activeCodeOffline: RealmResults<StampRealmObject>? = null
    private var updateCodeOffline: RealmResults<StampRealmObject>? = null
    private var deleteCodeOffline: RealmResults<StampRealmObject>? = null
    /**
     * Read from SharedPrefs on each resume. Null or empty means the profile has not been saved
     * yet, so getMe is called.
     */
    private var logo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.title = resources.getString(R.string.main_action_bar_title)
        // Runs before any other screen is opened from here, because SettingActivity and
        // UpdateInformationActivity expect this user's SettingRealmObject to exist.
        initSetting()
        // Called once per creation, unlike the grid, which is rebuilt on every resume.
        getActions()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on resume so the badges count batches created, saved or removed by the
        // activities started from this screen.
        handleLayout()
    }

    /**
     * handleViewButton must run first because it assigns actionGv, and handleActionButton attaches
     * its listener through actionGv?. In the reversed order the first resume would leave the grid
     * without a click handler.
     */
    private fun handleLayout() {
        handleViewButton()
        handleActionButton()
        logo = SharedPrefs().instance?.get(SharedPrefs().logoKey, String::class.java)
        if (logo.isNullOrEmpty()) {
            getMe()
        }
    }

    private fun handleViewButton() {
        val scope = SharedPrefs().instance?.get(SharedPrefs().scopeKey, String::class.java)
        // Splits on each single whitespace character. For example, "active_stamp delete_stamp"
        // gives [active_stamp, delete_stamp], so only the update cell is marked inactive. Doubled
        // spaces add empty entries, which never match a scope name.
        val scopes = scope!!.split("\\s".toRegex())

        activeCodeOffline = realm?.where(StampRealmObject::class.java)
            ?.equalTo("userName", userName)
            ?.equalTo("action", ScannerAction.ACTIVE.action)
            ?.findAll()
        updateCodeOffline =
            realm?.where(StampRealmObject::class.java)?.equalTo("userName", userName)
                ?.equalTo("action", ScannerAction.UPDATE.action)?.findAll()
        deleteCodeOffline =
            realm?.where(StampRealmObject::class.java)?.equalTo("userName", userName)
                ?.equalTo("action", ScannerAction.DELETE.action)?.findAll()

        val data = ArrayList<ActionButton>()

        val actionBtn1 = ActionButton()
        actionBtn1.image = R.drawable.qr_code_active
        actionBtn1.label = resources.getString(R.string.button_active_code)
        // Badge is the number of stored ACTIVE batches, or null when Realm is unavailable.
        actionBtn1.badge = activeCodeOffline?.size

        if (!scopes.contains("active_stamp"))
            actionBtn1.isActive = false
        val actionBtn2 = ActionButton()
        actionBtn2.image = R.drawable.qr_code_update
        actionBtn2.label = resources.getString(R.string.button_update_code)
        actionBtn2.badge = updateCodeOffline?.size
        if (!scopes.contains("add_stamp_action"))
            actionBtn2.isActive = false

        // The scan cell has no badge and no scope check, so it is never marked inactive here.
        val actionBtn3 = ActionButton()
        actionBtn3.image = R.drawable.qr_code_info
        actionBtn3.label = resources.getString(R.string.button_scan_code)
        actionBtn3.badge = null
        val actionBtn4 = ActionButton()
        actionBtn4.image = R.drawable.qr_code_delete
        actionBtn4.label = resources.getString(R.string.button_delete_code)
        actionBtn4.badge = deleteCodeOffline?.size

        if (!scopes.contains("delete_stamp"))
            actionBtn4.isActive = false
        // The order of these adds fixes the grid positions 0 to 3, which handleActionButton's when
        // maps to ACTIVE, UPDATE, SCAN and DELETE.
        data.add(actionBtn1)
        data.add(actionBtn2)
        data.add(actionBtn3)
        data.add(actionBtn4)
        actionGv = findViewById(R.id.actionGv)
        // A new adapter is set on every resume, replacing the one built last time.
        val gridAdapter = GridAdapter(this, data)
        actionGv?.adapter = gridAdapter
    }

    /**
     * Each position first checks camera permission. If it is denied, the request is made with
     * request code 200 and nothing else happens, so the user taps again after granting. Otherwise
     * ACTIVE, UPDATE and DELETE resume a stored batch when one exists.
     */
    private fun handleActionButton() {
        actionGv?.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                when (position) {
                    0 -> {
                        if (ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_DENIED
                        ) {
                            requestAppPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnActiveCode")
                            // Only an empty result opens the scanner; a null result (no Realm)
                            // compares unequal to 0 and takes the else branch. For example, two
                            // stored ACTIVE batches give size 2, so UpdateInformationActivity
                            // opens and loads one of them via findFirst.
                            if (activeCodeOffline?.size == 0)
                                showScannerView(ScannerAction.ACTIVE.action)
                            else
                                startUpdateInformationActivity(ScannerAction.ACTIVE.action)
                        }
                    }
                    1 -> {
                        if (ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_DENIED
                        ) {
                            requestAppPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnUpdateCode")
                            if (updateCodeOffline?.size == 0)
                                showScannerView(ScannerAction.UPDATE.action)
                            else
                                startUpdateInformationActivity(ScannerAction.UPDATE.action)
                        }
                    }
                    2 -> {
                        if (ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_DENIED
                        ) {
                            requestAppPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnScanCode")
                            // SCAN has no stored batches, so it always opens the scanner once
                            // permission is granted.
                            showScannerView(ScannerAction.SCAN.action)
                        }
                    }
                    3 -> {
                        if (ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_DENIED
                        ) {
                            requestAppPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnDeleteCode")
                            if (deleteCodeOffline?.size == 0)
                                showScannerView(ScannerAction.DELETE.action)
                            else
                                startUpdateInformationActivity(ScannerAction.DELETE.action)
                        }
                    }
                }
            }
    }

    /**
     * Passes the stored token and the action code to ScannedBarcodeActivity in one bundle under
     * "OTSTokenPackage". The token is null when none is stored.
     */
    private fun showScannerView(action: String?) {
        val token = SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val intent = Intent(this, ScannedBarcodeActivity::class.java)
        val bundle = Bundle()
        bundle.putString("token", token)
        bundle.putString("action", action)
        intent.putExtra("OTSTokenPackage", bundle)
        startActivity(intent)
    }

    /**
     * isFromMainView = true makes UpdateInformationActivity look up an existing batch for this
     * user and action instead of building one from a "codes" list.
     */
    private fun startUpdateInformationActivity(action: String?) {
        val intent = Intent(this, UpdateInformationActivity::class.java)
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putBoolean("isFromMainView", true)
        intent.putExtra("OTSCodePackage", bundle)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Handled items return true; any other id falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == R.id.action_logout)
            showDialogLogout()
        else if (id == R.id.action_setting)
            startActivity(Intent(this, SettingActivity::class.java))
        else
            return super.onOptionsItemSelected(item)
        return true
    }

    /**
     * On a 2xx response, saves the user's name, unit name and unit logo to SharedPrefs;
     * UpdateInformationActivity reads the first two. Other statuses and failures only log. Both
     * paths dismiss the progress bar shown here.
     */
    private fun getMe() {
        showProgressBar()
        // With no stored token the string template gives "Bearer null".
        val accessToken = "Bearer ${SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)}"
        ApiService.apiInterface.getMe(accessToken).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>?, response: Response<User>?) {
                val statusCode = response?.code()
                if (statusCode != null && statusCode in 200..299) {
                    val responseBody = response?.body()
                    SharedPrefs().instance?.put(SharedPrefs().employeeNameKey, responseBody?.name)

                    SharedPrefs().instance?.put(SharedPrefs().unitNameKey, responseBody?.unitName)

                    // If the server returns no logo, the next resume calls getMe again.
                    SharedPrefs().instance?.put(SharedPrefs().logoKey, responseBody?.unitLogo)
                    Log.i("Success", response.toString())
                } else {
                    Log.i("Failure", response.toString())
                }
                dismissProgressBar()
            }

            override fun onFailure(call: Call<User>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                dismissProgressBar()
            }
        })
    }

    /**
     * On a 2xx response, for each action that has metas, stores actionCode → label and each meta
     * key → label as plain SharedPrefs entries, giving one flat code-to-label lookup. Actions with
     * null metas are skipped, their own label included. Failures and other statuses only log.
     */
    private fun getActions() {
        showProgressBar()
        val accessToken = "Bearer ${SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)}"
        ApiService.apiInterface.getActions(accessToken)
            .enqueue(object : Callback<Array<Action>> {
                override fun onFailure(call: Call<Array<Action>>?, t: Throwable?) {
                    Log.i("Failure", t.toString())
                    dismissProgressBar()
                }

                override fun onResponse(
                    call: Call<Array<Action>>?,
                    response: Response<Array<Action>>?
                ) {
                    val statusCode = response?.code()
                    if (statusCode != null && statusCode in 200..299) {
                        val responseBody = response?.body()
                        responseBody?.let {
                            for (position in it.indices) {
                                val action = it[position]
                                if (action.metas != null) {
                                    SharedPrefs().instance?.put(
                                        action.actionCode,
                                        action.label
                                    )
                                    for (index in 0 until action.metas.size) {
                                        val element = action.metas[index]
                                        SharedPrefs().instance?.put(
                                            element.key,
                                            element.label
                                        )
                                    }
                                }
                            }
                        }
                        Log.i("Success", response.toString())
                    } else {
                        Log.i("Failure", response.toString())
                    }
                    dismissProgressBar()
                }

            })
    }

    /**
     * Looks up the SettingRealmObject for userName. If none exists, creates one keyed by a random
     * UUID with sound, offline mode and update checking all on. A failed transaction is printed
     * and ignored. currentSetting is not reassigned after creation, so it stays null on a user's
     * first start.
     */
    private fun initSetting() {
        currentSetting = realm?.where(SettingRealmObject::class.java)
            ?.equalTo("userName", userName)
            ?.findFirst()

        if (currentSetting == null) {
            try {
                realm?.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        val setting: SettingRealmObject = realm.createObject(
                            SettingRealmObject::class.java,
                            UUID.randomUUID().toString()
                        )
                        setting.userName = userName
                        setting.isSound = true
                        setting.isOfflineMode = true
                        setting.isCheckUpdateApp = true
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun logEvent(btnClick: String) {

    }
}
