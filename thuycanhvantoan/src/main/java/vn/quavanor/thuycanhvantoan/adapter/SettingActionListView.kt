/*
 * Callback taking the position of the row whose check changed.
 */
package vn.quavanor.thuycanhvantoan.adapter

interface SettingActionListView {
    fun setOnCheck(position: Int)
}
