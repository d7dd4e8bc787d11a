/*
 * Callback contract for reacting to a click at a list position.
 */
package vn.quavanor.camphuongthuy.adapter

interface HandleActionDetailListView {
    fun  setOnclick(position:Int)
}
