/*
 * Realm-stored settings row keyed by id, whose three boolean flags all default to true.
 */
package vn.quavanor.camphuongthuy.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SettingRealmObject : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var userName: String? = ""
    var isSound: Boolean = true
    var isOfflineMode: Boolean = true
    var isCheckUpdateApp: Boolean = true
}
