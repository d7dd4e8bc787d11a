/*
 * Realm-stored stamp keyed by id, with optional text fields and coordinates, a list of code
 * entries, and a timestamp.
 */
package vn.quavanor.thuycanhvantoan.model.local

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StampRealmObject : RealmObject(){
    @PrimaryKey
    var id: String = ""
    var name: String? = null
    var action: String? = null
    var actionStyle: String? = null
    var lat: Double? = 0.0
    var lng: Double? = 0.0
    /**
     * Realm list that links this stamp to its StampCodeRealmObject rows.
     */
    var stampCodes = RealmList<StampCodeRealmObject>()
    /**
     * Epoch milliseconds taken when the object is constructed, unless assigned later.
     */
    var updateDate : Long = System.currentTimeMillis()
    var userName: String? = ""
}
