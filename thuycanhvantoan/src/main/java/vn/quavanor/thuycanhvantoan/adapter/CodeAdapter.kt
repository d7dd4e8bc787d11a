/*
 * Binds a RealmList of stamp codes to list rows, reusing inflated rows through a cached holder,
 * and forwards delete taps to a listener by position. The listener must be set through
 * setHandleActionListview before any row's delete button is tapped.
 */
package vn.quavanor.thuycanhvantoan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import io.realm.RealmList
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.holder.CodeViewHolder
import vn.quavanor.thuycanhvantoan.model.local.StampCodeRealmObject

class CodeAdapter(private val mContext: Activity, private val layout: Int,
                  private val mObjects: RealmList<StampCodeRealmObject>) : ArrayAdapter<StampCodeRealmObject>(mContext, layout, mObjects) {

    /**
     * Unset until setHandleActionListview runs; a delete tap before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handleAction: HandleActionListView

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rowItemView = convertView
        val viewHolder: CodeViewHolder

        // A fresh row is inflated and its views cached in the tag; recycled rows reuse that
        // holder.
        if (rowItemView == null) {
            val inflater = LayoutInflater.from(context)
            rowItemView = inflater.inflate(layout, parent, false)
            viewHolder = CodeViewHolder()
            viewHolder.highLineView = rowItemView.findViewById(R.id.highLineView)
            viewHolder.codeSerial = rowItemView.findViewById(R.id.codeTxt)
            viewHolder.deleteBtn = rowItemView.findViewById(R.id.deleteBtn)
            rowItemView.tag = viewHolder
        } else {
            viewHolder = rowItemView.tag as CodeViewHolder
        }


        // Rebound on every call so a recycled row reports its current position, not the one it
        // first showed.
        viewHolder.deleteBtn?.setOnClickListener {
            handleAction.setOnclickDelete(position)
        }
        // Codes shorter than 8 characters show the object's string form instead
        val codeSn: Any = if (mObjects[position].code.length >= 8) {
            mObjects[position].code
        } else {
            mObjects[position]
        }


        viewHolder.codeSerial?.text = codeSn.toString()

        // Non-null here, since it was either passed in or just inflated.
        return rowItemView!!
    }

    fun setHandleActionListview(handleActionListView: HandleActionListView) {
        handleAction = handleActionListView
    }
}
