// Stand-in for the ad SDK's init settings (not served here): what the app passes to startWith.
package com.drabenex.xmediator.core.api.entities

data class InitSettings(
    val userProperties: UserProperties?,
    val consentInformation: ConsentInformation?,
    val clientVersion: String?,
    val pluginVersion: String?,
    val test: Boolean,
    val verbose: Boolean,
) {
    fun loggerParameters() = Pair(verbose, test)
}
