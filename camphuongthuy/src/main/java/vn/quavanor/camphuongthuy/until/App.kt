/*
 * Records the running Application in a static slot so other classes can reach it, then makes
 * Realm's default database a file that is deleted whenever its schema needs migration.
 */
package vn.quavanor.camphuongthuy.until

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration

class App : Application() {

	companion object {
		private var mSelf: App? = null

		fun self(): App? {
			return mSelf
		}
	}

	override fun onCreate() {
		super.onCreate()
		mSelf = this
		setupRealm()
	}

	private fun setupRealm() {
		Realm.init(this)
		Realm.setDefaultConfiguration(RealmConfiguration.Builder()
				.name("ots.realm")
				.deleteRealmIfMigrationNeeded()
				.build())
	}
}
