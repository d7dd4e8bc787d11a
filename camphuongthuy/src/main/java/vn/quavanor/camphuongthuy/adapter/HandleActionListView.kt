/*
 * Callback contract for a delete request on the item at a position.
 */
package vn.quavanor.camphuongthuy.adapter

interface HandleActionListView {
    fun setOnclickDelete(position: Int)
}
