/*
 * Realm-stored record of four strings, each empty by default, with no primary key.
 */
package vn.quavanor.thuycanhvantoan.model.local

import io.realm.RealmObject

open class MetaRealmObject : RealmObject(){
    var key: String = ""
    var value: String = ""
    var label: String = ""
    var type: String = ""
}
