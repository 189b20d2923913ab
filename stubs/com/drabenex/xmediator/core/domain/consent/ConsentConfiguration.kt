// Stand-in for the ad SDK's consent configuration (not served here).
package com.drabenex.xmediator.core.domain.consent

data class ConsentConfiguration(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val economicArea: EconomicArea? = null,
    val isChildDirected: Boolean? = null,
)

data class EconomicArea(val value: String)
