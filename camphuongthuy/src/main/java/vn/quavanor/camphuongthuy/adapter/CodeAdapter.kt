/*
 * Lists stamp codes held in a RealmList, one row per code with a delete button. getView reuses
 * rows through a CodeViewHolder stored in the row's tag, shows the code text and sends delete
 * taps, with the row position, to the listener registered through setHandleActionListview.
 */
package vn.quavanor.camphuongthuy.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import io.realm.RealmList

import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.holder.CodeViewHolder
import vn.quavanor.camphuongthuy.model.local.StampCodeRealmObject

class CodeAdapter(private val mContext: Activity, private val layout: Int, private val mObjects: RealmList<StampCodeRealmObject>) : ArrayAdapter<StampCodeRealmObject>(mContext, layout, mObjects) {
     /**
      * Set through setHandleActionListview before any delete tap; otherwise the tap throws
      * UninitializedPropertyAccessException.
      */
     private lateinit var handleAction: HandleActionListView

     @SuppressLint("InflateParams", "StringFormatInvalid")
     override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
          val view: View
          val holder: CodeViewHolder
          if (convertView == null) {
               // Not recycled ahh...
               val inflater = LayoutInflater.from(context)
               view = inflater.inflate(layout, parent, false)
               holder = CodeViewHolder()
               holder.highLineView = view.findViewById(R.id.highLineView)
               holder.codeSerial = view.findViewById(R.id.codeTxt)
               holder.deleteBtn = view.findViewById(R.id.deleteBtn)
               view.tag = holder
          } else {
               // View recycled !
               // no need to call findViewById() on the subviews again.
               view = convertView
               holder = convertView.tag as CodeViewHolder
          }

          // The listener is set again on every bind, so a recycled row deletes by its current
          // position.
          holder.deleteBtn?.setOnClickListener(object : View.OnClickListener {
               override fun onClick(v: View?) {
                    handleAction.setOnclickDelete(position)
               }
          })
          // Codes of eight or more characters are shown as the code string; shorter ones fall back
          // to the whole object's toString, e.g. a seven-character code shows the object's text
          // instead.
          val code: Any? = if (mObjects[position]!!.code.length >= 8) {
               mObjects[position]!!.code
          } else {
               mObjects[position]

          }

          holder.codeSerial?.text = code.toString()

          return view
     }

     fun setHandleActionListview(handleActionListView: HandleActionListView) {
          this.handleAction = handleActionListView
     }


}
