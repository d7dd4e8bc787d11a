/*
 * Callback taking the position of the row to delete.
 */
package vn.quavanor.thuycanhvantoan.adapter

interface HandleActionListView {
    fun setOnclickDelete(position: Int)
}
