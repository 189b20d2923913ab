/*
 * Exercises the cache, deduplicating, local and remote loggers. now runs on
 * Dispatchers.Unconfined, so work the loggers launch in it starts at once on the calling thread.
 * That lets the local logger's assertions follow the log calls directly. The remote test instead
 * waits up to 8 s on a queue filled by the server's handler.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.app.Application
import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoggersTest {
    private val now = CoroutineScope(Dispatchers.Unconfined)

    @Test
    fun cacheLoggerKeepsTheLatestEntriesUpToCapacity() {
        val logger = CacheLogger(capacity = 2)
        // With capacity 2, "a" is dropped when "c" arrives.
        listOf("a", "b", "c").forEach { msg -> logger.log(Category.default, Level.INFO) { msg } }
        // clear returns the kept entries oldest first and empties the cache, so the second clear
        // returns nothing.
        assertEquals(listOf("b", "c"), logger.clear().map { it.message() })
        assertEquals(0, logger.clear().size)
    }

    @Test
    fun deduplicatorCountsRepeats() {
        val dedup = LogMessageDeduplicator()
        // The first "A" is Unique and its repeats are Duplicate. The first different message
        // yields AfterDuplicates carrying the 2 repeats and the repeated message's data.
        val statuses = listOf("A", "A", "A", "B").map { dedup.getStatus(Category.default, it) }
        val a = LogMessageDeduplicator.MessageData(Category.default, "A")
        assertEquals(
            listOf(LogMessageStatus.Unique, LogMessageStatus.Duplicate, LogMessageStatus.Duplicate, LogMessageStatus.AfterDuplicates(2, a)),
            statuses,
        )
    }

    @Test
    fun localLoggerWritesAtItsLevelTruncatedAndFilteredByLevel() {
        val logger = LocalLogger(LocalLoggerConfiguration(Level.INFO, maxMessageLength = 5), LogsFormatterService(), now)
        // DEBUG is below the configured INFO, so it is not written.
        logger.log(1L, Category.default, Level.DEBUG, "dropped")
        logger.log(2L, Category.default, Level.INFO, "abcdefgh")
        logger.log(3L, Category.default, Level.ERROR, "failed")
        // Messages are cut to 5 characters ("abcdefgh" becomes "abcde") and written under tag
        // XMediator at the matching Log priority. Each reads: timestamp, level, bracketed
        // category, message.
        assertEquals(
            listOf("${Log.INFO} 2 INFO [DEFAULT] abcde", "${Log.ERROR} 3 ERROR [DEFAULT] faile"),
            ShadowLog.getLogsForTag("XMediator").map { "${it.type} ${it.msg}" },
        )
    }

    @Test
    fun remoteLoggerPostsOneBodyPerTickToTheLogServer() {
        val bodies = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            bodies += "${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Authorization")}\n" +
                exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/logs"
            val logger = RemoteLogger(RemoteLoggerConfiguration(Level.DEBUG, url, "tok", maxMessageLength = 3), LogsFormatterService(), now, OkHttpClient())
            logger.log(1L, Category.default, Level.INFO, "hello")
            logger.log(2L, Category.default, Level.WARN, "world")
            // Both entries arrive in a single body, newline-separated and cut to 3 characters. The
            // token is sent as the bare Authorization value, and the path comes from the
            // configured URL.
            assertEquals("/logs tok\n1 INFO [DEFAULT] hel\n2 WARN [DEFAULT] wor", bodies.poll(8, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }
}
