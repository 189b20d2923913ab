/*
 * Batches log lines and posts them over HTTP through a Retrofit API. log() puts messages into a
 * LogBuffer. A coroutine woken every 5 seconds by a ticker flushes the buffer and, if it held
 * anything, sends the entries as one plain-text body. The buffer and the ticker loop share this
 * class's scope.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.weldedor.android.xmediator.core.internal.LogBuffer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

class PapertrailLogger(
    private val baseUrl: String,
    private val token: String,
    client: OkHttpClient
) {
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val logBuffer = LogBuffer(scope)

    // Retrofit requires the base URL to end with a slash
    private val api: PapertrailApi = Retrofit.Builder().baseUrl(
        if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl
    ).client(client)
        .build().create(PapertrailApi::class.java)

    init {
        // This empty handler swallows uncaught exceptions from the publishing loop, so they never
        // reach the thread's default handler.
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        // Publishes the buffered logs every 5 seconds
        val timer = ticker(5000)
        scope.launch(exceptionHandler) {
            timer.consumeEach {
                val logs = logBuffer.flush()
                if (logs.isNotEmpty()) {
                    sendLogs(logs)
                }
            }
        }
    }

    private suspend fun sendLogs(logs: List<*>) {
        // Buffered entries a, b and c become one body of three lines: "a\nb\nc".
        val logsText = logs.joinToString("\n")
        api.postLogs(
            baseUrl.removeSuffix("/"),
            token,
            logsText.toRequestBody("text/plain".toMediaTypeOrNull())
        )
    }

    suspend fun log(message: String) {
        // This only enqueues the message; a later tick posts it.
        logBuffer.channel.send(LogBuffer.Entry(message))
    }

    companion object
}
