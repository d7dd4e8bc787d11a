/*
 * Fills a grid of action cells from a list of ActionButton entries, one cell per entry. getView
 * reuses a recycled view when one is passed in, keeping its child views in an ActionViewHolder
 * stored as the view's tag. It then sets the label, icon, badge and tint from the entry at that
 * position. Inactive entries are tinted gray and reported as not enabled.
 */
package vn.quavanor.camphuongthuy.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.holder.ActionViewHolder
import vn.quavanor.camphuongthuy.model.ActionButton

class GridAdapter : BaseAdapter {

    val mContext: Activity
    val actionButtons: ArrayList<ActionButton>
    private var inflater: LayoutInflater? = null

    constructor(mContext: Activity, actionButtons: ArrayList<ActionButton>) {
        this.mContext = mContext
        this.actionButtons = actionButtons
    }

    override fun getCount(): Int {
        return actionButtons.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override  fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view = convertView
        // The inflater is fetched from the activity on every call, but it is only used when no
        // recycled view is passed in.
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val holder: ActionViewHolder
        // A null convertView means there is no recycled cell, so one is inflated and its three
        // child views are cached in a new holder set as the tag. Otherwise that earlier tag is
        // cast back, so every view this adapter returns must carry an ActionViewHolder.
        if (view == null) {
            view = inflater?.inflate(R.layout.item_action_gridview, null)
            holder = ActionViewHolder()
            holder.actionImg = view!!.findViewById<ImageView>(R.id.actionImg)
            holder.actionBadge = view.findViewById<TextView>(R.id.actionBadgeTv)
            holder.actionTv = view.findViewById<TextView>(R.id.actionTv)
            view.tag = holder
        } else {
            holder = view.tag as ActionViewHolder
        }

        holder.actionTv?.text = actionButtons[position].label
        holder.actionImg?.setImageResource(actionButtons[position].image)
        // The badge shows only for a positive count: null, zero or a negative value hide it. For
        // example, a badge of 3 shows "3" and a badge of 0 is hidden. INVISIBLE keeps the badge's
        // space in the layout.
        if (actionButtons[position].badge == null) {
            holder.actionBadge?.visibility = View.INVISIBLE
        } else {
            if (actionButtons[position].badge!! <= 0)
                holder.actionBadge?.visibility = View.INVISIBLE
            else {
                holder.actionBadge?.text = actionButtons[position].badge.toString()
                // A recycled cell may have hidden its badge earlier.
                holder.actionBadge?.visibility = View.VISIBLE
            }
        }
        if (actionButtons[position].isActive) {
            holder.actionImg?.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
        } else {
            holder.actionImg?.setColorFilter(ContextCompat.getColor(mContext, R.color.gray))
        }

        return view
    }

    /**
     * Together with the gray tint, an inactive button is drawn grayed out and is not treated as
     * clickable by the list.
     */
    override fun isEnabled(position: Int): Boolean {
        return actionButtons[position].isActive
    }
}
