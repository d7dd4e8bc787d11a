/*
 * Wraps the app's private preferences file for typed reads and writes of string, boolean, float,
 * int and long values. The file is opened through App.self() when an instance is built, so
 * construction must follow App.onCreate, or get and put throw NullPointerException. get picks a
 * reader from the requested class, and put picks a writer from the value's runtime type.
 */
package vn.quavanor.camphuongthuy.until

import android.content.Context
import android.content.SharedPreferences

class SharedPrefs {
	private var mInstance: SharedPrefs? = null
	private val PREFS_NAME: String = "share_prefs"

	val scopeKey: String = "scope"
	val tokenKey: String = "token"
	val refreshTokenKey: String = "refreshToken"
	val expiredDateKey: String = "expiredDate"
	val employeeNameKey: String = "employeeName"
	val unitNameKey: String = "unitName"
	val usernameKey: String = "usernameKey"
	val logoKey: String = "logo"

	private var mSharedPreferences: SharedPreferences? = App.self()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

	fun getInstance(): SharedPrefs? {
		if (mInstance == null) {
			mInstance = SharedPrefs()
		}
		return mInstance
	}

	/**
	 * Pass String::class.java or a primitive class such as Long::class.javaPrimitiveType; a
	 * missing key yields "", false or 0, and any other class yields null.
	 */
	operator fun <T> get(key: String, valueClass: Class<T>): T? {
		var t: Any? = null
		if (valueClass == String::class.java) {
			t = mSharedPreferences!!.getString(key, "")
		} else if (valueClass == Boolean::class.javaPrimitiveType) {
			t = mSharedPreferences!!.getBoolean(key, false)
		} else if (valueClass == Float::class.javaPrimitiveType) {
			t = mSharedPreferences!!.getFloat(key, 0F)
		} else if (valueClass == Integer::class.javaPrimitiveType) {
			t = mSharedPreferences!!.getInt(key, 0)
		} else if (valueClass == Long::class.javaPrimitiveType) {
			t = mSharedPreferences!!.getLong(key, 0L)
		}

		return t as T
	}

	fun <T> put(key: String, data: T) {
		val editor: SharedPreferences.Editor = mSharedPreferences!!.edit()
		if (data is String) {
			editor.putString(key, data)
		} else if (data is Boolean) {
			editor.putBoolean(key, data)
		} else if (data is Float) {
			editor.putFloat(key, data)
		} else if (data is Int) {
			editor.putInt(key, data)
		} else if (data is Long) {
			editor.putLong(key, data)
		}
		// apply writes asynchronously; a value of an unsupported type reaches here with nothing
		// staged.
		editor.apply()

	}

	fun clear() {
		mSharedPreferences?.edit()?.clear()?.apply()
	}
}
