/*
 * Caches one setting row's checkbox, title and description views for reuse.
 */
package vn.quavanor.camphuongthuy.holder

import android.widget.CheckBox
import android.widget.TextView

class SettingViewHolder {
    var enableChk: CheckBox? = null
    var titleTv: TextView? = null
    var descriptionTv: TextView? = null
}
