/*
 * Outcome of LogMessageDeduplicator.getStatus; AfterDuplicates carries how many repeats were
 * counted and which message repeated.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

sealed class LogMessageStatus {
    object Unique : LogMessageStatus()
    object Duplicate : LogMessageStatus()
    data class AfterDuplicates(
        val duplicateCount: Int,
        val previousMessage: LogMessageDeduplicator.MessageData,
    ) : LogMessageStatus()
}
