// Stand-in for Realm's primary key annotation (see ../Realm.kt).
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
