/*
 * Realm-stored code entry, keyed by id, which StampRealmObject holds in its stampCodes list.
 */
package vn.quavanor.camphuongthuy.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StampCodeRealmObject : RealmObject() {
    var code: String =""

    @PrimaryKey
    var id: String = ""
    var stampName: String? = ""

}
