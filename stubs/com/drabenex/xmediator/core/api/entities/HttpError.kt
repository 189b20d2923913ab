// Stand-in for the ad SDK's HTTP error entity (not served here).
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    data class Unexpected(val message: String) : HttpError()

    data object SocketTimeout : HttpError()
}
