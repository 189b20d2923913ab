// Stand-in for the ad SDK's Either extension that wraps a value as an Error (not served here).
@file:JvmName("EitherErrorKt")

package com.drabenex.xmediator.core.domain.core

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)
