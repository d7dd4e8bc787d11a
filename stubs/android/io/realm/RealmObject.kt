// Stand-in for Realm's model base class (see Realm.kt).
package io.realm

abstract class RealmObject {
    internal var store: MutableList<RealmObject>? = null

    /** Removes this object from its database and from every RealmList there that holds it. */
    fun deleteFromRealm() {
        val objects = store ?: return
        synchronized(objects) {
            objects.remove(this)
            for (holder in objects) {
                for (field in Realm.fields(holder.javaClass).filter { RealmList::class.java.isAssignableFrom(it.type) }) {
                    (field.get(holder) as RealmList<*>?)?.removeAll { it === this }
                }
            }
        }
        store = null
    }
}
