// Stand-in for Realm's list field type (see Realm.kt).
package io.realm

class RealmList<E> : ArrayList<E>()
