/*
 * Base for interstitial ad adapters that wraps subclass hooks: load() records that a load was
 * attempted and then calls onLoad(), show() runs onShowed() and turns any exception into a
 * ShowFailed error for the show listener, and destroy() calls onDestroy() only after load(). The
 * caller assigns the listeners through plain mutable properties.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {

    /**
     * Set before onLoad() runs, so destroy() still calls onDestroy() even if onLoad() throws.
     */
    private val loaded = AtomicBoolean(false)
    /**
     * A random tag for each instance, prefixed to log lines so that adapter instances can be told
     * apart.
     */
    private val shortId = UUID.randomUUID().short()

    override var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    override fun getShowListener() = showListener
    override fun setShowListener(listener: AdapterShowListener?) { showListener = listener }

    override fun load() {
        loaded.set(true)
        onLoad()
    }

    abstract fun onLoad()

    private fun logWarning(function: () -> String) {
        XMediatorLogger.warning { function().message() }
    }

    private fun String.message() = "(InterstitialAdapter: $shortId) $this"

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            logWarning { "Show exception: $e" }
            // With no show listener set, the failure is only logged, and the exception is never
            // rethrown to the caller.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorName = "show_exception",
                )
            )
        }
    }

    abstract fun onShowed(activity: Activity)

    // Only adapters that were loaded need to release their resources.
    override fun destroy() {
        if (loaded.get()) {
            onDestroy()
        }
    }

    abstract fun onDestroy()
}
