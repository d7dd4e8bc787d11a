/*
 * Stateless helpers that format epoch-millisecond timestamps in the device's default time zone and
 * locale, and build styled text from string resources holding HTML.
 */
package vn.quavanor.thuycanhvantoan.until

import android.app.Activity
import android.os.Build
import android.support.annotation.StringRes
import android.text.Html
import android.text.Spanned

import java.text.SimpleDateFormat
import java.util.Date

class Util {
    fun convertLongToDateTime(time: Long): String {
        val date = Date(time)
        // For example, 0 in a UTC zone gives "01-01-1970 00:00"; the three-letter year pattern
        // prints the full year.
        val format = SimpleDateFormat("dd-MM-yyy HH:mm")
        return format.format(date)
    }
    fun convertLongToTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("HH:mm")
        return format.format(date)
    }
    fun convertLongToDate(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("dd-MM-yyy")
        return format.format(date)
    }

    fun textWithStyle(activity: Activity, @StringRes resId: Int, value: String?): Spanned {
        // The value fills the resource's format placeholder before the result is parsed as HTML.
        val string = activity.resources.getString(resId, value)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(string)
        }
    }
}
