// Stand-in for the ad SDK's remote log buffer (not served here): entries sent to the channel wait
// there until a flush takes them all, oldest first.
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

class LogBuffer(scope: CoroutineScope) {
    val channel = Channel<Entry>(Channel.UNLIMITED)

    fun flush(): List<String> = generateSequence { channel.tryReceive().getOrNull()?.message }.toList()

    class Entry(val message: String)
}
