// Stand-in for the ad SDK's instance error entity (not served here): the cases the code names.
package com.drabenex.xmediator.core.api.entities

sealed class InstanceError {
    data class LoadFailed(val requestError: Int?, val errorName: String?, val reason: String?) : InstanceError()
    data class InvalidConfiguration(val reason: String) : InstanceError()
    data class Skipped(val reason: String) : InstanceError()
    data object InitTimeout : InstanceError()
    data object Timeout : InstanceError()
    data object InitializationFailed : InstanceError()
    data object InvalidClassname : InstanceError()
    data object ReinitializationUnsupported : InstanceError()
    data object UnsupportedType : InstanceError()
    data object Unexpected : InstanceError()
}
