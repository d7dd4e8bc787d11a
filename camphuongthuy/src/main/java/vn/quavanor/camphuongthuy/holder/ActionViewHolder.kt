/*
 * Caches the icon, label and badge views of one grid cell for GridAdapter's view reuse.
 */
package vn.quavanor.camphuongthuy.holder

import android.widget.ImageView
import android.widget.TextView

 class ActionViewHolder {
    var actionImg: ImageView? = null
    var actionTv: TextView? = null
    var actionBadge: TextView? = null
}
