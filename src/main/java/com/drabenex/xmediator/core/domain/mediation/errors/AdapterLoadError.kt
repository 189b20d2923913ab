/*
 * Closed set of load failure reasons an adapter can report, each with a numeric code and a name
 * that toString() returns; AdapterLoadErrorMapper translates them into InstanceError values.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError(
    val code: Int,
    val message: String
) {
    override fun toString(): String {
        return message
    }

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError(
        code = 1,
        message = "RequestFailed"
    ) {
        /**
         * Appends the optional fields, so an instance built with all defaults prints
         * "RequestFailed {adapterCode: null, errorName: null, reason: null}".
         */
        override fun toString(): String {
            return "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
        }
    }

    object InitTimeout : AdapterLoadError(
        code = 2,
        message = "InitTimeout"
    )

    /**
     * Shares code 2 with InitTimeout, so tell the two apart by type, not by code.
     */
    object Timeout : AdapterLoadError(
        code = 2,
        message = "Timeout"
    )

    object Initialization : AdapterLoadError(
        code = 3,
        message = "Initialization"
    )

    object InvalidConfiguration : AdapterLoadError(
        code = 4,
        message = "InvalidConfiguration"
    )

    object InvalidClassname : AdapterLoadError(
        code = 5,
        message = "InvalidClassname"
    )

    object ReInitialization : AdapterLoadError(
        code = 6,
        message = "ReInitialization"
    )

    object UnsupportedType : AdapterLoadError(
        code = 7,
        message = "UnsupportedType"
    )

    /**
     * The reason is kept as a field but is not added to toString(), which prints only "Skipped".
     */
    class Skipped(
        val reason: String
    ) : AdapterLoadError(
        code = 8,
        message = "Skipped"
    )

    object Unexpected : AdapterLoadError(
        code = 9,
        message = "Unexpected"
    )

    class Blocked(
        val reason: String
    ) : AdapterLoadError(
        code = 10,
        message = "Blocked"
    )

}
