package vn.quavanor.thuycanhvantoan

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.SurfaceView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import backend.Backend
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import vn.quavanor.thuycanhvantoan.until.SharedPrefs

/**
 * The host's part of running the app here: the backend stand-in on loopback, what the platform would
 * set up from the manifest, the activity changes that the system would make, and the device's camera,
 * location and network.
 */
object AppHost {
    val backend: Backend by lazy { Backend().start().also { System.setProperty("api.base.url", it.url) } }
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()
    val app get() = RuntimeEnvironment.getApplication()
    var beeps = 0

    /** Starts the app as its launcher icon would, and returns the screen that shows. */
    fun launch(): Activity {
        backend
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.beep}"),
            ShadowMediaPlayer.MediaInfo(200, 0))
        beeps = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> beeps++ }
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Starts the app logged in, on its main screen. */
    fun launchMain(username: String = "staff", password: String = "secret123") = login(launch(), username, password)

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        waitFor { true }
        return controller.get()
    }

    /** The screen that the given one opened last, started as the system would. */
    fun next(from: Activity): Activity = start(nextIntent(from))

    fun nextIntent(from: Activity): Intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} opened nothing")

    /** Brings a screen back to the front, as when the one above it closes. */
    fun resume(activity: Activity) {
        controllers[activity]!!.pause().resume()
        waitFor { true }
    }

    /** Runs the main looper until the condition holds, while the network answers on other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    /** Logs in from the login screen and returns the main screen, once its labels and profile have loaded. */
    fun login(login: Activity, username: String = "staff", password: String = "secret123"): Activity {
        login.findViewById<EditText>(R.id.username).setText(username)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.login).performClick()
        waitFor { login.isFinishing }
        val prefs = SharedPrefs().instance!!
        return next(login).also { waitFor { prefs["transport", String::class.java] != "" && prefs[prefs.logoKey, String::class.java] != "" } }
    }

    fun progressGone(activity: Activity) =
        (activity as android.support.v4.app.FragmentActivity).supportFragmentManager.findFragmentByTag("progress") == null

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun tapGrid(main: Activity, position: Int) {
        val grid = main.findViewById<GridView>(R.id.actionGv)
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
    }

    /** Opens the scanner from the main grid, camera permitted, with its surface ready. */
    fun openScanner(main: Activity, position: Int): Activity {
        grant(Manifest.permission.CAMERA)
        tapGrid(main, position)
        val scanner = next(main)
        val holder = scanner.findViewById<SurfaceView>(R.id.surfaceView).holder
        shadowOf(scanner.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(holder) }
        return scanner
    }

    /** The camera shows a QR code holding the text, centred in its preview frame or in its corner. */
    fun showQr(scanner: Activity, text: String, centred: Boolean = true) {
        val camera = field(field(scanner, "cameraSource"), "camera") as Camera
        val size = camera.parameters.previewSize
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        val left = if (centred) (size.width - matrix.width) / 2 else 0
        val top = if (centred) (size.height - matrix.height) / 2 else 0
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
        shadowOf(camera).invokePreviewCallback(frame)
        waitFor { true }
    }

    private fun field(owner: Any?, name: String): Any? =
        owner!!.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    fun scanBatch(main: Activity, position: Int, vararg codes: String): Activity {
        val scanner = openScanner(main, position)
        codes.forEach { showQr(scanner, "https://check.example/s?qr=$it") }
        scanner.findViewById<Button>(R.id.btnComplete).performClick()
        return next(scanner).also { update -> waitFor { progressGone(update) } }
    }

    fun locate(latitude: Double, longitude: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        waitFor { true }
    }

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun toasted(text: Int) = ShadowToast.showedToast(app.getString(text))

    /** Taps a button of the dialog that shows, such as DialogInterface.BUTTON_POSITIVE. */
    fun answer(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        waitFor { true }
    }
}
