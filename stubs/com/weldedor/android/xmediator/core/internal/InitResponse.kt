// Stand-in for the ad SDK's init response (not served here): the ad server's answer, empty parts by default;
// networks maps each of the app's networks to the revenue of one impression.
package com.weldedor.android.xmediator.core.internal

data class InitResponse(
    val initData: String? = null,
    val isTestDevice: Boolean = false,
    val loggingSettings: Any? = null,
    val adapterConfigs: List<String> = emptyList(),
    val thirdPartyLogWriters: List<String> = emptyList(),
    val appLifecycleSettings: Any? = null,
    val adQuality: AdQuality? = null,
    val impressionBlockingBufferPeriodMillis: Long = 0,
    val services: List<String> = emptyList(),
    val networks: Map<String, Double> = emptyMap(),
    val crossPromotion: Any? = null,
) {
    data class AdQuality(val name: String, val key: String, val params: Map<String, Any>)
}
