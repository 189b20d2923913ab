/*
 * Sends log calls that the configuration allows to Android's Log under one tag, doing the work on
 * scope rather than the caller's thread. Each accepted call launches a job that truncates the
 * message, formats it with the configured pattern and picks the Log method by level; init()
 * likewise launches formatter.init() without awaiting it.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private const val TAG = "XMediator"

class LocalLogger(
    private val configuration: LocalLoggerConfiguration,
    private val formatter: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    ) : Logger {

    /**
     * Discards any exception thrown by a launched job, so a failing format or init is dropped
     * without reaching the caller.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, _ -> }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        if (configuration.allows(category, level)) {
            scope.launch(exceptionHandler) {
                // take keeps the first n characters, so a limit of 3 turns "abcdef" into "abc"; a
                // null limit keeps the whole message.
                val truncatedMessage = configuration.maxMessageLength?.let { message.take(it) } ?: message
                val formattedMessage = formatter.format(configuration.pattern, timestamp, level, category, truncatedMessage)
                when (level) {
                    Level.DEBUG -> Log.d(TAG, formattedMessage)
                    Level.INFO -> Log.i(TAG, formattedMessage)
                    Level.WARN -> Log.w(TAG, formattedMessage)
                    Level.ERROR -> Log.e(TAG, formattedMessage)
                    // NONE writes nothing.
                    Level.NONE -> {}
                }
            }
        }
    }

    override suspend fun init() {
        scope.launch(exceptionHandler) { formatter.init() }
    }

    override fun cancel() {

    }

}
