// Stand-in for the ad SDK's logger interface (not served here), as its loggers implement it.
package com.drabenex.xmediator.core.utils.logging

interface Logger {
    fun log(timestamp: Long?, category: Category, level: Level, message: String)

    suspend fun init()

    fun cancel()
}
