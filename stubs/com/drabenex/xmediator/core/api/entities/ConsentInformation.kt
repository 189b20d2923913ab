// Stand-in for the ad SDK's consent information (not served here).
package com.drabenex.xmediator.core.api.entities

data class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val isCMPAutomationEnabled: Boolean = false,
    val cmpDebugSettings: Any? = null,
)
