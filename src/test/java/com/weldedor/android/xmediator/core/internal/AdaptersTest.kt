/*
 * Tests adapter wrappers and adapter defaults. BannerAdapterWrapper puts its own show listener on
 * the wrapped banner, holds events that come before an outer listener is set and replays them in
 * order. Recorder turns each callback into a string, so a test can compare the exact order of
 * events. The Interstitial subclass checks that a throwing show is reported as a show failure and
 * that destroy reaches onDestroy only after load. The last test checks the default answers of a
 * network that implements only its two initialization methods.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdaptersTest {
    private class Recorder : AdapterShowListener {
        val events = mutableListOf<String>()
        override fun onShowed() { events += "showed" }
        override fun onFailedToShow(failedToShow: AdapterShowError) { events += "failed $failedToShow" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onNetworkImpression() { events += "impression" }
        /**
         * The two impression callbacks record different strings, so a test can tell which one
         * fired.
         */
        override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) { events += "impression info" }
    }

    private class FakeBanner : BannerAdapter {
        override var loadListener: LoadableListener? = null
        override var showListener: AdapterShowListener? = null
        override var view: View? = null
        /**
         * Starts as false; no test here changes it.
         */
        override var networkImpressionAware = false
        var destroyed = false
        override fun load() {}
        override fun destroy() { destroyed = true }
    }

    private class Interstitial(private val fail: Boolean) : InterstitialAdapter() {
        var destroys = 0
        override fun onLoad() {}
        /**
         * Throws only when fail is set, to check that show catches the exception.
         */
        override fun onShowed(activity: Activity) { if (fail) throw IllegalStateException("boom") }
        override fun onDestroy() { destroys++ }
        /**
         * Always ready, so show goes on to onShowed and reaches the throw.
         */
        override fun isReady() = true
    }

    @Test
    fun bannerWrapperReplaysQueuedShowEventsToTheNextListener() {
        val banner = FakeBanner()
        val wrapper: BannerAdapter = BannerAdapterWrapper(banner)
        // The wrapper set its own listener on the banner when it was built, so the !! holds; no
        // outer listener exists yet, so these two events are held.
        banner.showListener!!.onShowed()
        banner.showListener!!.onClicked()
        val first = Recorder()
        // Setting the first listener replays "showed" and "clicked" in order; the later
        // "dismissed" then goes straight through.
        wrapper.showListener = first
        banner.showListener!!.onDismissed()
        assertEquals(listOf("showed", "clicked", "dismissed"), first.events)
        wrapper.showListener = null
        // An impression fired while no listener is set, followed by a second null assignment,
        // leaves the next listener with nothing, so nothing from after the first listener was
        // removed is replayed.
        banner.showListener!!.onNetworkImpression()
        wrapper.showListener = null
        val second = Recorder()
        wrapper.showListener = second
        assertEquals(emptyList<String>(), second.events)
        // destroy reaches the banner and removes the wrapper's listener from it, so the banner's
        // later events go nowhere.
        wrapper.destroy()
        assertEquals(true, banner.destroyed)
        assertEquals(null, banner.showListener)
    }

    @Test
    fun interstitialReportsAThrowingShowAndDestroysOnlyAfterLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val failing = Interstitial(fail = true)
        val recorder = Recorder().also { failing.setShowListener(it) }
        failing.show(activity)
        // A thrown exception is reported once as ShowFailed with errorName show_exception and no
        // adapter code, and never as "showed".
        assertEquals(listOf("failed ShowFailed(adapterCode=null, errorName=show_exception)"), recorder.events)
        // Before load, destroy does not reach onDestroy; after load, one destroy call reaches it
        // once.
        failing.destroy()
        assertEquals(0, failing.destroys)
        failing.load()
        failing.destroy()
        assertEquals(1, failing.destroys)
    }

    @Test
    fun networksDefaultToUnsupportedType() = runBlocking {
        val unsupported = EitherKt.error<AdapterLoadError, Any>(AdapterLoadError.UnsupportedType)
        // The object implements only the two initialization methods, so every create call falls
        // back to the interfaces' defaults.
        val network = object : MediationNetwork, ClientBidderNetwork {
            override suspend fun isInitialized(params: Map<String, Any?>, application: Application) = EitherKt.success<AdapterLoadError, Boolean>(true)
            override suspend fun initialize(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> = EitherKt.success(Unit)
        }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(unsupported, network.createBannerAdapter(BannerSize.from(Banner.Size(320, 50)), emptyMap<String, Any>(), app, WeakReference(null)))
        assertEquals(unsupported, network.createNativeAdapter(emptyMap<String, Any>(), app, WeakReference(null)))
        // The video bidder default accepts a null argument and still answers UnsupportedType.
        assertEquals(unsupported, network.createVideoBidderAdapter(null))
    }
}
