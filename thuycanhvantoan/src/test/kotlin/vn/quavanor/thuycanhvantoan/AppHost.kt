package vn.quavanor.thuycanhvantoan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The host's part of running the app here: the backend stand-in on loopback, what the platform would
 * set up from the manifest, and the activity changes that the system would make.
 */
object AppHost {
    val backend: Backend by lazy { Backend().start().also { System.setProperty("api.base.url", it.url) } }

    /** Starts the app as its launcher icon would, and returns the screen that shows. */
    fun launch(): Activity {
        backend
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${context.packageName}.com.squareup.picasso")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${context.packageName}/${R.raw.beep}"),
            ShadowMediaPlayer.MediaInfo(200, 0))
        return start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen that the given one opened last, started as the system would. */
    fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} opened nothing"))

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

    /** Logs in from the login screen and returns the main screen. */
    fun login(login: Activity, username: String = "staff", password: String = "secret123"): Activity {
        login.findViewById<EditText>(R.id.username).setText(username)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.login).performClick()
        waitFor { login.isFinishing }
        return next(login)
    }
}
