/*
 * Callback taking the position of a clicked list row.
 */
package vn.quavanor.thuycanhvantoan.adapter

interface HandleActionDetailListView {
    fun setOnclick(position: Int)
}
