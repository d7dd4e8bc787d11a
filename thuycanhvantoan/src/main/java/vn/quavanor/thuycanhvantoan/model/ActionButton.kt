/*
 * One grid button's data. By default it is active and has badge 0, which GridAdapter hides.
 */
package vn.quavanor.thuycanhvantoan.model

import vn.quavanor.thuycanhvantoan.R

class ActionButton {
    var label: String? = null
    var image: Int = R.drawable.qr_code_active
    var badge: Int? = 0
    var isActive: Boolean = true
}
