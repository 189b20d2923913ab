// Stand-in for the ad SDK's public Banner (not served here): only its Size.
package com.drabenex.xmediator.core.api

class Banner {
    data class Size(val width: Int, val height: Int)
}
