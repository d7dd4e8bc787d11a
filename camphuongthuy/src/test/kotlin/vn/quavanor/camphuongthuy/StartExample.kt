package vn.quavanor.camphuongthuy

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as its launcher would, against the backend at the system property api.base.url, and
 * prints the screen that shows with its visible texts. Not part of the test run; the README tells how
 * to run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        val screen = AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("${app.packageName} shows ${screen.javaClass.simpleName}, server ${System.getProperty("api.base.url")}")
        printTexts(screen.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) println("  " + view.text.ifEmpty { view.hint ?: "" })
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
