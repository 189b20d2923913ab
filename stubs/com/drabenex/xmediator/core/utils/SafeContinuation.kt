// Stand-in for the ad SDK's callback-side continuation (not served here).
package com.drabenex.xmediator.core.utils

interface SafeContinuation<T> {
    fun resume(value: T)

    fun resumeWithException(exception: Throwable)
}
