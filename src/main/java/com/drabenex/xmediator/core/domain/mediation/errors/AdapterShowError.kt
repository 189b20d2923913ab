/*
 * Failure reasons an adapter can report when showing an ad; InterstitialAdapter sends ShowFailed
 * with errorName "show_exception" when onShowed() throws.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError(
    val code: Int,
    val message: String
) {
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(
        code = 1,
        message = "ShowFailed"
    )

    data class Blocked(
        val reason: String
    ) : AdapterShowError(
        code = 2,
        message = "Blocked"
    )
}
