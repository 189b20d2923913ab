// Stand-in for the ad SDK's internal banner size (not served here), built from the public Banner.Size.
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

data class BannerSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun from(size: Banner.Size) = BannerSize(size.width, size.height)
    }
}
