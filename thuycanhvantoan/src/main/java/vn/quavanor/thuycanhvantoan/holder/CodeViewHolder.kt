/*
 * Caches a row's serial text, delete button and highLineView so a recycled row can be refilled.
 */
package vn.quavanor.thuycanhvantoan.holder

import android.view.View
import android.widget.Button
import android.widget.TextView

class CodeViewHolder {
    var codeSerial: TextView? = null
    var deleteBtn: Button? = null
    var highLineView: View? = null
}
