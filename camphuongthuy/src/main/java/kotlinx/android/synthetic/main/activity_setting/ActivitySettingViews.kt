// The view accessors that kotlin-android-extensions would generate for layout activity_setting (its
// plugin can't run in this build), for the views that SettingActivity uses.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView
import vn.quavanor.camphuongthuy.R

val Activity.soundChk: CheckBox get() = findViewById(R.id.soundChk)
val Activity.offlineChk: CheckBox get() = findViewById(R.id.offlineChk)
val Activity.checkUpdateAppChk: CheckBox get() = findViewById(R.id.checkUpdateAppChk)
val Activity.versionTv: TextView get() = findViewById(R.id.versionTv)
