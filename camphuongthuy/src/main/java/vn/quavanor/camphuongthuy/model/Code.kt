/*
 * Holds an action with content, coordinates, stamp codes and metas; updateDate defaults to the
 * object's creation time.
 */
package vn.quavanor.camphuongthuy.model

class Code {
    var action: String? = null

    var content: String? = null

    var lat: Double? = 0.0

    var lng: Double? = 0.0

    var updateDate = System.currentTimeMillis()

    var stampCodes = ArrayList<String>()

    var metas = HashMap<String, String>()
}
