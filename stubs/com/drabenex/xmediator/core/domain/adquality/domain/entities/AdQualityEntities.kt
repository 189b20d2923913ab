// Stand-in for the ad SDK's ad quality entities (not served here).
package com.drabenex.xmediator.core.domain.adquality.domain.entities

data class AdQualityMediation(val name: String)

class AdQualityAdBlockedInfo
