/*
 * Mutable holder for an action, its coordinates, stamp codes and string metadata, timestamped in
 * milliseconds when created.
 */
package vn.quavanor.thuycanhvantoan.model

class Code {
    var action: String? = null
    var content: String? = null
    var lat: Double? = 0.0
    var lng: Double? = 0.0
    var updateDate: Long = System.currentTimeMillis()
    var stampCodes = ArrayList<String>()
    var metas = HashMap<String, String>()
}
