/*
 * Tracks the last category and message pair to spot immediate repeats. isDuplicate only compares
 * and remembers, without counting; getStatus also counts repeats and, when a different message
 * ends a run, reports the run's count along with the repeated message. Both methods share
 * lastMessage, so mixing them changes what the other sees; reset() forgets both the message and
 * the count.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category

class LogMessageDeduplicator {

    private var lastMessage: MessageData? = null
    private var duplicateCount = 0

    data class MessageData(
        val category: Category,
        val message: String,
    )

    fun isDuplicate(category: Category, message: String): Boolean {
        val newMessage = MessageData(category, message)
        if (newMessage == lastMessage) {
            return true
        }
        lastMessage = newMessage
        return false
    }

    fun getStatus(category: Category, message: String): LogMessageStatus {
        val newMessage = MessageData(category, message)
        return when {
            newMessage == lastMessage -> {
                duplicateCount++
                LogMessageStatus.Duplicate
            }
            // For the sequence A, A, A, B this yields Unique, Duplicate, Duplicate, then
            // AfterDuplicates(2, A).
            duplicateCount > 0 && lastMessage != null -> {
                val count = duplicateCount
                val previousMessage = lastMessage!!
                duplicateCount = 0
                lastMessage = newMessage
                LogMessageStatus.AfterDuplicates(count, previousMessage)
            }
            else -> {
                duplicateCount = 0
                lastMessage = newMessage
                LogMessageStatus.Unique
            }
        }
    }

    fun reset() {
        lastMessage = null
        duplicateCount = 0
    }
}
