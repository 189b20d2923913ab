/*
 * Runs suspending requests and turns their outcome into an Either, logging failures under the
 * API-REQUEST or DTO-PARSE categories exposed below. sanitizeJsonValue reduces arbitrary values to
 * strings, booleans, numbers or string sets. It renders maps and lists through the private string
 * builders, which call back into it for each list element and map value. The rest are small
 * conveniences: casts with a null or default fallback, timing a block, enum lookup by a mapped
 * property, two safeCall wrappers that log and swallow any Throwable, and shortcuts into
 * NetworkMediationResult and MediationNetwork.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt.error
import com.drabenex.xmediator.core.domain.core.EitherKt.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.DefaultTimeProvider
import com.weldedor.android.xmediator.core.internal.MediationKey
import com.weldedor.android.xmediator.core.internal.NetworkEntry.MediationNetwork
import com.weldedor.android.xmediator.core.internal.NetworkMediationResult
import com.weldedor.android.xmediator.core.internal.sanitize
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each category is created once when the file loads and shared by every call through the
 * Category.Companion accessors below.
 */
private val apiRequestTag = Category("API-REQUEST")

private val dtoParseTag = Category("DTO-PARSE")

val Category.Companion.apiRequest: Category
    get() = apiRequestTag

val Category.Companion.dtoParse: Category
    get() = dtoParseTag

// NullPointerExceptions thrown by the block are reported as DTO parsing errors.
suspend fun <T> handleRequest(
    requestName: String = "unknown",
    block: suspend () -> T
): Either<HttpError, T> =
    try {
        // The block's value is wrapped as success, and any throw falls to the catches below; these
        // are tried in order, so the narrower types must stay ahead of Throwable.
        success(block())
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of becoming an HttpError.
        throw e
    } catch (e: NullPointerException) {
        // The error log carries at most five frames, and the full trace goes to the debug log on
        // the next line.
        XMediatorLogger.error(Category.dtoParse) { buildParseErrorWithOrigin(requestName, e) }
        XMediatorLogger.debug(Category.dtoParse) { buildParseErrorWithStacktrace(requestName, e) }
        error(HttpError.Unexpected(e.message.orEmpty()))
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.apiRequest) { requestFailedMessage(requestName, e) }
        // A SocketTimeoutException maps to HttpError.SocketTimeout; everything else, errors
        // included, becomes Unexpected with the message, or an empty string when the message is
        // null.
        error(
            when (e) {
                is SocketTimeoutException -> HttpError.SocketTimeout
                else -> HttpError.Unexpected(e.message.orEmpty())
            }
        )
    }

private fun buildParseErrorWithOrigin(
    requestName: String,
    e: NullPointerException
): String {
    val stackTrace = e.stackTrace
    // Keeps only frames whose class starts with one of the two package prefixes, so the origin
    // names this code's own frames first.
    val appFrames = stackTrace.filter {
        it.className.startsWith("com.drabenex.") || it.className.startsWith("com.weldedor.")
    }
    // With no com.drabenex. or com.weldedor. frame, the first five frames of the whole trace are
    // used, joined by "|".
    val origin = appFrames.ifEmpty { stackTrace.toList() }
        .take(5)
        .joinToString("|")

    return "Parsing error on request '$requestName': ${e::class.java.simpleName} - ${e.message}. Origin: $origin"
}

private fun buildParseErrorWithStacktrace(
    requestName: String,
    e: NullPointerException
): String {
    val stackTrace = e.stackTrace.joinToString("|")
    return "Parsing error on request '$requestName': ${e.message}. Stacktrace $stackTrace"
}

private fun requestFailedMessage(requestName: String, e: Throwable): String {
    return "Request '$requestName' failed: ${e::class.java.simpleName} - ${e.message}\n${e.stackTraceToString()}"
}

/**
 * Renders like "[a, 1]", and each element goes through sanitizeJsonValue, so nested lists and maps
 * become nested strings.
 */
private fun listToString(list: List<*>): String =
    list.joinToString(prefix = "[", postfix = "]", separator = ", ") { it.toSanitizedString() }

private fun mapToString(map: Map<*, *>): String {
    val entries = map.entries.joinToString(", ") { entryToString(it) }
    return "{$entries}"
}

private fun entryToString(entry: Map.Entry<*, *>): CharSequence {
    val key = entry.key
    val value = entry.value
    // A null key prints as "null" while the value is sanitized, so a map of 1 to listOf(2) renders
    // as "{1=[2]}".
    return "${key?.toString() ?: "null"}=${value.toSanitizedString()}"
}

private fun Any?.toSanitizedString(): CharSequence =
    this.sanitizeJsonValue().toString()

/**
 * Returns null when the receiver is not a T; reified T lets the cast check the actual type at
 * runtime.
 */
inline fun <reified T> Any.asTypeOrNull(): T? {
    return this as? T
}

inline fun <reified T> Any.asTypeOrDefault(default: T): T {
    return this as? T ?: default
}

/**
 * Strings, booleans, Ints, Longs and finite numbers pass through, and sets silently keep only
 * their String members. Every other value is logged at debug and returned as a string.
 */
fun Any?.sanitizeJsonValue(): Any? {
    fun logSanitizeDebug(message: String) {
        XMediatorLogger.debug(Category.sanitize) { "(HelperMethods) sanitizeJsonValue: $message" }
    }
    // abs(x) <= MAX_VALUE is false for infinities and NaN, so Double.NaN becomes "NaN", while
    // Float 1.5f becomes Double 1.5.
    return when (this) {
        is String -> this
        is Boolean -> this
        is Int -> this
        is Long -> this
        is Double -> if (abs(this) <= Double.MAX_VALUE) this
        else this.toString().also(::logSanitizeDebug)

        is Float -> if (abs(this) <= Float.MAX_VALUE) this.toDouble()
        else this.toString().also(::logSanitizeDebug)

        is Set<*> -> this.filterIsInstance<String>().toSet()
        is Map<*, *> -> mapToString(this).also(::logSanitizeDebug)
        is List<*> -> listToString(this).also(::logSanitizeDebug)
        else -> this.toString().also(::logSanitizeDebug)
    }
}

/**
 * Keeps the text after the last hyphen, e.g. "123e4567-e89b-12d3-a456-426614174000" gives
 * "426614174000".
 */
fun UUID.short(): String = toString().split("-").last()

fun <T> DefaultTimeProvider.measureTimeAndReturn(block: () -> T): Pair<Duration, T> {
    // Both readings come from the same provider, so a start of 1000 and an end of 1250 yields 250
    // ms paired with the block's result; a throw from the block propagates with no duration.
    val startInMillis = nowInMilliseconds()
    val result = block()
    val endInMillis = nowInMilliseconds()
    return (endInMillis - startInMillis).toDuration(DurationUnit.MILLISECONDS) to result
}

/**
 * Applies the mapping to every constant in declaration order and returns the first whose mapped
 * value equals the argument, or null when none does.
 */
@Suppress("WRONG_MODIFIER_TARGET")
inline infix fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? =
    enumValues<T>().find { this(it) == value }

/**
 * On any Throwable the receiver itself is returned, so x.safeCall { transform(x) } falls back to
 * the unchanged x.
 */
fun <T> T.safeCall(block: () -> T): T {
    return try {
        block()
    } catch (e: Throwable) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        this
    }
}

/**
 * Returns the block's value, or Unit when it throws; exceptionHandler runs before the warning and
 * debug logs.
 */
fun <T> safeCall(
    tag: Category = Category.default,
    exceptionHandler: (Throwable) -> Unit = {},
    block: () -> T
): Any? {
    return try {
        block()
    } catch (e: Throwable) {
        exceptionHandler(e)
        XMediatorLogger.warning(tag) { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        XMediatorLogger.debug(tag) { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        Unit
    }
}

/**
 * Reads through mediationNetwork, while networkName and subNetworkName below take the first
 * MediationNetwork in networks, so the two sources can differ.
 */
val NetworkMediationResult.mediationKey: MediationKey?
    get() = mediationNetwork?.instanceInfo?.mediationKey

val NetworkMediationResult.adNetwork: String?
    get() = mediationNetwork?.adNetworkName

val NetworkMediationResult.networkName: String?
    get() = networks.filterIsInstance<MediationNetwork>().firstOrNull()?.instanceInfo?.networkName

val NetworkMediationResult.subNetworkName: String?
    get() = networks.filterIsInstance<MediationNetwork>().firstOrNull()?.subNetworkName

/**
 * Empty when mediationNetwork is null.
 */
val NetworkMediationResult.successLogInfo: String
    get() = mediationNetwork?.let { mnw ->
        "mediation: ${mnw.mediation.name} - ad network: ${mnw.adNetworkName} - iid: ${mnw.instanceInfo.instanceId}"
    }.orEmpty()

val MediationNetwork.mediationKey: MediationKey
    get() = instanceInfo.mediationKey

val MediationNetwork.networkName: String
    get() = instanceInfo.networkName
