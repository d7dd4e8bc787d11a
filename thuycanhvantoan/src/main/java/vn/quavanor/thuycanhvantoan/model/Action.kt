/*
 * Plain data holding an action code, a label and Meta entries.
 */
package vn.quavanor.thuycanhvantoan.model

class Action {
    var actionCode: String = ""
    var label: String = ""
    var metas: ArrayList<Meta> = ArrayList()
}
