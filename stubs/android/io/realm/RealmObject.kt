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
                var type: Class<*>? = holder.javaClass
                while (type != null) {
                    for (field in type.declaredFields) {
                        if (RealmList::class.java.isAssignableFrom(field.type)) {
                            field.isAccessible = true
                            (field.get(holder) as RealmList<*>?)?.removeAll { it === this }
                        }
                    }
                    type = type.superclass
                }
            }
        }
        store = null
    }
}
