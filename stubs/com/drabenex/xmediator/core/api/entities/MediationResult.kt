// Stand-in for the ad SDK's mediation result (not served here): one result per network.
package com.drabenex.xmediator.core.api.entities

data class MediationResult(val networks: List<NetworkInitResult>)
