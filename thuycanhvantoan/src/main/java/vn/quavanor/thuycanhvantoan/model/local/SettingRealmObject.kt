/*
 * Realm-stored settings record keyed by id, whose three boolean flags all start as true.
 */
package vn.quavanor.thuycanhvantoan.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SettingRealmObject : RealmObject(){
    /**
     * Primary key, so each stored settings record needs a distinct id.
     */
    @PrimaryKey
    var id : String = ""
    var userName: String? = ""
    var isSound: Boolean = true
    var isOfflineMode: Boolean = true
    var isCheckUpdateApp: Boolean = true
}
