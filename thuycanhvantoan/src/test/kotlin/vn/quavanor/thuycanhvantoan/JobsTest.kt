/*
 * Drives each user job end to end through AppHost: it launches the app, logs in, taps the main
 * grid, feeds QR frames to the scanner and answers dialogs, then checks screens, toasts, the
 * stored preferences and the Realm drafts. Grid positions keep one meaning throughout: 0 and 1
 * lead through the scanner to a batch screen, 2 leads through the scanner straight to a stamp's
 * information, and 3 opens a batch that can be kept offline. Every test begins with launch or
 * launchMain, so the backend is started and its address set before any screen runs.
 */
package vn.quavanor.thuycanhvantoan

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.quavanor.thuycanhvantoan.AppHost.app
import vn.quavanor.thuycanhvantoan.AppHost.answer
import vn.quavanor.thuycanhvantoan.AppHost.launchMain
import vn.quavanor.thuycanhvantoan.AppHost.next
import vn.quavanor.thuycanhvantoan.AppHost.scanBatch
import vn.quavanor.thuycanhvantoan.AppHost.toasted
import vn.quavanor.thuycanhvantoan.AppHost.waitFor
import vn.quavanor.thuycanhvantoan.activity.ActionDetailActivity
import vn.quavanor.thuycanhvantoan.activity.ActionInformationActivity
import vn.quavanor.thuycanhvantoan.activity.DivisionInformationActivity
import vn.quavanor.thuycanhvantoan.activity.InformationActivity
import vn.quavanor.thuycanhvantoan.activity.LoginActivity
import vn.quavanor.thuycanhvantoan.activity.MainActivity
import vn.quavanor.thuycanhvantoan.activity.SettingActivity
import vn.quavanor.thuycanhvantoan.activity.UpdateInformationActivity
import vn.quavanor.thuycanhvantoan.model.local.SettingRealmObject
import vn.quavanor.thuycanhvantoan.model.local.StampRealmObject
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

/** One test a job, each driving the app from its start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Each call builds new SharedPrefs objects, but all of them read the same preferences file, so
     * values the app wrote show up here; a missing key reads as an empty string.
     */
    private fun prefs(key: String) = SharedPrefs().instance!![key, String::class.java]

    /**
     * Every StampRealmObject in the default Realm is one saved batch draft, so the tests count
     * these rows to tell whether a batch was kept or discarded.
     */
    private fun drafts() = Realm.getDefaultInstance().where(StampRealmObject::class.java).findAll()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Clicks an options-menu item through Robolectric, as a tap on the toolbar menu would.
     */
    private fun menu(activity: Activity, id: Int) = shadowOf(activity).clickMenuItem(id)

    @Test
    fun startShowsLogin() {
        val login = AppHost.launch()
        // With no session stored, the launcher intent resolves to the login screen.
        assertTrue(login is LoginActivity)
        assertTrue(login.findViewById<View>(R.id.login).isShown)
    }

    @Test
    fun loginStoresTheSessionAndOpensMain() {
        val main = launchMain()
        assertTrue(main is MainActivity)
        assertEquals("staff", prefs(SharedPrefs().usernameKey))
        // The scope string is stored exactly as the backend grants it to staff, space-separated.
        assertEquals("active_stamp add_stamp_action delete_stamp", prefs(SharedPrefs().scopeKey))
        assertTrue(prefs(SharedPrefs().tokenKey)!!.isNotEmpty())
        assertTrue(prefs(SharedPrefs().refreshTokenKey)!!.isNotEmpty())
        // The expiry is stored as a Long, so it is read with the primitive class that
        // SharedPrefs.get matches on; right after login it must lie in the future.
        assertTrue(SharedPrefs().instance!![SharedPrefs().expiredDateKey, Long::class.javaPrimitiveType!!]!! > System.currentTimeMillis())
    }

    @Test
    fun mainGridLoadsLabelsProfileSettingsAndScopes() {
        launchMain()
        // The main screen fetches these labels into preferences after login; launchMain has
        // already waited for the transport label and the logo.
        assertEquals("Vận chuyển", prefs("transport"))
        assertEquals("Biển số xe", prefs("vehicle"))
        assertEquals("Nguyễn Văn An", prefs(SharedPrefs().employeeNameKey))
        assertEquals("Hợp tác xã Thủy canh Văn Toàn", prefs(SharedPrefs().unitNameKey))
        assertTrue(prefs(SharedPrefs().logoKey)!!.endsWith("/images/unit-u1.png"))
        // Settings are keyed by user name, and the row made for staff has sound switched on.
        assertTrue(Realm.getDefaultInstance().where(SettingRealmObject::class.java).equalTo("userName", "staff").findFirst()!!.isSound)

        // Logging in again as viewer replaces the session; for viewer only the third grid entry,
        // the stamp lookup that lookUp opens, is enabled.
        val grid = launchMain("viewer", "viewer123").findViewById<GridView>(R.id.actionGv)
        assertEquals(4, grid.adapter.count)
        assertEquals(listOf(false, false, true, false), (0 until 4).map { grid.adapter.isEnabled(it) })
    }

    @Test
    fun scanningCountsDistinctCodesAndCompleteOpensTheBatch() {
        val scanner = AppHost.openScanner(launchMain(), 0)
        // Of five frames, one repeats the first code and two have other forms, a short code and a
        // tel: link; the test expects only the two distinct codes to be counted.
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000002")
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000002")
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000003")
        AppHost.showQr(scanner, "https://check.example/s?qr=SHORT")
        AppHost.showQr(scanner, "tel:0912345678")
        // The count label is the string resource followed by the number, and each counted code
        // plays one beep.
        assertEquals(app.getString(R.string.lb_count_scan) + 2, text(scanner, R.id.txtBarcodeCount))
        assertEquals(2, AppHost.beeps)

        scanner.findViewById<Button>(R.id.btnComplete).performClick()
        // Complete opens the batch screen, which lists each distinct code once.
        val update = next(scanner)
        assertTrue(update is UpdateInformationActivity)
        assertEquals(2, update.findViewById<ListView>(R.id.codeLv).adapter.count)
    }

    @Test
    fun cancellingTheScanAsksFirst() {
        val scanner = AppHost.openScanner(launchMain(), 0)
        // Back and the cancel button both ask first: the negative answer leaves the scanner open
        // and the positive one finishes it.
        scanner.onBackPressed()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(scanner.isFinishing)
        scanner.findViewById<Button>(R.id.btnCancel).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun submittingABatchAppliesItOnTheServer() {
        // The batch screen can ask for GPS updates only with this permission, which the resume
        // check below relies on.
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = launchMain()
        val update = scanBatch(main, 1, "VT2026000004")
        assertTrue(text(update, R.id.divisionTxt).contains("Hợp tác xã Thủy canh Văn Toàn"))
        assertTrue(text(update, R.id.nameTxt).contains("Nguyễn Văn An"))
        // The screen has now been resumed twice, by setup and here, yet exactly one GPS request
        // must be registered.
        AppHost.resume(update)
        assertEquals(1, shadowOf(app.getSystemService(LocationManager::class.java)).getLocationRequests(LocationManager.GPS_PROVIDER).size)
        AppHost.locate(21.03, 105.85)
        val spinner = update.findViewById<Spinner>(R.id.actionSpinner)
        // Picking the first action builds its two input fields into metaView; the wait lets them
        // appear.
        spinner.setSelection(0)
        val fields = update.findViewById<android.view.ViewGroup>(R.id.metaView)
        waitFor { fields.childCount == 2 }
        for (field in (0 until 2).map { fields.getChildAt(it) }) {
            // Fields are told apart by their label, not by their order.
            val value = if (field.findViewById<TextView>(R.id.labelText).text == "Biển số xe") "30A-111.11" else "Phạm Văn Dũng"
            field.findViewById<EditText>(R.id.fieldValueEditText).setText(value)
        }
        update.findViewById<Button>(R.id.btnCompleteSubmit).performClick()
        // A successful submit finishes the screen, shows the success toast and deletes the draft.
        waitFor { update.isFinishing }
        assertTrue(toasted(R.string.toast_update_info_update_success))
        assertEquals(0, drafts().size)

        // Looking the same code up afterwards shows the new action in its history, each meta on
        // its own line as label, colon, value and a trailing space.
        val info = lookUp(main, "VT2026000004")
        info.findViewById<Button>(R.id.detailBtn).performClick()
        val history = next(info).findViewById<ListView>(R.id.actionDetailLv)
        assertEquals(1, history.adapter.count)
        val row = history.adapter.getView(0, null, history)
        assertEquals("Vận chuyển", row.findViewById<TextView>(R.id.headerTv).text)
        assertEquals(setOf("Biển số xe: 30A-111.11 ", "Tài xế: Phạm Văn Dũng "), row.findViewById<TextView>(R.id.actionMetas).text.lines().filter { it.isNotEmpty() }.toSet())
    }

    @Test
    fun removingACodeAsksAndTakesItOffTheBatch() {
        val update = scanBatch(launchMain(), 0, "VT2026000002", "VT2026000003")
        val list = update.findViewById<ListView>(R.id.codeLv)
        // Deleting the first row asks first; after OK both the list and the stored draft lose that
        // code and keep the second.
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.deleteBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, list.adapter.count)
        assertEquals("VT2026000003", drafts()[0].stampCodes.single().code)
    }

    @Test
    fun offlineBatchIsKeptCountedAndReopened() {
        val main = launchMain()
        AppHost.offline()
        val update = scanBatch(main, 3, "VT2026000005")
        // With the network down the submit button is hidden, and the offline button saves the
        // draft and closes the screen.
        assertEquals(View.GONE, update.findViewById<View>(R.id.btnCompleteSubmit).visibility)
        update.findViewById<Button>(R.id.btnCompleteOffline).performClick()
        assertTrue(update.isFinishing)

        AppHost.resume(main)
        val grid = main.findViewById<GridView>(R.id.actionGv)
        // Back on main, this grid entry's badge reads 1 after one batch with one code has been
        // saved offline.
        assertEquals("1", grid.adapter.getView(3, null, grid).findViewById<TextView>(R.id.actionBadgeTv).text)
        // Tapping the entry again opens the saved batch rather than the scanner.
        AppHost.tapGrid(main, 3)
        val reopened = next(main)
        assertTrue(reopened is UpdateInformationActivity)
        assertEquals(1, reopened.findViewById<ListView>(R.id.codeLv).adapter.count)
    }

    @Test
    fun cancellingABatchDiscardsItOnOk() {
        val update = scanBatch(launchMain(), 0, "VT2026000002")
        update.findViewById<Button>(R.id.btnCancelSubmit).performClick()
        // OK on the cancel dialog discards the draft as well as closing the screen.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(update.isFinishing)
        assertEquals(0, drafts().size)
    }

    /**
     * Position 2 opens a scanner that moves on by itself after one code, with no Complete tap; the
     * wait lets the information request finish.
     */
    private fun lookUp(main: Activity, code: String): Activity {
        val scanner = AppHost.openScanner(main, 2)
        AppHost.showQr(scanner, "https://check.example/s?qr=$code")
        return next(scanner).also { info -> waitFor { AppHost.progressGone(info) } }
    }

    @Test
    fun lookingUpAStampShowsItsInformation() {
        val main = launchMain()
        val info = lookUp(main, "VT2026000001")
        assertTrue(info is InformationActivity)
        assertEquals("Hợp tác xã Thủy canh Văn Toàn", text(info, R.id.divisionTxt))
        assertEquals("DH-2026-001", text(info, R.id.orderCodeTxt))
        // The expected expiry is the literal millisecond value plus seven days (7 × 86,400,000
        // ms), formatted by the same Util method the screen uses.
        assertEquals(vn.quavanor.thuycanhvantoan.until.Util().convertLongToDateTime(1780300000000 + 7 * 86_400_000L), text(info, R.id.expireDateTxt))

        // A second stamp belongs to another unit, so the division text must follow the looked-up
        // code.
        assertEquals("Kho lạnh Cầu Giấy", text(lookUp(main, "VT2026000007"), R.id.divisionTxt))

        // An unknown code shows the not-found layout and hides the information layout.
        val unknown = lookUp(main, "VT2099999999")
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.notFoundLayout).visibility)
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.infoLayout).visibility)
    }

    @Test
    fun historyOpensUnitsAndActions() {
        val info = lookUp(launchMain(), "VT2026000001")
        info.findViewById<Button>(R.id.detailBtn).performClick()
        val history = next(info)
        assertTrue(history is ActionDetailActivity)
        val list = history.findViewById<ListView>(R.id.actionDetailLv)
        // Row 1 is the transport action, carrying its vehicle meta.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Vận chuyển", row.findViewById<TextView>(R.id.headerTv).text)
        assertTrue(row.findViewById<TextView>(R.id.actionMetas).text.contains("Biển số xe: 29C-888.88"))

        row.findViewById<View>(R.id.locationScanBTn).performClick()
        // The location button opens a map intent whose query is the action's latitude,longitude
        // pair.
        assertEquals("21.0362,105.7906", AppHost.nextIntent(history).data!!.getQueryParameter("query"))
        // Tapping the row itself opens that action's unit, while its detail button opens the
        // action screen.
        list.performItemClick(row, 1, 1)
        assertEquals("Kho lạnh Cầu Giấy", text(next(history), R.id.unitNameTv))
        row.findViewById<View>(R.id.actionDetailBtn).performClick()
        assertTrue(next(history) is ActionInformationActivity)
    }

    @Test
    fun actionInformationShowsTheActionAndLinks() {
        val info = lookUp(launchMain(), "VT2026000001")
        info.findViewById<Button>(R.id.detailBtn).performClick()
        val history = next(info)
        val list = history.findViewById<ListView>(R.id.actionDetailLv)
        list.adapter.getView(0, null, list).findViewById<View>(R.id.actionDetailBtn).performClick()
        val action = next(history)
        // Row 0 is the activation, shown by its string resource rather than the raw action name.
        assertEquals(app.getString(R.string.action_detail_action_active), text(action, R.id.actionNameTv))
        assertEquals("Nguyễn Văn An", text(action, R.id.operatorTv))
        // The address opens a view intent, and the unit name opens the unit's own screen.
        action.findViewById<View>(R.id.addressTv).performClick()
        assertEquals(Intent.ACTION_VIEW, AppHost.nextIntent(action).action)
        action.findViewById<View>(R.id.unitNameTv).performClick()
        assertTrue(next(action) is DivisionInformationActivity)
    }

    @Test
    fun unitInformationShowsTheUnit() {
        val info = lookUp(launchMain(), "VT2026000001")
        info.findViewById<Button>(R.id.detailBtn).performClick()
        val history = next(info)
        val list = history.findViewById<ListView>(R.id.actionDetailLv)
        // Clicking row 0 itself opens the unit behind that action.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val unit = next(history)
        assertEquals("https://vantoan.example", text(unit, R.id.websiteTv))
        assertEquals("0243 123 4567", text(unit, R.id.phoneTv))
        unit.findViewById<View>(R.id.addressTv).performClick()
        // The address opens a map search on the unit's address text.
        assertEquals("Xã Văn Toàn, Hà Nội", AppHost.nextIntent(unit).data!!.getQueryParameter("query"))
    }

    @Test
    fun settingsAreStoredPerUser() {
        val main = launchMain()
        menu(main, R.id.action_setting)
        val settings = next(main)
        assertTrue(settings is SettingActivity)
        // The version label is the string resource followed by the app's version name.
        assertEquals(app.getString(R.string.app_version) + "1.0.0", text(settings, R.id.versionTv))
        val sound = settings.findViewById<CheckBox>(R.id.soundChk)
        assertTrue(sound.isChecked)
        // Each checkbox click is written to the current user's settings row at once; the update
        // check is left on.
        sound.performClick()
        settings.findViewById<CheckBox>(R.id.offlineChk).performClick()
        val stored = Realm.getDefaultInstance().where(SettingRealmObject::class.java).equalTo("userName", "staff").findFirst()!!
        assertFalse(stored.isSound)
        assertFalse(stored.isOfflineMode)
        assertTrue(stored.isCheckUpdateApp)

        // With offline mode now off, losing the network disables submit and suggests the network,
        // instead of hiding submit as offlineBatchIsKeptCountedAndReopened expects; with sound
        // off, the scans play no beep.
        AppHost.offline()
        val update = scanBatch(main, 0, "VT2026000002")
        assertFalse(update.findViewById<View>(R.id.btnCompleteSubmit).isEnabled)
        assertTrue(toasted(R.string.suggest_network))
        assertEquals(0, AppHost.beeps)
    }

    @Test
    fun logoutClearsTheSessionAndShowsLogin() {
        val main = launchMain()
        menu(main, R.id.action_logout)
        // OK on the logout dialog clears the token, closes main and opens login.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
        assertEquals("", prefs(SharedPrefs().tokenKey))
        assertTrue(next(main) is LoginActivity)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetried() {
        launchMain()
        val refresh = prefs(SharedPrefs().refreshTokenKey)
        SharedPrefs().instance!!.put(SharedPrefs().tokenKey, "expired-token")
        // Clearing the logo and the name makes a fresh main screen fetch the profile again, and
        // that request goes out with the expired token.
        SharedPrefs().instance!!.put(SharedPrefs().logoKey, "")
        SharedPrefs().instance!!.put(SharedPrefs().employeeNameKey, "")
        AppHost.start(Intent(app, MainActivity::class.java))
        // The name only comes back if the app refreshed the token and retried; the new token
        // differs and the refresh token is kept.
        waitFor { prefs(SharedPrefs().employeeNameKey) == "Nguyễn Văn An" }
        assertNotEquals("expired-token", prefs(SharedPrefs().tokenKey))
        assertEquals(refresh, prefs(SharedPrefs().refreshTokenKey))
    }

    @Test
    fun scannerAsksForTheCameraItselfAndKeepsOneCameraAcrossResumes() {
        val main = launchMain()
        AppHost.grant(Manifest.permission.CAMERA)
        AppHost.tapGrid(main, 0)
        val scanner = next(main)
        // Permission is withdrawn after the scanner has opened, so when its surface is created the
        // scanner must ask for the camera itself, with request code 201.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val surface = scanner.findViewById<SurfaceView>(R.id.surfaceView)
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertEquals(201, shadowOf(scanner).lastRequestedPermission.requestCode)
        // A denial (-1, PERMISSION_DENIED) makes the scanner show a snackbar action.
        scanner.onRequestPermissionsResult(201, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        waitFor { true }
        assertTrue(scanner.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_action).isShown)

        AppHost.grant(Manifest.permission.CAMERA)
        // After a grant (0, PERMISSION_GRANTED) and a resume, the surface still has one callback
        // and a single frame gives a single beep, so only one camera source reads frames.
        scanner.onRequestPermissionsResult(201, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        AppHost.resume(scanner)
        assertEquals(1, shadowOf(surface).fakeSurfaceHolder.callbacks.size)
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000002")
        assertEquals(1, AppHost.beeps)
    }

    @Test
    fun deniedPermissionOffersTheAppSettings() {
        val main = launchMain()
        AppHost.tapGrid(main, 0)
        // Without the permission, tapping the grid makes main request CAMERA alone; the denial is
        // delivered with request code 200.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        main.onRequestPermissionsResult(200, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        waitFor { true }
        val action = main.window.decorView.findViewById<Button>(android.support.design.R.id.snackbar_action)
        // The action text is compared upper-cased, so the button's text-case style does not
        // matter.
        assertEquals("ENABLE", action.text.toString().uppercase())
        action.performClick()
        // The snackbar action opens this package's app details settings page.
        val settings = AppHost.nextIntent(main)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}
