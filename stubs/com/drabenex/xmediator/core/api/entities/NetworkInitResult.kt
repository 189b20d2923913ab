// Stand-in for the ad SDK's network init result (not served here).
package com.drabenex.xmediator.core.api.entities

sealed class NetworkInitResult {
    data class Success(val name: String) : NetworkInitResult()

    data class Failure(val name: String, val error: Exception) : NetworkInitResult()
}
