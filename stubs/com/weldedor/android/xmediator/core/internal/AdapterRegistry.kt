// Stand-in for the ad SDK's adapter registry (not served here): the clocks the code reads.
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock

interface AdapterRegistry {
    fun currentTime(): Long

    fun now(): Long
}

class DefaultAdapterRegistry : AdapterRegistry {
    override fun currentTime() = System.currentTimeMillis()

    override fun now() = SystemClock.uptimeMillis()
}

class DefaultTimeProvider {
    fun nowInMilliseconds() = System.currentTimeMillis()
}

class AdTypeSettings
