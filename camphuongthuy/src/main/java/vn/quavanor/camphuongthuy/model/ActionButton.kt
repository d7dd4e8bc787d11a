/*
 * Mutable model of one grid button, read by GridAdapter to draw a cell; the defaults give an
 * active button whose zero badge stays hidden.
 */
package vn.quavanor.camphuongthuy.model

import vn.quavanor.camphuongthuy.R

class ActionButton {
    var label:String? = null
    var image:Int = R.drawable.qr_code_active
    var badge:Int? = 0
    var isActive:Boolean = true
}
