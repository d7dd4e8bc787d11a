/*
 * Stores and reads app settings, such as tokens and profile names, in one private preferences
 * file. get and put choose the typed accessor from the requested class or the value's runtime
 * type; clear empties the whole file.
 */
package vn.quavanor.thuycanhvantoan.until

import android.content.Context
import android.content.SharedPreferences

class SharedPrefs {

    private var mSharedPreferences: SharedPreferences? = null
    private var mInstance: SharedPrefs? = null
    private val PREFS_NAME = "share_prefs"
    val scopeKey: String = "scope"
    val tokenKey: String = "token"
    val refreshTokenKey: String = "refreshToken"
    val expiredDateKey: String = "expiredDate"
    val employeeNameKey: String = "employeeName"
    val unitNameKey: String = "unitName"
    val usernameKey: String = "usernameKey"
    val logoKey: String = "logo"



    init {
        // If App.self() returns null, get and put throw on the null preferences and clear does
        // nothing.
        mSharedPreferences = App.self()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    val instance: SharedPrefs?
        get() {
            // mInstance belongs to each object, so the same SharedPrefs comes back only on
            // repeated calls to one object.
            if (mInstance == null) {
                mInstance = SharedPrefs()
            }

            return mInstance
        }

    operator fun <T> get(key: String, valueClass: Class<T>) : T? {

        // Missing keys give "", false or 0; a boxed class such as java.lang.Integer matches no
        // branch and gives null.
        return when (valueClass) {
            String::class.java -> mSharedPreferences!!.getString(key, "")
            Boolean::class.javaPrimitiveType -> mSharedPreferences!!.getBoolean(key, false)
            Float::class.javaPrimitiveType -> mSharedPreferences!!.getFloat(key, 0f)
            Int::class.javaPrimitiveType -> mSharedPreferences!!.getInt(key, 0)
            Long::class.javaPrimitiveType -> mSharedPreferences!!.getLong(key, 0)
            else -> {
                null
            }
        } as T
    }
    fun <T> put(key: String, data: T) {

        val editor = mSharedPreferences!!.edit()
        // Values of other types write nothing.
        when (data) {
            is String -> editor.putString(key, data)
            is Boolean -> editor.putBoolean(key, data)
            is Float -> editor.putFloat(key, data)
            is Int -> editor.putInt(key, data)
            is Long -> editor.putLong(key, data)
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }
    fun clear() {
        mSharedPreferences?.edit()?.clear()?.apply()
    }
}
