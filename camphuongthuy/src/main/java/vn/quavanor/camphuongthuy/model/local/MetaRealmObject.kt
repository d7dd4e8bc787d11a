/*
 * Realm-stored record holding four plain string fields, with no primary key.
 */
package vn.quavanor.camphuongthuy.model.local

import io.realm.RealmObject

open class MetaRealmObject : RealmObject() {
    var key: String = ""

    var value: String = ""

    var label: String = ""

    var type: String = ""
}
