/*
 * Realm-stored stamp keyed by id, carrying optional coordinates and an owned list of
 * StampCodeRealmObject entries.
 */
package vn.quavanor.camphuongthuy.model.local

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StampRealmObject : RealmObject() {
    @PrimaryKey
    var id: String = ""

    var name: String? = null
    var userName: String? = ""

    var action: String? = null
    var actionStyle: String? = null

    var lat: Double? = 0.0
    var lng: Double? = 0.0

    /**
     * Defaults to the wall-clock time in milliseconds when the object is constructed.
     */
    var updateDate : Long = System.currentTimeMillis()

    var stampCodes: RealmList<StampCodeRealmObject> = RealmList()

}
