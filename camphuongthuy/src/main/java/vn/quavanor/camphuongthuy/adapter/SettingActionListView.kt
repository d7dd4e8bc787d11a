/*
 * Callback contract for a check event on the item at a position.
 */
package vn.quavanor.camphuongthuy.adapter

interface SettingActionListView {
    fun setOnCheck(position: Int)
}
