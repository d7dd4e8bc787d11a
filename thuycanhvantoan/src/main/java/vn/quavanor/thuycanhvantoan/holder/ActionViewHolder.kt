/*
 * Holds one grid cell's image, badge and label views for GridAdapter.
 */
package vn.quavanor.thuycanhvantoan.holder

import android.widget.ImageView
import android.widget.TextView

class ActionViewHolder {
    var actionImg: ImageView? = null
    var actionBadge: TextView? = null
    var actionTv: TextView? = null
}
