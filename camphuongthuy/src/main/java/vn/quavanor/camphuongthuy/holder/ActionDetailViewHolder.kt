/*
 * Holds the child views of one action-detail list row, so an adapter can reuse a recycled row
 * without searching its view tree again. Every field starts null until that adapter assigns it.
 */
package vn.quavanor.camphuongthuy.holder

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

class ActionDetailViewHolder {
    var headerTv: TextView? = null
    var unitNameTv: TextView? = null
    var scanAddressTv: TextView? = null
    var logoUnitImg: ImageButton? = null
    var locationScanBtn: Button? = null
    var headerDateTv: TextView? = null
    var timeTv: TextView? = null
    var headerTimelineView: View? = null
    var footerTimelineView: View? = null
    var actionDetailBtn: ImageButton? = null
    var actionMeta: TextView? = null
}
