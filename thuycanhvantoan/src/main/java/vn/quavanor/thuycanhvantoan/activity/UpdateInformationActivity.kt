/*
 * Finishes one batch of scanned stamp codes: attaches the device location and, for UPDATE, a
 * chosen action with its meta values, then submits the batch to the server or keeps it in Realm.
 * onCreate either loads a stored batch for this user and action (when opened from the main grid)
 * or creates a new StampRealmObject from the scanned codes in the intent. It then lists the
 * batch's codes with a per-row delete. Location updates run from onResume to onPause and fill
 * latitude and longitude, while getActions fills the spinner and the meta fields. A successful
 * submit or a confirmed cancel deletes the batch from Realm.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener

import java.util.Locale
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.adapter.CodeAdapter
import vn.quavanor.thuycanhvantoan.adapter.HandleActionListView
import vn.quavanor.thuycanhvantoan.model.Action
import vn.quavanor.thuycanhvantoan.model.Code
import vn.quavanor.thuycanhvantoan.model.local.SettingRealmObject
import vn.quavanor.thuycanhvantoan.model.local.StampCodeRealmObject
import vn.quavanor.thuycanhvantoan.model.local.StampRealmObject
import vn.quavanor.thuycanhvantoan.rest.ApiService
import vn.quavanor.thuycanhvantoan.until.ScannerAction
import vn.quavanor.thuycanhvantoan.until.SharedPrefs
import vn.quavanor.thuycanhvantoan.until.Util

class UpdateInformationActivity : BaseActivity() {
    private var parentLinearLayout: LinearLayout? = null
    /**
     * Filled only by addMetaView and cleared only by removeAllMetaView.
     */
    private var allEds = ArrayList<EditText>()
    private var locationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    var currentLocation: Location? = null
    /**
     * Request code for the system dialog that asks the user to change location settings.
     */
    private val REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 33
    /**
     * The batch on screen, a managed Realm object. Its fields change only inside transactions, and
     * after deleteFromRealm it must not be used.
     */
    private var stampRealmObject: StampRealmObject? = null
    /**
     * Action code sent as Code.action and saved as actionStyle. It is empty until getActions
     * responds, then holds the screen's own code for ACTIVE and DELETE, or the spinner's choice
     * for UPDATE.
     */
    private var selectedSpinner = ""
    private var action = ""
    /**
     * Both start at 0.0 and are set by each location result. isInfoNotEmpty reads latitude 0.0 as
     * "no fix yet" and refuses to submit.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private var codeAdapter: CodeAdapter? = null
    /**
     * Parallel arrays: index i of arrayFullAction, arrayAction (labels) and arrayActionValue
     * (codes) describe the same action, with ACTIVE excluded. The spinner shows arrayAction, so
     * its positions index all three.
     */
    var arrayFullAction: Array<Action> = arrayOf()
    var arrayAction: Array<String>? = null
    var arrayActionValue: Array<String>? = null
    /**
     * Spinner index of the chosen UPDATE action. It is -1 when the stored actionStyle is not in
     * the list.
     */
    private var spinnerPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_information)
        parentLinearLayout = findViewById(R.id.metaView)
        supportActionBar?.setTitle(resources.getString(R.string.update_info_action_bar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // locationRequest must be built before checkForLocationSettings, which passes it with !!.
        checkForLocationRequest()
        checkForLocationSettings()

        // Retrofit delivers this callback on the main thread after onCreate returns. So action and
        // stampRealmObject, which are set below, are already in place when the response is
        // handled.
        getActions()

        // A missing bundle, action or code list throws a RuntimeException that is only logged,
        // leaving action empty or stampRealmObject unset.
        try {
            val extras = intent.getBundleExtra("OTSCodePackage")
            action = extras.getString("action")
            val isFromMainView = extras.getBoolean("isFromMainView", false)
            if (isFromMainView) {
                // Opened from the grid: reuse a stored batch for this user and action rather than
                // creating one.
                stampRealmObject = realm?.where(StampRealmObject::class.java)
                    ?.equalTo("userName", userName)
                    ?.equalTo("action", action)
                    ?.findFirst()
            } else {
                val codes = extras.getStringArrayList("codes")
                // Opened with fresh scans: stores them as a new batch before anything is shown.
                saveNewDataToLocal(codes, action)
            }
        } catch (e: RuntimeException)
        {
            Log.e("===", "Codes is empty")
        }

        // Both values come from SharedPrefs entries saved by MainActivity.getMe. An empty unitName
        // later blocks online submit.
        val unitName: String? = SharedPrefs().instance?.get(SharedPrefs().unitNameKey, String::class.java)
        val name = SharedPrefs().instance?.get(SharedPrefs().employeeNameKey, String::class.java)

        val tvDivision = findViewById<TextView>(R.id.divisionTxt)
        tvDivision.text = Util().textWithStyle(this, R.string.lb_update_info_unit_name, unitName)

        val tvName = findViewById<TextView>(R.id.nameTxt)
        tvName.text = Util().textWithStyle(this, R.string.lb_update_info_user_name, name)

        // The adapter shows the managed stampCodes list itself, so a code removed from Realm
        // disappears from the list once notifyDataSetChanged runs.
        codeAdapter = CodeAdapter(this, R.layout.item_code_list, stampRealmObject!!.stampCodes)
        findViewById<ListView>(R.id.codeLv).adapter = codeAdapter
        codeAdapter?.setHandleActionListview(object : HandleActionListView {
            override fun setOnclickDelete(position: Int) {
                deleteCodeAt(position)
            }
        })

        // Offline save refuses an empty batch, then stores selectedSpinner as actionStyle so that
        // reopening an UPDATE batch preselects that action. The screen closes only if the
        // transaction succeeds.
        findViewById<Button>(R.id.btnCompleteOffline)?.setOnClickListener {
            if (stampRealmObject?.stampCodes?.size == 0){
                Toast.makeText(this, this.resources.getString(R.string.alert_confirm_code_empty), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            try {
                realm?.executeTransaction {
                    stampRealmObject?.actionStyle = selectedSpinner
                    it.insertOrUpdate(stampRealmObject!!)
                }
                finish()
            }catch (e: Exception){
                Toast.makeText(this, this.resources.getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
            }
        }

        // Online submit builds the request from selectedSpinner, the last coordinates and the
        // batch's code strings in list order.
        findViewById<Button>(R.id.btnCompleteSubmit).setOnClickListener {
            val code = Code()
            code.action = selectedSpinner
            code.lat = latitude
            code.lng = longitude
            stampRealmObject?.stampCodes?.let{
                it.forEach {item ->
                    code.stampCodes.add(item.code)
                }
            }

            if (isInfoNotEmpty(code)){
                // An empty unit name (profile not yet fetched) returns without any message.
                if (unitName.isNullOrEmpty()) return@setOnClickListener
                if (action == ScannerAction.ACTIVE.action){
                    activeCode(code)
                }
                else if (action == ScannerAction.UPDATE.action){
                    // Without the action list, or before the chosen action's fields are built,
                    // there is nothing to pair, so the submit is refused.
                    if (spinnerPosition !in arrayFullAction.indices || allEds.size < arrayFullAction[spinnerPosition].metas.size) {
                        Toast.makeText(this, R.string.toast_error_common, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Meta keys come from the action at spinnerPosition and values are read by the
                    // same index from allEds, which holds one field per meta of that action, added
                    // in meta order; the spinner listener rebuilds both together.
                    for (index in 0 until arrayFullAction[spinnerPosition].metas.size){
                        val key = arrayFullAction[spinnerPosition].metas[index].key
                        val value = allEds[index].text.toString()
                        code.metas[key] = value
                    }
                    updateCode(code)
                }
                else if (action == ScannerAction.DELETE.action){
                    deleteCode(code)
                }
            }
        }

        findViewById<Button>(R.id.btnCancelSubmit).setOnClickListener {
            showDialogCancelSubmit()
        }
    }

    /**
     * Checks codes first, then location, and shows the toast for the first failure only. For
     * example, one code but no fix yet leaves latitude at 0.0, so the location toast appears and
     * nothing is sent.
     */
    private fun isInfoNotEmpty(code: Code): Boolean{
        if (code.stampCodes.size <= 0){
            Toast.makeText(this, resources.getString(R.string.alert_confirm_code_empty), Toast.LENGTH_SHORT).show()
            return false
        }
        if (code.lat == 0.0){
            Toast.makeText(this, resources.getString(R.string.alert_empty_location), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Sends the batch for activation. On 2xx the batch is deleted from Realm and the screen
     * closes. On another status or a network failure the batch stays stored and a failure toast is
     * shown. The progress bar is dismissed on every path.
     */
    private fun activeCode(code: Code){
        showProgressBar()
        val token = "Bearer " + SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val call: Call<Any> = ApiService.apiInterface.activeCode(token, code)
        call.enqueue(object: Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                when (response!!.code()) {
                    in 200..299 -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_active_success, Toast.LENGTH_SHORT).show()
                        Log.i("Successfully", response.toString())
                        realm?.executeTransaction { stampRealmObject?.deleteFromRealm() }
                        finish()
                    } else -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_active_fail, Toast.LENGTH_SHORT).show()
                        Log.i("Failure", response.toString())
                    }
                }
                dismissProgressBar()
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_active_fail, Toast.LENGTH_SHORT).show()
                dismissProgressBar()
            }
        })
    }

    /**
     * Same flow as activeCode, for the update endpoint, with the meta values filled in by the
     * submit handler.
     */
    private fun updateCode(code: Code){
        showProgressBar()
        val token = "Bearer " + SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val call: Call<Any> = ApiService.apiInterface.updateCode(token, code)
        call.enqueue(object: Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                when (response!!.code()) {
                    in 200..299 -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_update_success, Toast.LENGTH_SHORT).show()
                        Log.i("Successfully", response.toString())
                        realm?.executeTransaction { stampRealmObject?.deleteFromRealm() }
                        finish()
                    } else -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_update_fail, Toast.LENGTH_SHORT).show()
                        Log.i("Failure", response.toString())
                    }
                }
                dismissProgressBar()
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_update_fail, Toast.LENGTH_SHORT).show()
                dismissProgressBar()
            }
        })
    }

    /**
     * Same flow as activeCode, for the delete endpoint.
     */
    private fun deleteCode(code: Code){
        showProgressBar()
        val token = "Bearer " + SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val call: Call<Any> = ApiService.apiInterface.deleteCode(token, code)
        call.enqueue(object: Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                when (response!!.code()) {
                    in 200..299 -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_delete_success, Toast.LENGTH_SHORT).show()
                        Log.i("Successfully", response.toString())
                        realm?.executeTransaction { stampRealmObject?.deleteFromRealm() }
                        finish()
                    } else -> {
                        Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_delete_fail, Toast.LENGTH_SHORT).show()
                        Log.i("Failure", response.toString())
                    }
                }
                dismissProgressBar()
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_delete_fail, Toast.LENGTH_SHORT).show()
                dismissProgressBar()
            }
        })
    }

    /**
     * OK discards the batch. Cancel keeps it unless no codes are left, in which case the empty
     * batch is deleted too. Both buttons close the screen.
     */
    private fun showDialogCancelSubmit() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.alert_confirm_cancel_submit))
        builder.setPositiveButton(getString(R.string.btn_ok)
        ) { di, _ ->
            finish()
            di.dismiss()
            realm?.let {
                it.executeTransaction { stampRealmObject?.deleteFromRealm() }
            }
        }
        builder.setNegativeButton(getString(R.string.btn_cancel)
        ) { di, _ ->
            finish()
            di.dismiss()
            if (stampRealmObject?.stampCodes?.size == 0){
                realm?.let {
                    it.executeTransaction { stampRealmObject?.deleteFromRealm() }
                }
            }
        }
        builder.create().show()
    }

    /**
     * Back always goes through the cancel dialog, so leaving requires choosing to keep or discard.
     */
    override fun onBackPressed() {
        showDialogCancelSubmit()
    }

    /**
     * Creates the batch and one StampCodeRealmObject per scanned code, each with a random UUID
     * key, in a single transaction; duplicate codes become separate entries. It runs from
     * onCreate, before any location result or action list, so lat and lng are stored as 0.0 and
     * actionStyle as empty.
     */
    private fun saveNewDataToLocal(codes:ArrayList<String>, actionName: String){
        try {
            realm?.executeTransaction {
                stampRealmObject = it.createObject(StampRealmObject::class.java, UUID.randomUUID().toString())
                stampRealmObject?.name = ""
                stampRealmObject?.userName = userName
                stampRealmObject?.action = actionName
                stampRealmObject?.actionStyle = selectedSpinner
                stampRealmObject?.lat = latitude
                stampRealmObject?.lng = longitude
                for (code in codes){
                    val stampCodeRealmObject = it.createObject(StampCodeRealmObject::class.java, UUID.randomUUID().toString())
                    stampCodeRealmObject.stampName = null
                    stampCodeRealmObject.code = code
                    stampRealmObject?.stampCodes?.add(stampCodeRealmObject)
                }
            }
        }catch (e: Exception){
            Toast.makeText(this, R.string.toast_error_common,Toast.LENGTH_SHORT).show()
        }

    }

    private fun checkForLocationRequest() {
        locationRequest = LocationRequest.create()
        // 30 * 1000 ms: updates about every 30 seconds at balanced power accuracy.
        locationRequest?.interval = (30 * 1000).toLong()
        locationRequest?.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }

    /**
     * Checks the device location settings against locationRequest. When the user can fix them, the
     * system dialog opens; when they cannot be changed, a long toast shows. Other status codes are
     * ignored.
     */
    private fun checkForLocationSettings() {
        try {
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest!!)
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnSuccessListener(this) {}.addOnFailureListener(this,
                OnFailureListener { e ->
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try { // Ask the user to change the location settings
                            (e as ResolvableApiException).startResolutionForResult(
                                this@UpdateInformationActivity,
                                REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE
                            )
                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Toast.makeText(
                            this@UpdateInformationActivity,
                            "Setting change is not available.Try in another device.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Missing Play services only produce a toast; the location code below still runs.
        val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (availability != ConnectionResult.SUCCESS
            && availability != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        ) {
            Toast.makeText(this, "Try a real device.", Toast.LENGTH_SHORT).show()
        }
        // Runs on every resume, so updates start on the first resume that happens after permission
        // is granted. onPause removes them again.
        callCurrentLocation()
        // The buttons are chosen again on each resume, so a connection lost or regained while away
        // is reflected.
        showOfflineMode()
    }

    override fun onPause() {
        super.onPause()
        // Removes the callback stored by the last callCurrentLocation, so updates stop while the
        // screen is not in front.
        locationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
    }

    /**
     * Online, only the submit button shows. Offline with offline mode on, only the offline-save
     * button shows. Offline with it off, a toast suggests a network, submit is disabled and
     * offline save is hidden. This relies on the SettingRealmObject created by
     * MainActivity.initSetting.
     */
    private fun showOfflineMode(){
        val btnCompleteSubmit = findViewById<Button>(R.id.btnCompleteSubmit)
        val btnCompleteOffline = findViewById<Button>(R.id.btnCompleteOffline)
        if (isNetworkAvailable()){
            btnCompleteSubmit.visibility = View.VISIBLE
            btnCompleteOffline.visibility = View.GONE
        }else{
            val settingObject = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()
            if (settingObject!!.isOfflineMode) {
                btnCompleteOffline.visibility = View.VISIBLE
                btnCompleteSubmit.visibility = View.GONE
            } else {
                Toast.makeText(this, getString(R.string.suggest_network), Toast.LENGTH_LONG).show()
                btnCompleteSubmit.isEnabled = false
                btnCompleteOffline.visibility = View.GONE
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun callCurrentLocation() {
        // Without fine-location permission it only requests it, with request code 200. Otherwise
        // it registers a new callback on the calling thread's looper and keeps it in
        // locationCallback for onPause.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) requestAppPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            R.string.app_name, 200
        ) else {
            mFusedLocationClient?.requestLocationUpdates(locationRequest, object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)
                    // Each result replaces the coordinates used by the next submit.
                    currentLocation = locationResult?.lastLocation as Location
                    latitude = currentLocation?.latitude
                    longitude = currentLocation?.longitude
                    // The geocoder blocks on the network, so it runs on its own thread with the
                    // latest coordinates; the address label is then updated on the UI thread.
                    Thread {
                        val address = getAddress(latitude!!, longitude!!)
                        runOnUiThread {
                            findViewById<TextView>(R.id.locationTxt).text = Util().textWithStyle(this@UpdateInformationActivity, R.string.lb_update_info_location, address)
                        }
                    }.start()
                    Log.i("====", currentLocation?.longitude.toString())
                    Log.i("====", currentLocation?.latitude.toString())

                }

                override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                    super.onLocationAvailability(locationAvailability)
                }
            }.also { locationCallback = it }, Looper.myLooper())
        }
    }

    /**
     * Returns the first address line of the single nearest match. Any exception, including
     * indexing [0] on an empty result list or a geocoder failure, is printed and gives an empty
     * string.
     */
    fun getAddress(lat: Double, lng: Double): String {
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            val address = geocoder.getFromLocation(lat, lng, 1)[0]
            return address.getAddressLine(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Asks for confirmation. OK deletes the StampCodeRealmObject at position, which Realm also
     * removes from the managed stampCodes list, then refreshes the adapter. Cancel changes
     * nothing.
     */
    private fun deleteCodeAt(position: Int){
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(mContext.resources.getString(R.string.alert_confirm_delete_code))
        builder.setPositiveButton(mContext.getString(R.string.btn_ok)
        ) { di, _ ->
            di.dismiss()
            realm?.let {
                it.executeTransaction { stampRealmObject?.stampCodes?.get(position)?.deleteFromRealm() }
            }
            codeAdapter?.notifyDataSetChanged()
        }
        builder.setNegativeButton(mContext.getString(R.string.btn_cancel)
        ) { di, _ ->
            di.dismiss()
        }
        builder.create().show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow leads to the same cancel dialog as back.
        if (item?.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On 2xx, fills the three parallel action arrays and the spinner, then sets up the screen by
     * action. Other statuses and failures show an error toast. The progress bar is dismissed on
     * every path.
     */
    private fun getActions(){
        showProgressBar()
        val token = "Bearer " + SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)
        val call: Call<Array<Action>> = ApiService.apiInterface.getActions(token)
        call.enqueue(object: Callback<Array<Action>> {
            override fun onResponse(call: Call<Array<Action>>?, response: Response<Array<Action>>?) {
                when (response?.code()) {
                    in 200..299 -> {
                        response?.body()?.let {
                            // ACTIVE is removed, so neither the spinner nor spinnerPosition can
                            // refer to it.
                            val actions = it.filter { it.actionCode != ScannerAction.ACTIVE.action }
                            arrayFullAction = actions.toTypedArray()
                            arrayAction = actions.map { it.label }.toTypedArray()
                            arrayActionValue = actions.map { it.actionCode }.toTypedArray()
                            val  spinner = findViewById<Spinner>(R.id.actionSpinner)
                            val adapter = ArrayAdapter<String>(this@UpdateInformationActivity, android.R.layout.simple_spinner_item, arrayAction)
                            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                            spinner.adapter = adapter
                            // ACTIVE and DELETE hide the update section and fix selectedSpinner to
                            // the screen's own code. UPDATE shows it and lets the spinner decide.
                            if (action == ScannerAction.ACTIVE.action){
                                selectedSpinner = ScannerAction.ACTIVE.action
                                findViewById<LinearLayout>(R.id.updateView).visibility = View.GONE
                            }
                            else if (action == ScannerAction.UPDATE.action){
                                findViewById<LinearLayout>(R.id.updateView).visibility = View.VISIBLE
                                selectedSpinner = stampRealmObject?.actionStyle.toString()
                                // indexOf gives -1 when actionStyle is empty or unknown, as for a
                                // batch just created from scans. The submit guard then refuses
                                // until onItemSelected stores a valid position.
                                spinnerPosition = arrayActionValue!!.indexOf(selectedSpinner)
                                spinner.setSelection(spinnerPosition)
                                spinner.visibility = View.VISIBLE
                                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    // Each choice discards the previous meta rows and builds one
                                    // row per meta of the chosen action, labelled by meta.label
                                    // with meta.value as the hint.
                                    override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                                        removeAllMetaView()
                                        spinnerPosition = position
                                        selectedSpinner = arrayActionValue!![position]
                                        for (meta in arrayFullAction[position].metas){
                                            addMetaView(meta.label, meta.value)
                                        }
                                    }
                                    override fun onNothingSelected(parentView: AdapterView<*>?) {}
                                }
                            }
                            else if (action == ScannerAction.DELETE.action){
                                selectedSpinner = ScannerAction.DELETE.action
                                findViewById<LinearLayout>(R.id.updateView).visibility = View.GONE
                            }
                        }
                        Log.i("Success", response.toString())
                    } else -> {
                        Toast.makeText(this@UpdateInformationActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
                        Log.i("Failure", response.toString())
                    }
                }
                dismissProgressBar()
            }

            override fun onFailure(call: Call<Array<Action>>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                dismissProgressBar()
                Toast.makeText(this@UpdateInformationActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun addMetaView(labelName: String?, hintValue: String?){
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.field, null)
        val labelTxt = rowView.findViewById<TextView>(R.id.labelText)
        labelTxt.text = labelName
        val editText = rowView.findViewById<EditText>(R.id.fieldValueEditText)
        editText.hint = hintValue
        allEds.add(editText)
        // Inserts before the last child. For example, with 3 children the row goes to index 2.
        // After removeAllMetaView the layout is empty, childCount - 1 is -1, and addView with -1
        // appends at the end.
        parentLinearLayout?.addView(rowView, parentLinearLayout!!.childCount - 1) // Insert before the last child
    }

    /**
     * Clears allEds together with the views so the index pairing used on submit holds. With no
     * children it leaves both untouched.
     */
    private fun removeAllMetaView(){
        val indexCount = parentLinearLayout!!.childCount // Number of child views
        if (indexCount > 0)
        {
            allEds.clear()
            parentLinearLayout?.removeAllViews() // Remove all child views
        }
    }

}
