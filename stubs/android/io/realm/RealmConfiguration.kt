// Stand-in for Realm's configuration (see Realm.kt): it names the database; there is no schema to migrate.
package io.realm

class RealmConfiguration private constructor(val name: String) {

    class Builder {
        private var name = "default.realm"

        fun name(name: String) = apply { this.name = name }

        fun deleteRealmIfMigrationNeeded() = this

        fun build() = RealmConfiguration(name)
    }
}
