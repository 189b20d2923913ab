// Stand-in for what the ad SDK's fullscreen formats share (not served here): a loaded placement is
// ready until shown; a show reports showed, impression (the network the ad server's answer names) and
// dismissed, then loads the placement again, or a failure, on the main thread.
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class FullscreenAds<L : FullscreenAds.Listener> {
    interface Listener {
        fun onLoaded(adUnit: String, loadResult: LoadResult)
        fun onShowed(adUnit: String)
        fun onFailedToShow(adUnit: String, showError: ShowError)
        fun onImpression(adUnit: String, impressionData: ImpressionData)
        fun onDismissed(adUnit: String)
    }

    private val tag = javaClass.simpleName
    protected val listeners = CopyOnWriteArrayList<L>()
    private val ready = ConcurrentHashMap.newKeySet<String>()

    /** What a shown ad reports, set when the core prepares the ad units: before that no network and no revenue. */
    @Volatile internal var impressionData = ImpressionData(null, null, 0.0)

    fun addListener(listener: L) {
        listeners += listener
    }

    fun load(placementId: String) {
        Log.i(tag, "load $placementId")
        post {
            ready += placementId
            listeners.forEach { it.onLoaded(placementId, LoadResult()) }
        }
    }

    fun isReady(placementId: String) = placementId in ready

    fun show(placementId: String, activity: Activity, adSpace: String) {
        Log.i(tag, "show $placementId $adSpace")
        post {
            if (!ready.remove(placementId)) {
                listeners.forEach { it.onFailedToShow(placementId, ShowError("Ad not ready")) }
                return@post
            }
            listeners.forEach { it.onShowed(placementId) }
            listeners.forEach { it.onImpression(placementId, impressionData) }
            onWatched(placementId)
            listeners.forEach { it.onDismissed(placementId) }
            load(placementId)
        }
    }

    protected open fun onWatched(placementId: String) {}

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
