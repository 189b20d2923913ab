// Stand-in for the ad SDK's callback continuation (not served here): resumes the coroutine once;
// later calls are ignored.
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.SafeContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class ContinuationCallback<T>(private val continuation: CancellableContinuation<T>) : SafeContinuation<T> {
    override fun resume(value: T) {
        if (continuation.isActive) continuation.resume(value)
    }

    override fun resumeWithException(exception: Throwable) {
        if (continuation.isActive) continuation.resumeWithException(exception)
    }
}
