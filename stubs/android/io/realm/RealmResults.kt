// Stand-in for Realm's query results (see Realm.kt).
package io.realm

class RealmResults<E> internal constructor(matches: List<E>) : ArrayList<E>(matches)
