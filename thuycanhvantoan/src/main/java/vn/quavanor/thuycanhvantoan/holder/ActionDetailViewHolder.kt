/*
 * Caches the child views of one action-detail row so an adapter can refill them without repeated
 * lookups. Every field starts null until the adapter assigns it.
 */
package vn.quavanor.thuycanhvantoan.holder

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

class ActionDetailViewHolder {
    var logoUnitImg: ImageButton? = null
    var headerTv: TextView? = null
    var headerDateTv: TextView? = null
    var headerTimelineView: View? = null
    var footerTimelineView: View? = null
    var timeTv: TextView? = null
    var actionDetailBtn: ImageButton? = null
    var actionMeta: TextView? = null
    var locationScanBtn: Button? = null
    var scanAddressTv: TextView? = null
    var unitNameTv: TextView? = null
}
