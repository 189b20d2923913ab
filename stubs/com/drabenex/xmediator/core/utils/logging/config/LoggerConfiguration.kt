// Stand-in for the ad SDK's logger configurations (not served here): a minimum level, an optional
// length limit and a format pattern; the remote one also names the log server and its token.
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

open class LocalLoggerConfiguration(
    val minLevel: Level,
    val maxMessageLength: Int? = null,
    val pattern: String = "%s %s [%s] %s",
) {
    fun allows(tag: Category, level: Level) = level >= minLevel
}

class RemoteLoggerConfiguration(
    minLevel: Level,
    val url: String?,
    val token: String,
    maxMessageLength: Int? = null,
    pattern: String = "%s %s [%s] %s",
) : LocalLoggerConfiguration(minLevel, maxMessageLength, pattern)
