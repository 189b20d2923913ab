package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Only add evicts; offer, addAll and other Queue calls go straight to the delegate without the
 * capacity bound.
 */
class LruList<T>(
    private val capacity: Int,
    private val delegate: Queue<T> = ConcurrentLinkedQueue(),
) : Queue<T> by delegate {

    override fun add(element: T): Boolean {
        // Drop the oldest entry once the capacity is reached
        if (size == capacity) {
            poll()
        }
        return delegate.add(element)
    }

}
