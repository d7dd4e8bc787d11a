/*
 * Feeds a list of ActionButton entries into a grid. getView inflates a cell only when no recycled
 * view is given, keeps its three child views in an ActionViewHolder stored as the view's tag, and
 * refreshes the label, image, badge and tint on every call. isEnabled and the tint both read the
 * button's isActive flag.
 */
package vn.quavanor.thuycanhvantoan.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.holder.ActionViewHolder
import vn.quavanor.thuycanhvantoan.model.ActionButton

class GridAdapter(val mContext: Activity, val actionButtons: ArrayList<ActionButton>) : BaseAdapter() {
    private var inflater: LayoutInflater? = null

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return actionButtons.size
    }

    /**
     * AdapterView does not send clicks for disabled positions, so an inactive button shows gray
     * and cannot be clicked.
     */
    override fun isEnabled(position: Int): Boolean {
        return actionButtons[position].isActive
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ActionViewHolder
        // A new cell does its findViewById lookups once. A recycled convertView already holds its
        // ActionViewHolder in tag, so those lookups are skipped.
        if (view == null) {
            view = inflater?.inflate(R.layout.item_action_gridview, null)
            holder = ActionViewHolder()

            holder.actionImg = view!!.findViewById(R.id.actionImg)
            holder.actionBadge = view.findViewById(R.id.actionBadgeTv)
            holder.actionTv = view.findViewById(R.id.actionTv)

            view.tag = holder
        } else {
            holder = view.tag as ActionViewHolder
        }
        holder.actionTv?.text = actionButtons[position].label
        holder.actionImg?.setImageResource(actionButtons[position].image)

        // A null or non-positive badge hides the count, for example badge 0 hides it while badge 3
        // shows "3". INVISIBLE keeps the badge's space in the cell.
        if (actionButtons[position].badge == null) {
            holder.actionBadge?.visibility = View.INVISIBLE
        } else {
            if (actionButtons[position].badge!! > 0) {
                holder.actionBadge?.text = "${actionButtons[position].badge}"
                // A recycled view may have hidden the badge earlier
                holder.actionBadge?.visibility = View.VISIBLE
            } else {
                holder.actionBadge?.visibility = View.INVISIBLE
            }
        }

        // Both branches set a filter because a recycled view keeps the tint from its previous
        // position.
        if(actionButtons[position].isActive){
            holder.actionImg?.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
        }else{
            holder.actionImg?.setColorFilter(ContextCompat.getColor(mContext, R.color.gray))
        }

        return view

    }
}
