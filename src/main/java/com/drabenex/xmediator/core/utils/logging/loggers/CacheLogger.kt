/*
 * Buffers log calls in memory, stamping each with clock.currentTime() and keeping its message
 * lambda unevaluated; clear() returns the entries oldest first and empties the buffer.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.AdapterRegistry
import com.weldedor.android.xmediator.core.internal.DefaultAdapterRegistry

class CacheLogger(
    capacity: Int = 50,
    private val clock: AdapterRegistry = DefaultAdapterRegistry(),
) {

    /**
     * Once the list holds capacity entries, each further add drops the oldest one.
     */
    val cache = LruList<CachedLog>(capacity)

    fun log(category: Category, level: Level, message: () -> String) {
        cache.add(CachedLog(clock.currentTime(), category, level, message))
    }

    fun clear(): List<CachedLog> = cache.toList().also { cache.clear() }

}
