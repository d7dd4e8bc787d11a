/*
 * Enum pairing each action status with its string value.
 */
package vn.quavanor.thuycanhvantoan.adapter

enum class ActionStatus(val action: String) {
    ACTIVE("active"), TRANSPORT("transport"), IMPORT("warehouse_import")
}
