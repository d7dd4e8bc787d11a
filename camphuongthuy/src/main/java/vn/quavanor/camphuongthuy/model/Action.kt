/*
 * Plain model of an action: a code, a label and its Meta list.
 */
package vn.quavanor.camphuongthuy.model

class Action {
     var actionCode: String = ""
     var label : String = ""
    var metas = ArrayList<Meta>()
}
