/*
 * Checks request wrapping, JSON value sanitizing, short UUID text and the callback-to-coroutine
 * bridge. handleRequest turns a block's value into success and turns its exceptions into HttpError
 * values, but it lets cancellation through.
 */
package com.drabenex.xmediator.core.utils

import android.app.Application
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.EitherKt
import java.net.SocketTimeoutException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelperMethodsTest {
    @Test
    fun handleRequestWrapsValuesParseErrorsAndTimeouts() = runBlocking {
        assertEquals(EitherKt.success<HttpError, Int>(5), handleRequest("r") { 5 })
        assertEquals(EitherKt.error<HttpError, Int>(HttpError.Unexpected("field")), handleRequest<Int>("r") { throw NullPointerException("field") })
        assertEquals(EitherKt.error<HttpError, Int>(HttpError.SocketTimeout), handleRequest<Int>("r") { throw SocketTimeoutException() })
        var resumedAfterCancel = false
        val request = launch { handleRequest("r") { delay(10_000) }; resumedAfterCancel = true }
        // yield lets the launched coroutine start and reach delay before it is cancelled.
        yield()
        request.cancelAndJoin()
        // resumedAfterCancel staying false shows that cancellation ends the coroutine rather than
        // being turned into an error result.
        assertFalse(resumedAfterCancel)
    }

    @Test
    fun sanitizeJsonValueKeepsFiniteNumbersAndFlattensCollections() {
        // NaN becomes the text "NaN" and Float 1.5 becomes Double 1.5. The set keeps only its
        // string element. The map becomes its own text, with infinity spelled out.
        assertEquals("NaN", Double.NaN.sanitizeJsonValue())
        assertEquals(1.5, 1.5f.sanitizeJsonValue())
        assertEquals(setOf("a"), setOf("a", 1).sanitizeJsonValue())
        assertEquals("{a=1, b=[x, Infinity]}", mapOf("a" to 1, "b" to listOf("x", Double.POSITIVE_INFINITY)).sanitizeJsonValue())
    }

    @Test
    fun shortIdAndWrapCallback() = runBlocking {
        // short keeps the last hyphen-separated group.
        assertEquals("426614174000", UUID.fromString("123e4567-e89b-12d3-a456-426614174000").short())
        // Only the first resume counts: 8 is ignored and causes no failure.
        assertEquals(7, wrapCallback<Int> { it.resume(7); it.resume(8) })
        val thrown = runCatching { wrapCallback<Int> { throw IllegalStateException("x") } }.exceptionOrNull()
        assertEquals("x", thrown?.message)
        // With a dispatcher argument, the block runs on a different thread from the runBlocking
        // caller.
        assertNotEquals(Thread.currentThread(), wrapCallback<Thread>(Dispatchers.Default) { it.resume(Thread.currentThread()) })
    }
}
