// Stand-in for Realm (io.realm): its storage engine is native Android code that can't load on this
// JVM. An in-memory store, one per database file (the app's files dir and the configured name), that
// lasts for the process. Only the members that the apps call.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.File

class Realm private constructor(private val objects: MutableList<RealmObject>) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> =
        RealmQuery(clazz, objects.filter { clazz.isInstance(it) }.map { clazz.cast(it) })

    fun executeTransaction(transaction: Transaction) = synchronized(objects) { transaction.execute(this) }

    fun <E : RealmObject> createObject(clazz: Class<E>, primaryKeyValue: Any?): E {
        val created = clazz.getDeclaredConstructor().newInstance()
        primaryKeyField(clazz)?.set(created, primaryKeyValue)
        add(created)
        return created
    }

    fun insertOrUpdate(realmObject: RealmObject?) {
        if (realmObject == null) throw IllegalArgumentException("Null objects cannot be copied into Realm.")
        val key = primaryKeyField(realmObject.javaClass)
        val old = objects.firstOrNull {
            it === realmObject || (key != null && it.javaClass == realmObject.javaClass && key.get(it) == key.get(realmObject))
        }
        if (old !== realmObject) {
            old?.let { objects.remove(it) }
            add(realmObject)
        }
    }

    fun close() {}

    private fun add(realmObject: RealmObject) {
        realmObject.store = objects
        objects.add(realmObject)
    }

    companion object {
        private var context: Context? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val files = HashMap<String, MutableList<RealmObject>>()

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val appContext = checkNotNull(context) { "Call Realm.init(Context) first" }
            val path = File(appContext.filesDir, defaultConfiguration?.name ?: "default.realm").path
            return Realm(synchronized(files) { files.getOrPut(path) { ArrayList() } })
        }

        /** The fields of a model class and of its superclasses, made readable. */
        internal fun fields(clazz: Class<*>) = generateSequence(clazz) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .onEach { it.isAccessible = true }

        internal fun primaryKeyField(clazz: Class<*>) = fields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
    }
}
