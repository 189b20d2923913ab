// Stand-in for the ad SDK's show error (not served here).
package com.drabenex.xmediator.core.api.entities

data class ShowError(val message: String)
