// Stand-in for the ad SDK's Either (not served here): the result of an operation that may fail.
package com.drabenex.xmediator.core.domain.core

sealed class Either<out E, out S> {
    data class Error<out E, out S>(val error: E) : Either<E, S>()

    data class Success<out E, out S>(val value: S) : Either<E, S>()
}
