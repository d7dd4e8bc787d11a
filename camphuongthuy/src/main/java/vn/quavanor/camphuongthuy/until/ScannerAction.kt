/*
 * Scanner action kinds, each carrying its lowercase string code.
 */
package vn.quavanor.camphuongthuy.until

enum class ScannerAction(val action: String) {
	ACTIVE("active"),
	UPDATE("update"),
	SCAN("scan"),
	DELETE("delete")
}
