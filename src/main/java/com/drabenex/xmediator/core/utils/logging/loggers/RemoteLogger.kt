/*
 * Filters, truncates and formats log calls, then hands the result to a PapertrailLogger for
 * delivery. Each allowed call runs in its own coroutine on the given scope, off the caller's
 * thread.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RemoteLogger(
    private val configuration: RemoteLoggerConfiguration,
    private val formatterService: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    client: okhttp3.OkHttpClient,
    private val papertrailLogger: PapertrailLogger? = buildHttpLogger(
        configuration,
        client
    )
) : Logger {

    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override fun cancel() {
    }

    override fun log(timestamp: Long?, tag: Category, level: Level, message: String) {
        // The check runs before launching, so a rejected message never starts a coroutine.
        if (configuration.allows(tag = tag, level = level)) {
            // Each message gets its own coroutine, so on Dispatchers.Default two calls may reach
            // the buffer in either order. With maxMessageLength 5, "hello world" is cut to
            // "hello"; a null limit keeps it whole.
            scope.launch(block = {
                val processedMessage = configuration.maxMessageLength?.let { maxLength ->
                    message.take(maxLength)
                } ?: message
                val formattedMessage = formatterService.format(
                    pattern = configuration.pattern,
                    timestamp = timestamp,
                    level = level,
                    tag = tag,
                    message = processedMessage
                )
                papertrailLogger?.log(formattedMessage)
            }, context = exceptionHandler)
        }
    }

    override suspend fun init() {
        // This returns once the job is launched, without waiting for formatterService.init() to
        // finish.
        scope.launch(exceptionHandler) {
            formatterService.init()
        }
    }
}
