/*
 * Binds ActionDetailInfo items to timeline rows of a list, keeping each row's looked-up views in a
 * view holder stored in the row's tag. getView sets the text colour, the time and date labels, the
 * header and footer timeline markers, a header text read from SharedPrefs, the unit name and logo,
 * and the meta lines. It then wires two buttons: one opens a map search for the item's
 * coordinates, and the other reports the row position to the listener set through
 * setHandleActionListview.
 */
package vn.quavanor.camphuongthuy.adapter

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

import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.holder.ActionDetailViewHolder
import vn.quavanor.camphuongthuy.model.ActionDetailInfo
import vn.quavanor.camphuongthuy.until.SharedPrefs
import vn.quavanor.camphuongthuy.until.Util

class ActionDetailAdapter(private val mContext: Activity, private val layout: Int, private val mObjects: ArrayList<ActionDetailInfo>) : ArrayAdapter<ActionDetailInfo>(mContext, layout, mObjects) {
    /**
     * Must be set through setHandleActionListview before a detail button is tapped; reading it
     * while unset throws UninitializedPropertyAccessException.
     */
    private lateinit var handleAction: HandleActionDetailListView

    @SuppressLint("InflateParams", "StringFormatInvalid")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ActionDetailViewHolder
        // A null convertView means a fresh row: inflate it, look up every child once and store the
        // holder in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            // Not recycled ahh...
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(layout, parent, false)
            holder = ActionDetailViewHolder()
            holder.headerTv = view.findViewById(R.id.headerTv)
            holder.unitNameTv = view.findViewById(R.id.unitNameTv)
            holder.scanAddressTv = view.findViewById(R.id.scanAddressTv)
            holder.logoUnitImg = view.findViewById(R.id.logoUnitImg)
            holder.locationScanBtn = view.findViewById(R.id.locationScanBTn)
            holder.headerTimelineView = view.findViewById(R.id.headerTimelineView)
            holder.headerDateTv = view.findViewById(R.id.headerDateTv)
            holder.timeTv = view.findViewById(R.id.timeTv)
            holder.footerTimelineView = view.findViewById(R.id.footerTimelineView)
            holder.actionDetailBtn = view.findViewById(R.id.actionDetailBtn)
            holder.actionMeta = view.findViewById(R.id.actionMetas)
            view.tag = holder
        } else {
            // View recycled !
            // no need to call findViewById() on the subviews again.
            view = convertView
            holder = convertView.tag as ActionDetailViewHolder
        }
        val actionInfo = mObjects[position]
        val isRed = actionInfo.isRed
        var time = ""
        var headerDate = ""

        if (isRed) {
            holder.headerTv?.setTextColor(Color.RED)
        } else {
            // unitNameTv is never tinted, so its colours are the row's default ones, also on a
            // recycled row that showed a red item.
            holder.headerTv?.setTextColor(holder.unitNameTv?.textColors)
        }

        // Without updateDate both labels stay empty, so a recycled row never keeps the previous
        // item's time or date.
        actionInfo.updateDate?.let {
            time = Util().convertLongToTime(it)
            headerDate = Util().convertLongToDate(it)
        }
        holder.timeTv?.text = time
        // Only header items show the date band and only footer items show the closing line; the
        // else branches hide them again on recycled rows.
        if (actionInfo.isHeader) {
            holder.headerTimelineView?.visibility = View.VISIBLE
            holder.headerDateTv?.text = headerDate
        } else {
            holder.headerTimelineView?.visibility = View.GONE
        }

        if (actionInfo.isFooter)
            holder.footerTimelineView?.visibility = View.VISIBLE
        else
            holder.footerTimelineView?.visibility = View.GONE

        // The header text is the SharedPrefs value stored under the item's action key; action must
        // be non-null because of the !! assertion.
        val headerTxt = SharedPrefs().getInstance()?.get(actionInfo.action!!, String::class.java)
        holder.headerTv?.text = headerTxt
        holder.unitNameTv?.text = mObjects[position].unit.name
        holder.scanAddressTv?.text = mObjects[position].scanAddress
        if (actionInfo.metas != null) {
            var actionMetas = ""
            // Builds one "label: value \n" line per meta, e.g. two metas give "Weight: 5 \nColor:
            // red \n".
            for (i: Int in 0 until actionInfo.metas.size) {
                actionMetas += actionInfo.metas[i].label + ": " + actionInfo.metas[i].value + " \n"
            }
            holder.actionMeta?.text = actionMetas
        }
        // Picasso is skipped when the logo is null or empty; a recycled row then drops the
        // logo, or the pending load, of the item it showed before.
        if (!mObjects[position].unit.logo.isNullOrEmpty())
            Picasso.get().load(mObjects[position].unit.logo).into(holder.logoUnitImg)
        else
            holder.logoUnitImg?.let {
                Picasso.get().cancelRequest(it)
                it.setImageDrawable(null)
            }

        holder.locationScanBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Builds a map search URL from the item's coordinates, e.g. latitude 21.0 and
                // longtitude 105.8 give query=21.0,105.8, and hands it to any app that can view
                // that URI.
                val strUri = "https://www.google.com/maps/search/?api=1&query=${actionInfo.latitude},${actionInfo.longtitude}"
                val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri))
                ContextCompat.startActivity(mContext, intent, null)
            }
        })

        holder.actionDetailBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener gets the position captured when this row was bound, and it is
                // replaced on each bind, so a recycled row reports its current item.
                handleAction.setOnclick(position)
            }

        })
        return view
    }

    /**
     * Registers the receiver of detail button taps; call it before the list can be clicked.
     */
    fun setHandleActionListview(handleActionListView: HandleActionDetailListView) {
        this.handleAction = handleActionListView
    }


}
