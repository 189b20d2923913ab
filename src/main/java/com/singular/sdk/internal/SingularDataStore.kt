/*
 * Gives each preference file name one key-value store that reads from a single in-memory snapshot
 * and writes changes back in the background. The first read loads the snapshot from a Jetpack
 * DataStore, which migrates the same-named SharedPreferences file on its first load. If that load
 * throws, the instance switches to reading and writing SharedPreferences directly for the rest of
 * its life. Every put or remove updates the snapshot at once, then persists the change: queued in
 * order on a one-task scope for DataStore, or applied through a SharedPreferences editor in legacy
 * mode.
 */
package com.singular.sdk.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.datastore.preferences.SharedPreferencesMigration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import java.util.concurrent.ConcurrentHashMap

/**
 * A DataStore per name that auto-migrates existing SharedPreferences data.
 *
 * All reads are backed by an in-memory cache, which [preload] can populate asynchronously.
 * If the initial DataStore load fails, falls back to direct SharedPreferences I/O.
 */
internal class SingularDataStore private constructor(context: Context, private val name: String) {

    /**
     * Only the application context is kept, so the long-lived cached instance does not hold on to
     * an Activity.
     */
    private val context = context.applicationContext

    /**
     * Serves as the DataStore's own scope and also runs the work started by preload.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Scope limited to one task at a time, so DataStore writes and removals run in order. */
    private val serialScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * The SharedPreferencesMigration reads the SharedPreferences file with the same name and
     * copies its entries into the DataStore file.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        migrations = listOf(SharedPreferencesMigration(this.context, name)),
        scope = ioScope
    ) { this.context.preferencesDataStoreFile(name) }

    /** In-memory snapshot of the stored preferences. Null until first load. */
    @Volatile
    private var cachedPreferences: Preferences? = null

    /** When true, skips DataStore and reads/writes SharedPreferences directly. */
    @Volatile
    private var usingLegacy = false

    fun getString(key: String, defaultValue: String?): String? {
        return getOrLoadPreferences()[stringPreferencesKey(key)] ?: defaultValue
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getOrLoadPreferences()[intPreferencesKey(key)] ?: defaultValue
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return getOrLoadPreferences()[longPreferencesKey(key)] ?: defaultValue
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getOrLoadPreferences()[booleanPreferencesKey(key)] ?: defaultValue
    }

    /**
     * Matches on the key name alone, so a stored value of any of the four types counts as present.
     */
    fun containsKey(key: String): Boolean {
        return getOrLoadPreferences().asMap().keys.any { it.name == key }
    }

    fun putString(key: String, value: String) = write(stringPreferencesKey(key), value)
    fun putInt(key: String, value: Int) = write(intPreferencesKey(key), value)
    fun putLong(key: String, value: Long) = write(longPreferencesKey(key), value)
    fun putBoolean(key: String, value: Boolean) = write(booleanPreferencesKey(key), value)

    @Synchronized
    fun remove(key: String) {
        // Filters by name so that a key is removed whatever type it was stored under; if none
        // match, the method returns before any cache change or disk write.
        val keysToRemove = getOrLoadPreferences().asMap().keys.filter { it.name == key }
        if (keysToRemove.isEmpty()) return
        val mutated = getOrLoadPreferences().toMutablePreferences()
        keysToRemove.forEach { mutated.remove(it) }
        // The cache is replaced before anything reaches disk, so reads on any thread see the
        // removal at once.
        cachedPreferences = mutated
        if (usingLegacy) {
            removeLegacy(keysToRemove.map { it.name })
        } else {
            // Running on serialScope keeps this removal in order with any queued writes, so an
            // earlier put cannot land after it.
            serialScope.launch { try { dataStore.edit { prefs -> keysToRemove.forEach { prefs.remove(it) } } } catch (e: Throwable) { logger().d("DataStore remove failed", e) } }
        }
    }

    /** Returns cached preferences, loading synchronously if not yet cached. */
    private fun getOrLoadPreferences(): Preferences {
        // This first check reads the volatile field without locking; the check is repeated inside
        // the lock so that only one thread performs the blocking load.
        cachedPreferences?.let { return it }
        synchronized(this) {
            cachedPreferences?.let { return it }
            // Blocks the calling thread until DataStore has produced its first value, including
            // any migration.
            val loaded = loadInitialSnapshot()
            cachedPreferences = loaded
            return loaded
        }
    }

    private fun loadInitialSnapshot(): Preferences {
        return runCatching {
            // The legacy decision is made only here, and the snapshot is then cached for good, so
            // a failed first load keeps the instance in legacy mode.
            runBlocking { dataStore.data.first() }
        }.onSuccess {
            usingLegacy = false
        }.getOrElse { e ->
            logger().d("SingularDataStore init failed for '$name'; falling back to SharedPreferences", e)
            usingLegacy = true
            readLegacyPreferences(name)
        }
    }

    /** Fires a background load to warm the cache. */
    internal fun preload() {
        // Warms the cache off the caller's thread so that a later getter does not block; a failure
        // is only logged, and the next getter tries the load again.
        ioScope.launch {
            try {
                getOrLoadPreferences()
            } catch (e: Throwable) {
                logger().d("SingularDataStore preload failed for '$name'", e)
            }
        }
    }

    /**
     * Holding the lock makes the read-copy-replace of the cache atomic, so two concurrent puts to
     * different keys cannot overwrite each other's cache update.
     */
    @Synchronized
    private fun <T : Any> write(key: Preferences.Key<T>, value: T) {
        val current = getOrLoadPreferences()
        val mutated = current.toMutablePreferences()
        mutated[key] = value
        cachedPreferences = mutated

        if (usingLegacy) {
            writeLegacy(key.name, value)
        } else {
            // The one-task scope runs edits in launch order: after putInt("a", 1) and then
            // putInt("a", 2), the file ends up holding 2.
            serialScope.launch {
                try {
                    dataStore.edit { it[key] = value }
                } catch (e: Throwable) {
                    logger().d("DataStore write failed", e)
                }
            }
        }
    }

    private fun readLegacyPreferences(fileName: String): Preferences {
        return runCatching {
            val sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val builder = mutablePreferencesOf()
            for ((k, v) in sp.all) {
                // Only String, Long, Int and Boolean values are copied; entries of other
                // SharedPreferences types, such as Float or string sets, are left out of the
                // snapshot.
                when (v) {
                    is String -> builder[stringPreferencesKey(k)] = v
                    is Long -> builder[longPreferencesKey(k)] = v
                    is Int -> builder[intPreferencesKey(k)] = v
                    is Boolean -> builder[booleanPreferencesKey(k)] = v
                }
            }
            builder
        }.getOrElse { e ->
            logger().d("Reading legacy SharedPreferences failed for '$fileName'", e)
            // Any failure while reading gives an empty snapshot, so the getters return their
            // defaults.
            emptyPreferences()
        }
    }

    private fun writeLegacy(key: String, value: Any) {
        runCatching {
            val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            when (value) {
                is String -> editor.putString(key, value)
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
            }
            // apply() writes to disk asynchronously, while the cache already holds the new value.
            editor.apply()
        }.onFailure { e ->
            logger().d("SharedPreferences write failed for '$name'", e)
        }
    }

    private fun removeLegacy(keyNames: List<String>) {
        runCatching {
            val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            keyNames.forEach { editor.remove(it) }
            editor.apply()
        }.onFailure { e ->
            logger().d("SharedPreferences remove failed for '$name'", e)
        }
    }

    companion object {
        private val instances = ConcurrentHashMap<String, SingularDataStore>()

        @JvmStatic
        fun getInstance(context: Context, name: String): SingularDataStore {
            // The lock-free lookup covers the usual case; inside the lock the map is checked again
            // so each name gets exactly one instance. The context is used only when an instance is
            // first created, and the context passed on later calls is ignored.
            instances[name]?.let { return it }
            synchronized(instances) {
                return instances[name] ?: SingularDataStore(context, name).also { instances[name] = it }
            }
        }
    }
}
