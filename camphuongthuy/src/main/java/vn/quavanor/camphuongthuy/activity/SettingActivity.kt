/*
 * Shows the current user's stored settings as three check boxes and writes each change back to
 * Realm. onCreate sets the layout and an action bar with an up arrow, then initView loads the
 * settings row for userName. It fills the boxes from that row and attaches listeners that save
 * each toggle, and all three listeners share that one row object.
 */
package vn.quavanor.camphuongthuy.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_setting.*

import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.model.local.SettingRealmObject

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportActionBar?.title = this.resources.getString(R.string.lb_action_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initView()

    }

    /**
     * Handles only the action bar up arrow, which acts like back; any other item goes to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go home
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun initView() {
        // Takes the first settings row whose userName field equals the inherited userName; such a
        // row must exist, since setting!! below throws on null.
        val setting = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()
        Log.i("====", setting.toString())
        soundChk.isChecked = setting!!.isSound
        offlineChk.isChecked = setting.isOfflineMode
        checkUpdateAppChk.isChecked = setting.isCheckUpdateApp

        // Each listener negates the stored flag instead of reading isChecked, e.g. a stored true
        // becomes false on one tap; an exception from the transaction is only printed, and the box
        // keeps its new state.
        soundChk.setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                realm?.executeTransaction { realm ->
                    setting.isSound = !setting.isSound
                    realm.insertOrUpdate(setting)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        offlineChk.setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                realm?.executeTransaction { realm ->
                    setting.isOfflineMode = !setting.isOfflineMode
                    realm.insertOrUpdate(setting)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        checkUpdateAppChk.setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                realm?.executeTransaction { realm ->
                    setting.isCheckUpdateApp = !setting.isCheckUpdateApp
                    realm.insertOrUpdate(setting)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        versionTv.text = getString(R.string.app_version) + "1.0.0"
    }
}
