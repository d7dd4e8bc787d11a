// The view accessors that kotlin-android-extensions would generate for layout
// activity_action_information (its plugin can't run in this build), for the views that
// ActionInformationActivity uses.
package kotlinx.android.synthetic.main.activity_action_information

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import vn.quavanor.camphuongthuy.R

val Activity.actionNameTv: TextView get() = findViewById(R.id.actionNameTv)
val Activity.unitNameTv: TextView get() = findViewById(R.id.unitNameTv)
val Activity.operatorTv: TextView get() = findViewById(R.id.operatorTv)
val Activity.addressTv: TextView get() = findViewById(R.id.addressTv)
val Activity.actionUpdateTv: TextView get() = findViewById(R.id.actionUpdateTv)
val Activity.logoActionImg: ImageView get() = findViewById(R.id.logoActionImg)
