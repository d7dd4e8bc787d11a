/*
 * Shows the main screen: a grid of four scanner actions whose enabled state comes from a
 * space-separated scope string in SharedPrefs and whose badges count this user's offline stamp
 * records in Realm. Taps open either the barcode scanner or the update-information screen.
 * onCreate makes sure the user has a settings row and fetches action labels, caching each action
 * code and meta key as a SharedPrefs key that maps to its label. onResume rebuilds the grid so the
 * badges and routing see current Realm data, and it fetches the profile when no logo is cached.
 * Both network calls are asynchronous Retrofit enqueues, with the progress bar shown before each
 * and dismissed in both callbacks.
 */
package vn.quavanor.camphuongthuy.activity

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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.adapter.GridAdapter
import vn.quavanor.camphuongthuy.model.Action
import vn.quavanor.camphuongthuy.model.ActionButton
import vn.quavanor.camphuongthuy.model.User
import vn.quavanor.camphuongthuy.model.local.SettingRealmObject
import vn.quavanor.camphuongthuy.model.local.StampRealmObject
import vn.quavanor.camphuongthuy.rest.ApiService
import vn.quavanor.camphuongthuy.until.ForceUpdateChecker
import vn.quavanor.camphuongthuy.until.ScannerAction
import vn.quavanor.camphuongthuy.until.SharedPrefs
import java.util.UUID

class MainActivity : BaseActivity(), ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Looked up and given a new adapter every time handleViewButton runs, so the click listener
     * must be attached afterwards.
     */
    private var actionGv: GridView? = null
    private var currentSetting: SettingRealmObject? = null
    /**
     * These three per-action query results are filtered by userName and re-queried on every
     * resume; their sizes set the badges and also decide where a tap goes.
     */
    private var activeCodeOffline: RealmResults<StampRealmObject>? = null
    private var updateCodeOffline: RealmResults<StampRealmObject>? = null
    private var deleteCodeOffline: RealmResults<StampRealmObject>? = null
    /**
     * Read from SharedPrefs on each resume; getMe stores the unit logo under the same key.
     */
    private var logo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.title = resources.getString(R.string.main_action_bar_title)
        // Insert setting row for current user
        initSetting()
        getActions()
    }

    override fun onResume() {
        super.onResume()

        // Rebuilding in onResume refreshes the offline counts after the user returns from the
        // scanner or update screens.
        handleLayout()
    }

    /**
     * Order matters: handleViewButton assigns actionGv, and handleActionButton attaches its
     * listener through a safe call that would do nothing while actionGv is still null.
     */
    private fun handleLayout() {
        // Build buttons
        handleViewButton()
        // Handle button
        handleActionButton()

        logo = SharedPrefs().getInstance()?.get(SharedPrefs().logoKey, String::class.java)
        // The profile is fetched only when the logo key is missing or empty; once getMe stores a
        // non-empty logo, later resumes skip the call.
        if (logo.isNullOrEmpty()) getMe()
    }

    private fun handleViewButton() {
        // A scope string must already be stored, because of the non-null assertion; it is split on
        // single whitespace characters, so "active_stamp delete_stamp" becomes two entries and
        // leaves the Update button inactive, since contains checks whole entries.
        val scope = SharedPrefs().getInstance()?.get(SharedPrefs().scopeKey, String::class.java)!!.split(Regex("\\s"))
        activeCodeOffline = realm
            ?.where(StampRealmObject::class.java)
            ?.equalTo("userName", userName)
            ?.equalTo("action", ScannerAction.ACTIVE.action)
            ?.findAll()
        updateCodeOffline = realm
            ?.where(StampRealmObject::class.java)
            ?.equalTo("userName", userName)
            ?.equalTo("action", ScannerAction.UPDATE.action)
            ?.findAll()
        deleteCodeOffline = realm
            ?.where(StampRealmObject::class.java)
            ?.equalTo("userName", userName)
            ?.equalTo("action", ScannerAction.DELETE.action)
            ?.findAll()

        // The add order below sets grid positions 0 to 3, which the when branches in
        // handleActionButton depend on.
        val buttons = ArrayList<ActionButton>()
        val buttonActive = ActionButton()
        buttonActive.image = R.drawable.qr_code_active
        buttonActive.label = resources.getString(R.string.button_active_code)
        // The badge is null rather than 0 when realm is null, because the query chain
        // short-circuits.
        buttonActive.badge = activeCodeOffline?.size
        if (!scope.contains("active_stamp")) buttonActive.isActive = false

        val buttonUpdate = ActionButton()
        buttonUpdate.image = R.drawable.qr_code_update
        buttonUpdate.label = resources.getString(R.string.button_update_code)
        buttonUpdate.badge = updateCodeOffline?.size
        if (!scope.contains("add_stamp_action")) buttonUpdate.isActive = false

        val buttonScan = ActionButton()
        buttonScan.image = R.drawable.qr_code_info
        buttonScan.label = resources.getString(R.string.button_scan_code)
        // The scan button has no badge and no scope check, so its active state is whatever
        // ActionButton sets by default.
        buttonScan.badge = null

        val buttonDelete = ActionButton()
        buttonDelete.image = R.drawable.qr_code_delete
        buttonDelete.label = resources.getString(R.string.button_delete_code)
        buttonDelete.badge = deleteCodeOffline?.size
        if (!scope.contains("delete_stamp")) buttonDelete.isActive = false

        buttons.add(buttonActive)
        buttons.add(buttonUpdate)
        buttons.add(buttonScan)
        buttons.add(buttonDelete)

        actionGv = findViewById(R.id.actionGv)
        val adapter = GridAdapter(this, buttons)
        actionGv?.adapter = adapter
    }

    private fun handleActionButton() {

        actionGv?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each position repeats the same camera-permission gate before doing anything.
                when (position) {
                    // Active code
                    0 -> {
                        // When the permission is denied, the request is made with request code 200
                        // and the tap does nothing more, so the user has to tap again after
                        // granting.
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            requestAppPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA
                                ),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnActiveCode")
                            // With zero queued active stamps the scanner opens; with any queued,
                            // the update screen opens instead. A null result compares null to 0,
                            // which is false, so it also goes to the update screen.
                            if (activeCodeOffline?.size == 0) showScannerView(ScannerAction.ACTIVE.action) else startUpdateInformationActivity(ScannerAction.ACTIVE.action)
                        }
                    }

                    // Update code
                    1 -> {
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            requestAppPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA
                                ),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnUpdateCode")
                            if (updateCodeOffline?.size == 0) showScannerView(ScannerAction.UPDATE.action) else startUpdateInformationActivity(ScannerAction.UPDATE.action)
                        }
                    }

                    // Scan code
                    2 -> {
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            requestAppPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA
                                ),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnScanCode")
                            // Scanning always opens the scanner directly, since it has no offline
                            // queue.
                            showScannerView(ScannerAction.SCAN.action)
                        }
                    }

                    // Delete code
                    3 -> {
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            requestAppPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA
                                ),
                                R.string.app_name,
                                200
                            )
                        } else {
                            logEvent("btnDeleteCode")
                            // Same routing rule as the active button, applied to queued delete
                            // records.
                            if (deleteCodeOffline?.size == 0) showScannerView(ScannerAction.DELETE.action) else startUpdateInformationActivity(
                                ScannerAction.DELETE.action
                            )
                        }
                    }
                }
            }
        }
    }

    private fun logEvent(btnClick: String) {
    }

    private fun showScannerView(action: String) {
        // The raw token is passed, without the Bearer prefix that the API calls add.
        val token = SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)
        val intent = Intent(this, ScannedBarcodeActivity::class.java)
        val bundle = Bundle()
        bundle.putString("token", token)
        bundle.putString("action", action)
        // The scanner receives its extras wrapped in one Bundle under this key, not as separate
        // extras.
        intent.putExtra("OTSTokenPackage", bundle)
        startActivity(intent)
    }

    // Start OTS Information activity
    private fun startUpdateInformationActivity(action: String) {
        val intent = Intent(this, UpdateInformationActivity::class.java)
        val bundle = Bundle()
        // isFromMainView tells the receiving screen the launch came from this grid; the bundle
        // travels under a different key than the scanner's.
        bundle.putString("action", action)
        bundle.putBoolean("isFromMainView", true)
        intent.putExtra("OTSCodePackage", bundle)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item falls to the else branch and is handed to the superclass.
        return when (item?.itemId) {
            R.id.action_setting -> {
                val setting = Intent(this, SettingActivity::class.java)
                startActivity(setting)
                true
            }

            R.id.action_logout -> {
                showDialogLogout()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onUpdateNeeded(updateUrl: String) {
    }

    private fun getMe() {
        showProgressBar()
        // Builds the Authorization header value by putting "Bearer " before the stored token.
        val token = "Bearer " + SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)
        ApiService.getApiInterface()
            .getMe(token)
            .enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>?, response: Response<User>?) {
                    // A null response gives a null code, which is not in the range, so it takes
                    // the failure branch; any 2xx is treated as success.
                    if (response?.code() in 200..299) {
                        val user = response?.body()
                        SharedPrefs().getInstance()?.put(SharedPrefs().employeeNameKey, user?.name)
                        SharedPrefs().getInstance()?.put(SharedPrefs().unitNameKey, user?.unitName)
                        // The values are stored even if the body is null, in which case each put
                        // receives null.
                        SharedPrefs().getInstance()?.put(SharedPrefs().logoKey, user?.unitLogo)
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

    private fun getActions() {
        showProgressBar()
        val token = "Bearer " + SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)
        ApiService.getApiInterface()
            .getActions(token)
            .enqueue(object : Callback<Array<Action>> {
                override fun onResponse(call: Call<Array<Action>>?, response: Response<Array<Action>>?) {
                    if (response?.code() in 200..299) {
                        val actions = response?.body()
                        // For each action that has metas, both its action code and each meta key
                        // become SharedPrefs keys holding labels. For example, action "a1"
                        // labelled "Activate" with meta "m1" labelled "Lot" writes a1→Activate and
                        // m1→Lot. An action with null metas is skipped entirely, its own label
                        // included, and a key repeated across actions keeps the last label
                        // written.
                        if (actions != null) for (position in actions.indices) {
                            val metas = actions[position].metas
                            if (metas != null) {
                                SharedPrefs().getInstance()?.put(actions[position].actionCode, actions[position].label)
                                for (index in metas.indices) {
                                    SharedPrefs().getInstance()?.put(metas[index].key, metas[index].label)
                                }
                            }
                        }
                        Log.i("Success", response.toString())
                    } else {
                        Log.i("Failure", response.toString())
                    }
                    dismissProgressBar()
                }

                override fun onFailure(call: Call<Array<Action>>?, t: Throwable?) {
                    Log.i("Failure", t.toString())
                    dismissProgressBar()
                }
            })
    }

    private fun initSetting() {
        // findFirst yields null when this user has no settings row, and the row is created only in
        // that case.
        currentSetting = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()
        if (currentSetting == null) {
            try {
                // executeTransaction commits the block, or cancels it if the block throws; the
                // exception is then caught and printed.
                realm?.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        // The primary key is a random UUID; userName is what later lookups match
                        // on.
                        val setting = realm.createObject(SettingRealmObject::class.java, UUID.randomUUID().toString())
                        setting.userName = userName
                        // New users start with sound, offline mode and update checking all
                        // enabled.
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
}
