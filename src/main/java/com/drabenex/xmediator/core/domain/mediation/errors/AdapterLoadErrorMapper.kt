/*
 * Converts adapter load errors into the InstanceError values of the public API, with one branch
 * for each subclass.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

internal object AdapterLoadErrorMapper {

    fun toInstanceError(e: AdapterLoadError): InstanceError {
        // The when is used as the return value over a sealed class, so it must be exhaustive, and
        // a new AdapterLoadError subclass will not compile until it gets a branch here; Blocked
        // and Skipped both become InstanceError.Skipped and keep only their reason.
        return when (e) {
            is AdapterLoadError.RequestFailed -> {
                // The adapter's own code is carried over as requestError.
                InstanceError.LoadFailed(
                    requestError = e.adapterCode,
                    errorName = e.errorName,
                    reason = e.reason,
                )
            }
            AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
            AdapterLoadError.Timeout -> InstanceError.Timeout
            AdapterLoadError.Initialization -> InstanceError.InitializationFailed
            AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
            AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
            AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
            AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
            is AdapterLoadError.Skipped -> InstanceError.Skipped(reason = e.reason)
            is AdapterLoadError.Blocked -> InstanceError.Skipped(reason = e.reason)
            AdapterLoadError.Unexpected -> InstanceError.Unexpected
        }
    }

}
