// Stand-in for the ad SDK's banner adapter interfaces (not served here).
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

interface BannerAdapter : Loadable {
    var showListener: AdapterShowListener?
    var view: View?
    var networkImpressionAware: Boolean
}

interface AdSpaceUpdatable {
    fun updateAdSpace(adSpace: String?)
}
