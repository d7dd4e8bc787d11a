/*
 * Realm-stored code entry, unique by id, that carries an optional stamp name.
 */
package vn.quavanor.thuycanhvantoan.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StampCodeRealmObject : RealmObject(){
     @PrimaryKey
     var id: String = ""
    var code: String = ""
    var stampName: String? = ""
}
