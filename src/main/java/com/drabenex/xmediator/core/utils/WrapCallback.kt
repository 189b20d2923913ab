/*
 * Bridges callback-based APIs into suspend functions: the block receives a SafeContinuation built
 * on the cancellable continuation and must resume it for the call to finish.
 */
package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.ContinuationCallback
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T {
    // Switches to the given context before suspending, so the block runs there.
    return withContext(context) { wrapCallback(block) }
}

suspend fun <T> wrapCallback(block: (SafeContinuation<T>) -> Unit): T {
    return suspendCancellableCoroutine { cont ->
        try {
            block(ContinuationCallback(cont))
        } catch (e: Throwable) {
            // A synchronous throw from the block resumes the caller with that exception, but only
            // while the continuation is still active; safeCall absorbs a failing resume.
            if (cont.isActive) {
                safeCall {
                    cont.resumeWithException(e)
                }
            }
        }
    }
}
