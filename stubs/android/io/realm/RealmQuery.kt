// Stand-in for Realm's query (see Realm.kt): filters a snapshot of one model class's objects.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>, private val matches: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        val field = Realm.fields(clazz).first { it.name == fieldName }
        return RealmQuery(clazz, matches.filter { field.get(it) == value })
    }

    fun findAll() = RealmResults(matches)

    fun findFirst(): E? = matches.firstOrNull()
}
