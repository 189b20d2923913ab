// Stand-in for the ad SDK's log formatter (not served here): fills the pattern's %s slots with
// timestamp, level, category and message, and logs what it formats.
package com.drabenex.xmediator.core.utils.logging.service

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class LogsFormatterService {
    suspend fun init() {
        Log.d("LogsFormatterService", "init")
    }

    fun format(pattern: String, timestamp: Long?, level: Level, tag: Category, message: String): String =
        pattern.format(timestamp, level, tag.value, message).also { Log.d("LogsFormatterService", it) }
}
