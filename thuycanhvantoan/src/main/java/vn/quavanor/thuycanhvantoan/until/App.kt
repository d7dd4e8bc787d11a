/*
 * Sets up Realm when the process starts and keeps this Application in a static field so other code
 * can reach it.
 */
package vn.quavanor.thuycanhvantoan.until

import android.app.Application

import io.realm.Realm
import io.realm.RealmConfiguration

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        mSelf = this

        // Setup realm
        setupRealm()
    }

    private fun setupRealm() {
        Realm.init(this)

        val config = RealmConfiguration.Builder()
                .name("ots.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(config)
    }

    companion object {

        private var mSelf: App? = null

        fun self(): App? {
            return mSelf
        }
    }


}
