// Stand-in for the ad SDK's banner show-event plumbing (not served here): the bridge hands each
// event to the wrapper's listener, or queues it while none is set; the replayer delivers a queued one.
package com.weldedor.android.xmediator.core.internal

import android.util.Log
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

class PendingShowEvent(val name: String, val deliver: (AdapterShowListener) -> Unit)

class ShowListenerBridge(private val wrapper: BannerAdapterWrapper) : AdapterShowListener {
    private fun emit(name: String, deliver: (AdapterShowListener) -> Unit) {
        Log.d("ShowListenerBridge", name)
        val listener = wrapper.showListener
        if (listener != null) deliver(listener) else wrapper.pendingEvents.add(PendingShowEvent(name, deliver))
    }

    override fun onShowed() = emit("showed") { it.onShowed() }
    override fun onFailedToShow(failedToShow: AdapterShowError) = emit("failedToShow $failedToShow") { it.onFailedToShow(failedToShow) }
    override fun onClicked() = emit("clicked") { it.onClicked() }
    override fun onDismissed() = emit("dismissed") { it.onDismissed() }
    override fun onNetworkImpression() = emit("networkImpression") { it.onNetworkImpression() }
    override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) =
        emit("networkImpression") { it.onNetworkImpression(impressionInfo) }
}

object ShowEventReplayer {
    @JvmStatic
    fun replay(listener: AdapterShowListener, event: PendingShowEvent) {
        Log.d("ShowEventReplayer", event.name)
        event.deliver(listener)
    }
}

interface AdapterCleaner {
    fun clean(adapter: BannerAdapter)
}

object DefaultAdapterCleaner : AdapterCleaner {
    override fun clean(adapter: BannerAdapter) {
        Log.d("DefaultAdapterCleaner", "clean $adapter")
    }
}
