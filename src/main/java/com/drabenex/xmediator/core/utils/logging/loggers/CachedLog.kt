/*
 * One buffered log call; message stays a lambda, evaluated only when a reader invokes it.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class CachedLog(
    val timestamp: Long,
    val category: Category,
    val level: Level,
    val message: () -> String
)
