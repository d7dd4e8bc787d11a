/*
 * Caches a setting row's title, description and enable checkbox for reuse.
 */
package vn.quavanor.thuycanhvantoan.holder

import android.widget.CheckBox
import android.widget.TextView

class SettingViewHolder {
    var titleTv: TextView? = null
    var descriptionTv: TextView? = null
    var enableChk: CheckBox? = null
}
