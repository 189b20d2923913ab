// Stand-in for the ad SDK's ad type (not served here).
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType { BANNER, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN }
