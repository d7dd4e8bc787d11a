/*
 * Pairs each action kind with a fixed string value held in action.
 */
package vn.quavanor.camphuongthuy.adapter

enum class ActionStatus(val action: String) {
    ACTIVE("active"),
    TRANSPORT("transport"),
    IMPORT("warehouse_import")
}
