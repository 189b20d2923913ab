// Stand-in for the ad SDK's ad-quality service configuration (not served here).
package com.drabenex.xmediator.core.domain.adquality.domain.entities

import kotlin.time.Duration

data class AdQualityServiceConfiguration(
    val name: String,
    val key: String,
    val params: Map<String, Any>,
    val impressionBlockingBufferPeriod: Duration,
)
