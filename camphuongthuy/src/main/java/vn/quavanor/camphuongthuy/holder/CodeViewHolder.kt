/*
 * Caches one code row's views: a highlight view, serial text and delete button.
 */
package vn.quavanor.camphuongthuy.holder

import android.view.View
import android.widget.Button
import android.widget.TextView

class CodeViewHolder {
    var highLineView: View? = null
    var codeSerial: TextView? = null
    var deleteBtn: Button? = null
}
