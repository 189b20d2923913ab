// Stand-in for the ad SDK's mediation result of one waterfall (not served here).
package com.weldedor.android.xmediator.core.internal

data class MediationKey(val name: String)

data class NetworkInstanceInfo(val instanceId: String, val networkName: String, val mediationKey: MediationKey)

sealed interface NetworkEntry {
    data class MediationNetwork(
        val instanceInfo: NetworkInstanceInfo,
        val mediation: MediationKey,
        val adNetworkName: String,
        val subNetworkName: String?,
    ) : NetworkEntry
}

data class NetworkMediationResult(val mediationNetwork: NetworkEntry.MediationNetwork?, val networks: List<NetworkEntry>)
