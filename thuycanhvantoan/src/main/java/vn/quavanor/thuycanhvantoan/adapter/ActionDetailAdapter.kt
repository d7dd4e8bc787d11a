/*
 * Binds each ActionDetailInfo in the list to one timeline row. The row shows a header whose text
 * is looked up in SharedPrefs by the item's action key, the unit name and logo, the scan address,
 * meta lines, and the update time and date. Rows are recycled through an ActionDetailViewHolder
 * kept in each view's tag. A map button opens a maps search at the item's coordinates. The detail
 * button passes the row position to the HandleActionDetailListView, which setHandleActionListview
 * must set before any detail click.
 */
package vn.quavanor.thuycanhvantoan.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.squareup.picasso.Picasso
import java.util.ArrayList
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.holder.ActionDetailViewHolder
import vn.quavanor.thuycanhvantoan.model.ActionDetailInfo
import vn.quavanor.thuycanhvantoan.until.SharedPrefs
import vn.quavanor.thuycanhvantoan.until.Util

class ActionDetailAdapter(private val mContext: Activity, private val layout: Int,
                          private val mObjects: ArrayList<ActionDetailInfo>) : ArrayAdapter<ActionDetailInfo>(mContext, layout, mObjects) {

    /**
     * Set only through setHandleActionListview; as a lateinit, reading it before then throws
     * UninitializedPropertyAccessException, so a detail click needs the listener set first.
     */
    private lateinit var handleAction: HandleActionDetailListView

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rowItemView = convertView
        val viewHolder: ActionDetailViewHolder

        // A new row is inflated and its child views found once, and the holder is stored in the
        // tag so a recycled convertView skips these lookups.
        if (rowItemView == null) {
            val inflater = LayoutInflater.from(context)
            rowItemView = inflater.inflate(layout, parent, false)
            viewHolder = ActionDetailViewHolder()
            viewHolder.headerTv = rowItemView?.findViewById(R.id.headerTv)
            viewHolder.unitNameTv = rowItemView?.findViewById(R.id.unitNameTv)
            viewHolder.scanAddressTv = rowItemView?.findViewById(R.id.scanAddressTv)
            viewHolder.logoUnitImg = rowItemView?.findViewById(R.id.unitImg)
            viewHolder.locationScanBtn = rowItemView?.findViewById(R.id.locationScanBTn)
            viewHolder.headerTimelineView = rowItemView?.findViewById(R.id.headerTimelineView)
            viewHolder.headerDateTv = rowItemView?.findViewById(R.id.headerDateTv)
            viewHolder.timeTv = rowItemView?.findViewById(R.id.timeTv)
            viewHolder.footerTimelineView = rowItemView?.findViewById(R.id.footerTimelineView)
            viewHolder.actionDetailBtn = rowItemView?.findViewById(R.id.actionDetailBtn)
            viewHolder.actionMeta = rowItemView?.findViewById(R.id.actionMetas)
            rowItemView?.tag = viewHolder
        } else {
            viewHolder = rowItemView.tag as ActionDetailViewHolder
        }
        val action = mObjects[position]
        var updateDay = ""
        var updateTime = ""

        if(action.isRed){
            viewHolder.headerTv?.setTextColor(Color.RED)
        } else {
            // unitNameTv is never tinted, so its colours are the row's default ones, also on a
            // recycled row that showed a red item.
            viewHolder.headerTv?.setTextColor(viewHolder.unitNameTv?.textColors)
        }

        // The time is shown in timeTv and the day in the header. Both stay empty when updateDate is
        // null.
        if (action.updateDate != null) {
            updateTime = Util().convertLongToTime(action.updateDate!!)
            updateDay = Util().convertLongToDate(action.updateDate!!)
        }

        viewHolder.timeTv?.text = updateTime

        // Header and footer timeline parts are shown or hidden in both branches, because a
        // recycled row keeps the visibility left by the item it showed before.
        if (action.isHeader) {
            viewHolder.headerTimelineView?.visibility = View.VISIBLE
            viewHolder.headerDateTv?.text = updateDay
        } else {
            viewHolder.headerTimelineView?.visibility = View.GONE
        }

        if (action.isFooter) {
            viewHolder.footerTimelineView?.visibility = View.VISIBLE
        } else {
            viewHolder.footerTimelineView?.visibility = View.GONE
        }

        // The header text is the string stored in SharedPrefs under the item's action key; action
        // must be non-null or the !! throws.
        val headerTxt = SharedPrefs().instance?.get(action.action!!, String::class.java)
        viewHolder.headerTv?.text = headerTxt

        viewHolder.unitNameTv?.text = mObjects[position].unit.name
        viewHolder.scanAddressTv?.text = mObjects[position].scanAddress
        if (action.metas != null) {
            var metas = ""
            // Each meta adds one line of label, colon and value, e.g. metas (Temp, 25) and (pH, 6)
            // give "Temp: 25 \npH: 6 \n".
            for (i in 0 until action.metas.size) {
                metas = metas + action.metas[i].label + ": " +  action.metas[i].value + " \n"
            }
            viewHolder.actionMeta?.text = metas
        }


        val photoUrl = mObjects[position].unit.logo
        // A logo is requested only for a non-empty URL. Otherwise a recycled row drops the logo,
        // or the pending load, of the item it showed before.
        if (!photoUrl.isNullOrEmpty()) {
            Picasso.get().load(mObjects[position].unit.logo).into(viewHolder.logoUnitImg)
        } else {
            viewHolder.logoUnitImg?.let {
                Picasso.get().cancelRequest(it)
                it.setImageDrawable(null)
            }
        }

        viewHolder.locationScanBtn?.setOnClickListener {
            // The query is latitude and longtitude joined by a comma, e.g. 10.5 and 106.7 give
            // query=10.5,106.7.
            var gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + action.latitude + "," + action.longtitude)
            var mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

            ContextCompat.startActivity(mContext, mapIntent, null)
        }
        viewHolder.actionDetailBtn?.setOnClickListener {
            // position is captured at bind time, and the listener is replaced on every bind, so a
            // recycled row reports the item it now shows.
            handleAction.setOnclick(position)
        }

        // Non-null here: it is either the passed convertView or the row inflated above.
        return rowItemView!!

    }

    fun setHandleActionListview(handleActionListView: HandleActionDetailListView) {
        handleAction = handleActionListView
    }

}
