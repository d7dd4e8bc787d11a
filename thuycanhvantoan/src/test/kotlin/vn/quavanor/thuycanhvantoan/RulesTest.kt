/*
 * Checks the rules that the user jobs rest on: login failures and expiry, how SharedPrefs matches
 * classes, token refresh giving up, the batch screen's refusals, the scanner's crop box, the
 * history timeline's markers and view recycling, and the parcel round trips of action details.
 * Most tests reach screens through AppHost as JobsTest does. A few call activity callbacks, the
 * API client or Parcel directly, to reach a 503 reply, a network failure or a hand-built action
 * list.
 */
package vn.quavanor.thuycanhvantoan

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.graphics.Color
import io.realm.Realm
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import vn.quavanor.thuycanhvantoan.AppHost.answer
import vn.quavanor.thuycanhvantoan.AppHost.app
import vn.quavanor.thuycanhvantoan.AppHost.launchMain
import vn.quavanor.thuycanhvantoan.AppHost.scanBatch
import vn.quavanor.thuycanhvantoan.AppHost.toasted
import vn.quavanor.thuycanhvantoan.AppHost.waitFor
import vn.quavanor.thuycanhvantoan.activity.ActionDetailActivity
import vn.quavanor.thuycanhvantoan.activity.LoginActivity
import vn.quavanor.thuycanhvantoan.activity.MainActivity
import vn.quavanor.thuycanhvantoan.model.ActionDetail
import vn.quavanor.thuycanhvantoan.model.ActionDetailInfo
import vn.quavanor.thuycanhvantoan.model.Division
import vn.quavanor.thuycanhvantoan.model.Meta
import vn.quavanor.thuycanhvantoan.model.local.StampRealmObject
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun prefs(key: String) = SharedPrefs().instance!![key, String::class.java]

    @Test
    fun loginErrorsEachGiveTheirToast() {
        val login = AppHost.launch() as LoginActivity
        // Empty fields are refused with a toast before any request goes out.
        login.findViewById<Button>(R.id.login).performClick()
        assertTrue(toasted(R.string.toast_empty_username_password))

        login.findViewById<EditText>(R.id.username).setText("staff")
        login.findViewById<EditText>(R.id.password).setText("wrong")
        login.findViewById<Button>(R.id.login).performClick()
        // A wrong password goes to the server, and the toast appears only once the reply arrives.
        waitFor { toasted(R.string.toast_incorrect_username_password) }

        // The callbacks are called directly: a 503 gives the server-error toast and an IOException
        // the common one; none of these finishes login or stores a token.
        login.onResponse(null, Response.error(503, ResponseBody.create(MediaType.get("application/json"), "{}")))
        assertTrue(toasted(R.string.toast_error_server))
        login.onFailure(null, java.io.IOException("unreachable"))
        assertTrue(toasted(R.string.toast_error_common))
        assertFalse(login.isFinishing)
        assertEquals("", prefs(SharedPrefs().tokenKey))
    }

    @Test
    fun loginHoldsOnlyWhileTheExpiryHasNotPassed() {
        val main = launchMain() as MainActivity
        assertTrue(main.isLogin())
        // isLogin compares the stored expiry with the current time; one millisecond past it gives
        // false, and the check also clears the stored username.
        SharedPrefs().instance!!.put(SharedPrefs().expiredDateKey, System.currentTimeMillis() - 1)
        assertFalse(main.isLogin())
        assertEquals("", prefs(SharedPrefs().usernameKey))
    }

    @Test
    fun prefsReadMissingStringsAsEmptyAndUnknownTypesAsNull() {
        // Launching only makes App exist, since SharedPrefs takes its preferences from App.self()
        // when constructed.
        AppHost.launch()
        assertEquals("", prefs("missing"))
        SharedPrefs().instance!!.put("count", 3)
        // get matches by exact class: the primitive int class finds the value, while the boxed
        // Integer class falls to the else branch and yields null.
        assertEquals(3, SharedPrefs().instance!!["count", Int::class.javaPrimitiveType!!])
        assertNull(SharedPrefs().instance!!["count", Int::class.javaObjectType])
    }

    @Test
    fun refreshWithAnUnknownRefreshTokenGivesUp() {
        launchMain()
        SharedPrefs().instance!!.put(SharedPrefs().tokenKey, "expired-token")
        SharedPrefs().instance!!.put(SharedPrefs().refreshTokenKey, "unknown-refresh-token")
        // With both tokens unusable the refresh fails, so the client hands back the 401 and leaves
        // the stored token unchanged.
        val response = vn.quavanor.thuycanhvantoan.rest.ApiService.apiInterface.getMe("Bearer expired-token").execute()
        assertEquals(401, response.code())
        assertEquals("expired-token", prefs(SharedPrefs().tokenKey))
    }

    @Test
    fun submitRefusesAnEmptyBatchAndAMissingLocationFix() {
        val update = scanBatch(launchMain(), 0, "VT2026000002")
        // A batch with a code but no GPS fix is refused with the empty-location toast.
        update.findViewById<Button>(R.id.btnCompleteSubmit).performClick()
        assertTrue(toasted(R.string.alert_empty_location))

        val list = update.findViewById<ListView>(R.id.codeLv)
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.deleteBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Once its only code is deleted, submit gives the empty-batch toast, and the offline
        // button does not close the screen.
        update.findViewById<Button>(R.id.btnCompleteSubmit).performClick()
        assertTrue(toasted(R.string.alert_confirm_code_empty))
        update.findViewById<Button>(R.id.btnCompleteOffline).performClick()
        assertFalse(update.isFinishing)
    }

    @Test
    fun failedSubmitKeepsTheDraft() {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // VT2099999999 is the code that lookup reports as not found; one unknown code fails the
        // whole submit, and the draft keeps both codes.
        val update = scanBatch(launchMain(), 0, "VT2026000002", "VT2099999999")
        AppHost.locate(21.03, 105.85)
        update.findViewById<Button>(R.id.btnCompleteSubmit).performClick()
        waitFor { toasted(R.string.toast_update_info_active_fail) }
        assertFalse(update.isFinishing)
        assertEquals(2, Realm.getDefaultInstance().where(StampRealmObject::class.java).findFirst()!!.stampCodes.size)
    }

    @Test
    fun cancelKeepsTheDraftUnlessItIsEmpty() {
        val main = launchMain()
        val kept = scanBatch(main, 0, "VT2026000002")
        kept.findViewById<Button>(R.id.btnCancelSubmit).performClick()
        // The negative answer on the cancel dialog still closes the screen but keeps the draft.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(kept.isFinishing)
        assertEquals(1, Realm.getDefaultInstance().where(StampRealmObject::class.java).findAll().size)

        val emptied = scanBatch(main, 3, "VT2026000003")
        val list = emptied.findViewById<ListView>(R.id.codeLv)
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.deleteBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        // For a batch emptied by deletion, back then the negative answer leaves no draft, so only
        // the first batch, with action active, remains.
        emptied.onBackPressed()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("active"), Realm.getDefaultInstance().where(StampRealmObject::class.java).findAll().map { it.action })
    }

    @Test
    fun scannerReadsOnlyInsideItsBox() {
        val scanner = AppHost.openScanner(launchMain(), 0)
        // BoxDetector crops each frame to a centred box, so the code drawn in the frame's top-left
        // corner is not read, while the centred one is.
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000002", centred = false)
        assertEquals(0, AppHost.beeps)
        AppHost.showQr(scanner, "https://check.example/s?qr=VT2026000002")
        assertEquals(1, AppHost.beeps)
    }

    @Test
    fun updateSubmitWithoutTheActionListIsRefused() {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = launchMain()
        // Both tokens are spoiled before the batch screen opens, so its requests cannot refresh,
        // as in refreshWithAnUnknownRefreshTokenGivesUp, and it gets no action list.
        SharedPrefs().instance!!.put(SharedPrefs().tokenKey, "expired-token")
        SharedPrefs().instance!!.put(SharedPrefs().refreshTokenKey, "unknown-refresh-token")
        val update = scanBatch(main, 1, "VT2026000004")
        AppHost.locate(21.03, 105.85)
        val shown = ShadowToast.shownToastCount()
        // Submit must show exactly one toast, the common error, and leave the screen open.
        update.findViewById<Button>(R.id.btnCompleteSubmit).performClick()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.toast_error_common), ShadowToast.getTextOfLatestToast())
        assertFalse(update.isFinishing)
    }

    /**
     * Builds a minimal action with a named unit and one meta; a null time stands for an undated
     * action.
     */
    private fun action(name: String, time: Long?) = ActionDetailInfo().apply {
        action = name
        updateDate = time
        unit = Division().apply { this.name = "Unit $name" }
        metas.add(Meta().apply { key = "k"; label = "Label"; value = "v" })
    }

    @Test
    fun timelineMarksHeadersByTimeBucketTheFooterAndRepeatedActivations() {
        launchMain()
        // Two activations around one transport, then an undated transport; by the checks below,
        // rows 0 and 1 share one header, while rows 2 and 3 each start their own.
        val actions = arrayListOf(action("active", 25_000_000), action("transport", 29_000_000), action("active", 30_000_000), action("transport", null))
        val intent = Intent(app, ActionDetailActivity::class.java).putExtra("OTSActionPackage", Bundle().apply { putParcelableArrayList("actions", actions) })
        val history = AppHost.start(intent)
        val list = history.findViewById<ListView>(R.id.actionDetailLv)
        val rows = (0 until 4).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.headerTimelineView).visibility })
        // Only the last row shows the footer; both activations get a red header, and the transport
        // between them does not.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.footerTimelineView).visibility })
        assertEquals(listOf(Color.RED, Color.RED), listOf(0, 2).map { rows[it].findViewById<TextView>(R.id.headerTv).currentTextColor })
        assertTrue(rows[1].findViewById<TextView>(R.id.headerTv).currentTextColor != Color.RED)

        // Row 0's view is passed back as the convertView for row 1, so getView must reset the
        // header colour and clear the unit image that row 0 left.
        rows[0].findViewById<ImageView>(R.id.unitImg).setImageResource(R.drawable.qr_code_info)
        val recycled = list.adapter.getView(1, rows[0], list)
        assertTrue(recycled.findViewById<TextView>(R.id.headerTv).currentTextColor != Color.RED)
        assertNull(recycled.findViewById<ImageView>(R.id.unitImg).drawable)

        // The undated action still opens its detail screen, and its address still opens a view
        // intent.
        rows[3].findViewById<View>(R.id.actionDetailBtn).performClick()
        val undated = AppHost.next(history)
        undated.findViewById<View>(R.id.addressTv).performClick()
        assertEquals(Intent.ACTION_VIEW, AppHost.nextIntent(undated).action)
    }

    @Test
    fun actionDetailsSurviveTheParcel() {
        val parcel = Parcel.obtain()
        // A full ActionDetailInfo round trip keeps a null updateDate, the red flag, the unit with
        // its certifications, and the metas.
        action("active", null).apply { isRed = true; unit.certifications = arrayOf("c") }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = ActionDetailInfo.createFromParcel(parcel)
        assertNull(copy.updateDate)
        assertTrue(copy.isRed)
        assertEquals("Unit active", copy.unit.name)
        assertEquals("c", copy.unit.certifications!!.single())
        assertEquals("Label", copy.metas.single().label)

        val detail = Parcel.obtain()
        // An ActionDetail with null metas reads back with an empty list, and the string written
        // after it still reads correctly, so writing and reading use the same number of bytes.
        ActionDetail().apply { metas = null }.writeToParcel(detail, 0)
        detail.writeString("after")
        detail.setDataPosition(0)
        assertTrue(ActionDetail.createFromParcel(detail).metas!!.isEmpty())
        assertEquals("after", detail.readString())
    }
}
