/*
 * Reviews a batch of scanned stamp codes for one action (activate, update or delete), attaches the
 * device location, and either submits the batch to the server or keeps it in Realm for offline
 * completion. The batch is a StampRealmObject. It is either found again for this user and action,
 * or created from the codes passed in the intent, and the list view shows its stampCodes.
 * getActions loads the action list asynchronously and, for updates, builds one EditText per meta
 * field, which submit reads back by index. A successful server response deletes the record and
 * closes the screen.
 */
package vn.quavanor.camphuongthuy.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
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
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.Locale
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.adapter.CodeAdapter
import vn.quavanor.camphuongthuy.adapter.HandleActionListView
import vn.quavanor.camphuongthuy.model.Action
import vn.quavanor.camphuongthuy.model.Code
import vn.quavanor.camphuongthuy.model.local.SettingRealmObject
import vn.quavanor.camphuongthuy.model.local.StampCodeRealmObject
import vn.quavanor.camphuongthuy.model.local.StampRealmObject
import vn.quavanor.camphuongthuy.rest.ApiService
import vn.quavanor.camphuongthuy.until.ScannerAction
import vn.quavanor.camphuongthuy.until.SharedPrefs
import vn.quavanor.camphuongthuy.until.Util

class UpdateInformationActivity : BaseActivity() {

    /**
     * Spinner labels of every server action except the activate one. They are kept in the same
     * filtered order as arrayActionValue and arrayFullAction, so one spinner position indexes all
     * three arrays.
     */
    var arrayAction: Array<String>? = null
    /**
     * Action codes parallel to arrayAction. indexOf on this array maps a stored actionStyle back
     * to a spinner position, and gives -1 when the style is not in the list.
     */
    var arrayActionValue: Array<String>? = null
    internal var codeAdapter: CodeAdapter? = null
    /**
     * Most recent fix delivered to the location callback. Its coordinates are copied into latitude
     * and longitude.
     */
    var currentLocation: Location? = null
    /**
     * Built in checkForLocationRequest with a 30000 ms interval and balanced power accuracy. It
     * must exist before checkForLocationSettings and callCurrentLocation use it.
     */
    private var locationRequest: LocationRequest? = null;
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var parentLinearLayout: LinearLayout? = null
    /**
     * Index into arrayFullAction for the chosen action. It is set from the stored action style and
     * then from each spinner selection, and stays 0 until getActions answers.
     */
    internal var spinnerPosition: Int = 0
    /**
     * Managed Realm record holding this batch's codes, shared by the list adapter, the submit and
     * cancel paths and the row delete dialog.
     */
    internal var stampRealmObject: StampRealmObject? = null
    private val REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE: Int = 33
    /**
     * Action code sent as Code.action and saved as actionStyle. It is empty until the getActions
     * response sets it, so a batch created in onCreate starts with an empty actionStyle.
     */
    internal var selectedSpinner: String = ""
    /**
     * Scanner action read from the intent bundle. It decides which endpoint submit calls and how
     * getActions sets up the spinner.
     */
    internal var action: String = ""
    /**
     * 0.0 means no fix has arrived yet, and isInfoNotEmpty refuses to submit while latitude is
     * exactly 0.0.
     */
    internal var latitude: Double? = 0.0
    internal var longitude: Double? = 0.0
    var arrayFullAction: Array<Action> = arrayOf()
    /**
     * EditTexts created by addMetaView, in the order the meta fields were added. Submit pairs them
     * with metas by index.
     */
    private var allEds = ArrayList<EditText>()
    /**
     * Kept so that onPause removes the same callback that callCurrentLocation registered. Each
     * resume replaces it with a new one.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_information)

        parentLinearLayout = findViewById(R.id.metaView)

        supportActionBar?.title = resources.getString(R.string.update_info_action_bar_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The client and the request are built before checkForLocationSettings, because that
        // method reads locationRequest with !!.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        this.checkForLocationRequest()
        this.checkForLocationSettings()
        // Only starts the request. Its response arrives after onCreate has returned, so the
        // spinner and selectedSpinner are still unset for the rest of this method.
        getActions();

        try {
            // The bundle carries "action" plus either isFromMainView, to reopen a stored batch, or
            // a "codes" list from which a new batch is created. A missing bundle makes the call on
            // null throw a NullPointerException, which the catch below logs.
            val otsCodePackage = intent.getBundleExtra("OTSCodePackage")
            action = otsCodePackage.getString("action")

            if (otsCodePackage.getBoolean("isFromMainView", false)) {
                // Takes the first stored record matching both user name and action, so only one
                // stored batch per user and action is reopened here.
                stampRealmObject = realm?.where(StampRealmObject::class.java)?.equalTo("userName", userName)?.equalTo("action", action)?.findFirst()
            } else {
                val listCode = otsCodePackage.getStringArrayList("codes")
                saveNewDataToLocal(listCode, action)
            }
        } catch (e: RuntimeException) {
            Log.e("===", "Codes is empty")
        }

        // The unit name is shown in the header and also gates submit: with no unit name, submit
        // returns without a message.
        val divisionName: String? = SharedPrefs().getInstance()?.get(SharedPrefs().unitNameKey, String::class.java)

        val employeeName: String? = SharedPrefs().getInstance()?.get(SharedPrefs().employeeNameKey, String::class.java)
        val tvDivisionName = findViewById<TextView>(R.id.divisionTxt)
        tvDivisionName.text = Util().textWithStyle(this, R.string.lb_update_info_unit_name, divisionName)
        val tvUserName = findViewById<TextView>(R.id.nameTxt)
        tvUserName.text = Util().textWithStyle(this, R.string.lb_update_info_user_name, employeeName)

        // The adapter is bound to the live Realm list, so a code deleted in deleteCodeAt
        // disappears once notifyDataSetChanged is called.
        codeAdapter = CodeAdapter(this, R.layout.item_code_list, stampRealmObject!!.stampCodes)
        val lvCode = findViewById<ListView>(R.id.codeLv)
        lvCode.adapter = codeAdapter
        codeAdapter?.setHandleActionListview(object : HandleActionListView {
            override fun setOnclickDelete(position: Int) {
                deleteCodeAt(position)
            }
        })

        val btnOfflineComplete = findViewById<Button?>(R.id.btnCompleteOffline)
        btnOfflineComplete?.setOnClickListener {
            // Refuses an empty batch with a toast. A batch holding codes is saved with the current
            // action style, and the screen closes only after the transaction has run without
            // throwing.
            if (stampRealmObject != null && stampRealmObject!!.stampCodes != null && stampRealmObject!!.stampCodes?.size == 0) {
                Toast.makeText(this@UpdateInformationActivity, resources.getString(R.string.alert_confirm_code_empty), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            try {
                realm?.executeTransaction {
                    stampRealmObject?.actionStyle = selectedSpinner
                    it.insertOrUpdate(stampRealmObject)
                }

                finish()
            } catch (e: Exception) {
                Toast.makeText(this@UpdateInformationActivity, resources.getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
            }
        }

        // Builds the request body from selectedSpinner, the last known coordinates and the code
        // string of every stored StampCodeRealmObject, then dispatches on action.
        findViewById<Button>(R.id.btnCompleteSubmit).setOnClickListener { _ ->
            val code = Code()
            code.action = selectedSpinner
            code.lat = latitude
            code.lng = longitude
            if (stampRealmObject?.stampCodes != null) {
                stampRealmObject?.stampCodes?.forEach {
                    code.stampCodes.add(it.code)
                }
            }
            if (!isInfoNotEmpty(code)) {
                return@setOnClickListener
            }

            if (divisionName.isNullOrEmpty()) {
                return@setOnClickListener
            }

            // An action that matches none of the three branches leaves the click with no effect.
            if (action == ScannerAction.ACTIVE.action) {
                activeCode(code)
            } else if (action == ScannerAction.UPDATE.action) {
                // Without the action list, or before the chosen action's fields are built, there
                // is nothing to pair, so the submit is refused.
                if (spinnerPosition !in arrayFullAction.indices || allEds.size < arrayFullAction[spinnerPosition].metas.size) {
                    Toast.makeText(this, R.string.toast_error_common, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                for (i in 0 until arrayFullAction[spinnerPosition].metas.size) {
                    // Field i of the chosen action's metas is paired with allEds[i]. This holds
                    // because addMetaView appends in metas order, and removeAllMetaView clears the
                    // list whenever the selection changes.
                    code.metas[arrayFullAction[spinnerPosition].metas[i].key] = allEds[i].text.toString()
                }
                updateCode(code)
            } else if (action == ScannerAction.DELETE.action) {
                deleteCode(code)
            }
        }

        // The cancel button and the back key both open the same confirmation dialog.
        findViewById<Button>(R.id.btnCancelSubmit).setOnClickListener {
            showDialogCancelSubmit()
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. For example, a
     * batch holding two codes with latitude still at its initial 0.0 fails on the location check.
     */
    private fun isInfoNotEmpty(code: Code): Boolean {
        if (code.stampCodes.size <= 0) {
            Toast.makeText(this, resources.getString(R.string.alert_confirm_code_empty), Toast.LENGTH_SHORT).show()
            return false
        }

        if (code.lat == 0.0) {
            Toast.makeText(this, resources.getString(R.string.alert_empty_location), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Posts the batch to the activate endpoint with the stored bearer token. On a 2xx status it
     * deletes the local record and closes the screen. On any other status or a network failure it
     * keeps the record and the screen, and dismisses the progress bar on every path.
     */
    private fun activeCode(code: Code) {
        this.showProgressBar();

        val call = ApiService.getApiInterface().activeCode("Bearer ${SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)}", code)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // A status outside 200..299, such as 401 or 500, takes the failure branch even
                // though a response was received.
                val statusCode: Int = response!!.code()

                if (statusCode !in 200..299) {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_active_fail, Toast.LENGTH_SHORT).show()
                    Log.i("Failure", response.toString())
                } else {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_active_success, Toast.LENGTH_SHORT).show()
                    Log.i("Successfully", response.toString())
                    // The record is deleted before finish, so a completed batch is not found again
                    // by the user and action lookup in onCreate.
                    realm?.executeTransaction {
                        stampRealmObject?.deleteFromRealm()
                    }
                    finish()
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
     * Same flow as activeCode, but it posts to the update endpoint, and the body carries the meta
     * values filled in by submit.
     */
    private fun updateCode(code: Code) {
        this.showProgressBar();

        val call = ApiService.getApiInterface().updateCode("Bearer ${SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)}", code)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val statusCode: Int = response!!.code()

                if (statusCode !in 200..299) {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_update_fail, Toast.LENGTH_SHORT).show()
                    Log.i("Failure", response.toString())
                } else {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_update_success, Toast.LENGTH_SHORT).show()
                    Log.i("Successfully", response.toString())
                    realm?.executeTransaction {
                        stampRealmObject?.deleteFromRealm()
                    }
                    finish()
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
     * Same flow as activeCode, but it posts to the delete endpoint with the delete messages.
     */
    private fun deleteCode(code: Code) {
        this.showProgressBar();

        val call = ApiService.getApiInterface().deleteCode("Bearer ${SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)}", code)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val statusCode: Int = response!!.code()

                if (statusCode !in 200..299) {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_delete_fail, Toast.LENGTH_SHORT).show()
                    Log.i("Failure", response.toString())
                } else {
                    Toast.makeText(this@UpdateInformationActivity, R.string.toast_update_info_delete_success, Toast.LENGTH_SHORT).show()
                    Log.i("Successfully", response.toString())
                    realm?.executeTransaction {
                        stampRealmObject?.deleteFromRealm()
                    }
                    finish()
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
     * Show a dialog confirm cancel submit data.
     */
    private fun showDialogCancelSubmit() {
        // Both buttons leave the screen. OK discards the whole batch. Cancel keeps a batch that
        // still holds codes, so it can be reopened later, and deletes it only when its code list
        // is empty.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.alert_confirm_cancel_submit));
        builder.setPositiveButton(getString(R.string.btn_ok)) { di: DialogInterface, i: Int ->
            finish()
            di.dismiss()
            // finish only asks for the activity to close, so this transaction still runs inside
            // the same click handler.
            realm?.executeTransaction {
                stampRealmObject?.deleteFromRealm()
            }
        }

        builder.setNegativeButton(getString(R.string.btn_cancel)) { di, i ->
            finish()
            di.dismiss()
            if (stampRealmObject?.stampCodes != null && stampRealmObject!!.stampCodes?.size == 0) {
                realm?.executeTransaction {
                    stampRealmObject?.deleteFromRealm()
                }
            }
        }

        builder.create().show()
    }

    /**
     * Back is routed through the confirmation dialog instead of closing the screen directly.
     */
    override fun onBackPressed() {
        showDialogCancelSubmit()
    }

    /**
     * Save the given codes to local.
     */
    private fun saveNewDataToLocal(codes: ArrayList<String>, action: String) {
        // One transaction creates the parent with a random UUID primary key and one
        // StampCodeRealmObject per input string, appended in input order. For example,
        // ["A","A","B"] gives three rows. actionStyle, lat and lng take the field values at call
        // time, which are "" and 0.0 when this runs from onCreate. If the transaction throws,
        // Realm cancels it and a toast is shown.
        try {
            realm?.executeTransaction {
                stampRealmObject = it.createObject(StampRealmObject::class.java, UUID.randomUUID().toString())
                stampRealmObject?.name = ""
                stampRealmObject?.userName = userName
                stampRealmObject?.action = action
                stampRealmObject?.actionStyle = selectedSpinner
                stampRealmObject?.lat = latitude
                stampRealmObject?.lng = longitude

                for (i in 0 until codes.size) {
                    val codeRealmObject = it.createObject(StampCodeRealmObject::class.java, UUID.randomUUID().toString())
                    codeRealmObject.stampName = null
                    codeRealmObject.code = codes[i]
                    stampRealmObject?.stampCodes?.add(codeRealmObject)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.toast_error_common, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * To specify the parameter of location tracking
     *
     */
    private fun checkForLocationRequest() {
        locationRequest = LocationRequest.create()
        // 30000 ms asks for a location update roughly every 30 seconds.
        locationRequest?.setInterval(30000)
        locationRequest?.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
    }

    /**
     * Check that the device location settings satisfy the location request.
     *
     */
    private fun checkForLocationSettings() {
        // The settings check completes asynchronously. Success needs no action.
        // RESOLUTION_REQUIRED opens the system dialog with request code 33,
        // SETTINGS_CHANGE_UNAVAILABLE shows a toast, and other status codes are ignored.
        try {
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest!!)

            val client: SettingsClient = LocationServices.getSettingsClient(this)
            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

            task.addOnSuccessListener(this, OnSuccessListener<LocationSettingsResponse> {
                // All location settings are satisfied.
            })

            task.addOnFailureListener(this, object : OnFailureListener {
                override fun onFailure(e: java.lang.Exception) {
                    val statusCode = (e as ApiException).statusCode
                    when (statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolvable = e as ResolvableApiException
                            resolvable.startResolutionForResult(this@UpdateInformationActivity, REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE)

                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "Setting change is not available.Try in another device."
                            Toast.makeText(this@UpdateInformationActivity, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Only an availability other than SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED shows the
        // toast. Location is requested afterwards in every case.
        val availability: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        when (availability) {
            ConnectionResult.SUCCESS, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                // Google Play Services are available or only need an update
            }
            else -> {
                Toast.makeText(this, "Try a real device.", Toast.LENGTH_SHORT).show()
            }
        }

        // Location updates are requested on every resume, or the location permission is asked for
        // with request code 200. onPause removes them again.
        callCurrentLocation()
        showOfflineMode()
    }

    override fun onPause() {
        super.onPause()
        // Stops fixes while the screen is in the background. The next onResume registers a new
        // callback.
        locationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
    }

    /**
     * Chooses among three button states. Online shows only the submit button. Offline with offline
     * mode on shows only the offline button. Offline with offline mode off disables submit, hides
     * the offline button and suggests a network. The offline lookup expects a settings record for
     * this user.
     */
    private fun showOfflineMode() {
        if (isNetworkAvailable()) {
            findViewById<Button>(R.id.btnCompleteSubmit).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCompleteOffline).visibility = View.GONE
        } else {
            val settingObject: SettingRealmObject = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()!!
            if (settingObject.isOfflineMode) {
                findViewById<Button>(R.id.btnCompleteOffline).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnCompleteSubmit).visibility = View.GONE
            } else {
                Toast.makeText(this, getString(R.string.suggest_network), Toast.LENGTH_LONG).show()
                findViewById<Button>(R.id.btnCompleteSubmit).isEnabled = false
                findViewById<Button>(R.id.btnCompleteOffline).visibility = View.GONE
            }
        }
    }

    /**
     * Get the current location, request permission to access if it was not allowed by user.
     *
     */
    @SuppressLint("MissingPermission")
    private fun callCurrentLocation() {
        // Without permission, it only requests it with code 200 and registers no updates on this
        // resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            requestAppPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    R.string.app_name, 200)
        } else {
            // Updates are delivered on the looper of the calling thread, which is the main thread
            // during onResume, so the callback can touch views directly.
            mFusedLocationClient?.requestLocationUpdates(locationRequest,
                    object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult?) {
                            super.onLocationResult(locationResult)
                            // Each fix overwrites latitude and longitude, so submit sends
                            // whichever fix arrived last.
                            currentLocation = locationResult?.lastLocation!!

                            latitude = currentLocation?.latitude
                            longitude = currentLocation?.longitude
                            val locationTxt = findViewById<TextView>(R.id.locationTxt)
                            var address = ""

                            // The geocoder blocks on the network, so it runs on its own thread; the
                            // label is then filled on the view's thread.
                            Thread {
                                // getAddress returns "" on any failure, in which case the label
                                // shows its prefix with an empty address.
                                address = getAddress(latitude!!, longitude!!)
                                locationTxt.post {
                                    locationTxt.text = Util().textWithStyle(this@UpdateInformationActivity, R.string.lb_update_info_location, address)
                                }
                            }.start()

                            Log.i("====", currentLocation?.longitude.toString())
                            Log.i("====", currentLocation?.latitude.toString())
                        }

                        override fun onLocationAvailability(p0: LocationAvailability?) {
                            super.onLocationAvailability(p0)
                        }
                    }.also { locationCallback = it }, Looper.myLooper())
        }
    }

    /**
     * Returns the first address line of the first result. An empty result list throws
     * IndexOutOfBoundsException, which is caught like a geocoder failure and yields "".
     */
    fun getAddress(lat: Double, lng: Double): String {
        return try {
            val geoCoder = Geocoder(this, Locale.getDefault())
            val addresses: List<Address> = geoCoder.getFromLocation(lat, lng, 1)
            addresses[0].getAddressLine(0);
        } catch (e: Exception) {
            e.printStackTrace() // getFromLocation() may sometimes fail
            ""
        }
    }

    /**
     * Delete a code at the input position.
     *
     * @param position is the position would be deleted.
     */
    private fun deleteCodeAt(position: Int) {
        // After confirmation, deletes the StampCodeRealmObject at the adapter position. Realm also
        // drops it from stampCodes, and the refresh makes the list show the shorter batch.
        // Position is valid because the adapter rows mirror that same list.
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(mContext.resources.getString(R.string.alert_confirm_delete_code));
        builder.setPositiveButton(mContext.getString(R.string.btn_ok)) { di: DialogInterface, i: Int ->
            di.dismiss()
            realm?.executeTransaction {
                val item = if (stampRealmObject != null && stampRealmObject!!.stampCodes != null) stampRealmObject?.stampCodes?.get(position) else null
                item?.deleteFromRealm()
            }
            codeAdapter?.notifyDataSetChanged()
        }

        builder.setNegativeButton(mContext.getString(R.string.btn_cancel)) { di, i ->
            di.dismiss()
        }

        builder.create().show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var id = item?.itemId
        // The action bar's up arrow behaves like the back key and opens the cancel dialog.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Loads the actions and keeps those whose code is not the activate one. For activate and
     * delete, it fixes selectedSpinner and hides the update panel. For update, it restores the
     * spinner from the stored actionStyle. For a new batch, actionStyle is "", so indexOf gives -1
     * and spinnerPosition stays out of range, with submit refused, until the spinner reports a
     * selection.
     */
    private fun getActions() {
        this.showProgressBar();

        val call = ApiService.getApiInterface().getActions("Bearer ${SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)}")
        call.enqueue(object : Callback<Array<Action>> {
            override fun onResponse(call: Call<Array<Action>>?, response: Response<Array<Action>>?) {
                // A null response has no code, so it also falls to the failure branch.
                if (response?.code() in 200..299) {
                    val actions = response?.body()
                    if (actions != null) {
                        // The same filter is applied three times, so the full actions, labels and
                        // codes line up index by index.
                        arrayFullAction = actions.filter { it.actionCode != ScannerAction.ACTIVE.action }.toTypedArray()
                        arrayAction = actions.filter { it.actionCode != ScannerAction.ACTIVE.action }.map { it.label }.toTypedArray()
                        arrayActionValue = actions.filter { it.actionCode != ScannerAction.ACTIVE.action }.map { it.actionCode }.toTypedArray()
                        val mySpinner = findViewById<Spinner>(R.id.actionSpinner)
                        val adapter = ArrayAdapter<String>(this@UpdateInformationActivity, android.R.layout.simple_spinner_item, arrayAction)
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
                        mySpinner.adapter = adapter

                        if (action == ScannerAction.ACTIVE.action) {
                            selectedSpinner = ScannerAction.ACTIVE.action
                            findViewById<LinearLayout>(R.id.updateView).visibility = View.GONE
                        } else if (action == ScannerAction.UPDATE.action) {
                            findViewById<LinearLayout>(R.id.updateView).visibility = View.VISIBLE
                            // A null actionStyle becomes the string "null" here, which indexOf
                            // will not find.
                            selectedSpinner = stampRealmObject?.actionStyle.toString()
                            spinnerPosition = arrayActionValue!!.indexOf(selectedSpinner)
                            mySpinner.setSelection(spinnerPosition)
                            mySpinner.visibility = View.VISIBLE
                            mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }

                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // Old fields are removed first so that allEds holds only the
                                    // new action's fields, in metas order.
                                    removeAllMetaView()
                                    spinnerPosition = position
                                    selectedSpinner = arrayActionValue!![position]
                                    for (i in 0 until arrayFullAction[position].metas.size) {
                                        // Each meta becomes one row, with its label as the caption
                                        // and its value as the hint.
                                        addMetaView(arrayFullAction[position].metas[i].label, arrayFullAction[position].metas[i].value)
                                    }
                                }
                            }
                        } else if (action == ScannerAction.DELETE.action) {
                            selectedSpinner = ScannerAction.DELETE.action
                            findViewById<LinearLayout>(R.id.updateView).visibility = View.GONE
                        }
                    }

                    Log.i("Success", response.toString())
                } else {
                    Toast.makeText(this@UpdateInformationActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
                    Log.i("Failure", response.toString())
                }
                // The progress bar is dismissed on every response path, including a 2xx response
                // with a null body.
                dismissProgressBar()
            }

            override fun onFailure(call: Call<Array<Action>>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                dismissProgressBar()
                Toast.makeText(this@UpdateInformationActivity, getString(R.string.toast_error_common), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Add metas view.
     */
    internal fun addMetaView(labelName: String, hintValue: String) {
        // Inflates one label and EditText row, records the EditText, and inserts the row before
        // the layout's last child. With one child present, the first field goes to index 0 and the
        // second to index 1. After removeAllMetaView empties the layout, childCount - 1 is -1,
        // which addView treats as appending.
        val layoutInflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val fieldView = layoutInflater.inflate(R.layout.field, null)

        // Set Label Name
        val labelTxt = fieldView.findViewById<TextView?>(R.id.labelText)
        labelTxt?.text = labelName

        val editText = fieldView.findViewById<EditText?>(R.id.fieldValueEditText)
        editText?.hint = hintValue

        allEds.add(editText!!)

        parentLinearLayout?.addView(fieldView, parentLinearLayout!!.childCount - 1)
    }

    /**
     * Remove Metas views
     */
    internal fun removeAllMetaView() {
        // allEds and the views are cleared together. When the layout already has no children, both
        // are left as they are.
        if (parentLinearLayout!!.childCount > 0) {
            allEds.clear()
            parentLinearLayout?.removeAllViews()
        }
    }
}
