/*
 * Shows the current user's SettingRealmObject as three checkboxes (sound, offline mode, update
 * checking) plus a version label, and writes every change back to Realm. The record is looked up
 * by userName and must already exist, which MainActivity.initSetting arranges.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.TextView
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.model.local.SettingRealmObject

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        supportActionBar?.title = resources.getString(R.string.lb_action_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The up arrow behaves like back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initView() {
        val currentSetting = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()
        Log.i("====", currentSetting.toString())
        // The boxes are set before their listeners are attached, so loading the stored values
        // triggers no writes.
        findViewById<CheckBox>(R.id.soundChk).isChecked = currentSetting!!.isSound
        findViewById<CheckBox>(R.id.offlineChk).isChecked = currentSetting.isOfflineMode
        findViewById<CheckBox>(R.id.checkUpdateAppChk).isChecked = currentSetting.isCheckUpdateApp
        // Each listener flips the stored flag inside its own transaction rather than copying
        // isChecked. Box and flag stay equal because they start equal and each click flips both
        // once.
        findViewById<CheckBox>(R.id.soundChk).setOnCheckedChangeListener { _, _ ->
            try {
                realm?.executeTransaction {
                    currentSetting.isSound = !currentSetting.isSound
                    // currentSetting is a managed object, so its field change has to happen inside
                    // this transaction; insertOrUpdate writes it by primary key.
                    it.insertOrUpdate(currentSetting)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<CheckBox>(R.id.offlineChk).setOnCheckedChangeListener { _, _ ->
            try {
                realm?.executeTransaction {
                    currentSetting.isOfflineMode = !currentSetting.isOfflineMode
                    it.insertOrUpdate(currentSetting)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<CheckBox>(R.id.checkUpdateAppChk).setOnCheckedChangeListener { _, _ ->
            try {
                realm?.executeTransaction {
                    currentSetting.isCheckUpdateApp = !currentSetting.isCheckUpdateApp
                    it.insertOrUpdate(currentSetting)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Version text is the app_version string followed by the literal "1.0.0".
        findViewById<TextView>(R.id.versionTv).text = getString(R.string.app_version) + "1.0.0"
    }
    
}
