/*
 * Formats epoch-millisecond timestamps as date, time or date-time text in the default time zone,
 * and builds styled text by filling a string resource and parsing it as HTML.
 */
package vn.quavanor.camphuongthuy.until

import android.app.Activity
import android.support.annotation.StringRes
import android.text.Html
import android.text.Spanned
import java.text.SimpleDateFormat
import java.util.Date

class Util {
	/**
	 * Convert Long type to datetime
	 */
	fun convertLongToDateTime(time: Long) : String {
		val date: Date = Date(time)
		val format = SimpleDateFormat("dd-MM-yyy HH:mm") // 01-01-2018 00:00
		return format.format(date)
	}

	fun convertLongToTime(time: Long) : String {
		val date: Date = Date(time)
		val format = SimpleDateFormat("HH:mm") // 00:00
		return format.format(date)
	}

	fun convertLongToDate(time: Long) : String {
		val date: Date = Date(time)
		val format = SimpleDateFormat("dd-MM-yyy") // 01-01-2018
		return format.format(date)
	}

	fun textWithStyle(activity: Activity, @StringRes resId: Int, value: String?) : Spanned {
		// value fills the resource's format placeholder before parsing, so any markup inside value
		// is rendered too.
		val string: String = activity.resources.getString(resId, value)
		val spanned: Spanned
		// Android N and later need an explicit mode flag; older versions take the single-argument
		// form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			spanned = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
		} else {
			spanned = Html.fromHtml(string)
		}
		return spanned
	}
}
