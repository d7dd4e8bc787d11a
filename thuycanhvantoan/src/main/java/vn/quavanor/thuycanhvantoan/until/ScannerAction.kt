/*
 * Scanner actions, each paired with the lowercase string it carries.
 */
package vn.quavanor.thuycanhvantoan.until

enum class ScannerAction(val action: String) {
    ACTIVE("active"), UPDATE("update"), SCAN("scan"), DELETE("delete")
}
