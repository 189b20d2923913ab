// Stand-in for the ad SDK's Papertrail HTTP API and its logger factory (not served here): a
// Retrofit POST of plain text to the configured log server; no server configured, no logger.
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface PapertrailApi {
    @POST
    suspend fun postLogs(@Url url: String, @Header("Authorization") token: String, @Body body: RequestBody)
}

fun buildHttpLogger(configuration: RemoteLoggerConfiguration, client: OkHttpClient): PapertrailLogger? =
    configuration.url?.let { PapertrailLogger(it, configuration.token, client) }
