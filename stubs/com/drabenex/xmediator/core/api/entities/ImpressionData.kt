// Stand-in for the ad SDK's impression data (not served here): who served a shown ad and its revenue.
package com.drabenex.xmediator.core.api.entities

data class ImpressionData(val networkName: String?, val mediation: String?, val revenue: Double)
