/*
 * Covers the plugin service registry, EmptyAdQualityService and the init and events Retrofit
 * interfaces. The registry is a shared singleton, so the registration test resets it first. The
 * HTTP test starts a local server on a free port and records each request's path, X-Api-Version
 * header and body. It then compares them after the calls.
 */
package com.drabenex.xmediator.core.domain.plugin

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.EmptyAdQualityService
import com.drabenex.xmediator.core.domain.core.EitherKt
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.sun.net.httpserver.HttpServer
import com.weldedor.android.xmediator.core.internal.AnalyticsEvent
import com.weldedor.android.xmediator.core.internal.AnalyticsImpression
import com.weldedor.android.xmediator.core.internal.AnalyticsPurchase
import com.weldedor.android.xmediator.core.internal.EventsApi
import com.weldedor.android.xmediator.core.internal.EventsRequest
import com.weldedor.android.xmediator.core.internal.InitApi
import com.weldedor.android.xmediator.core.internal.InitRequest
import com.weldedor.android.xmediator.core.internal.NetworkCallAdapter
import com.weldedor.android.xmediator.core.internal.NetworkCallInfoImpl
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PluginsAndApisTest {
    private val provider = PluginServiceProvider.INSTANCE

    /**
     * Only these classes' types and instance identity matter for registration.
     */
    class Mmp : MMPService

    class Analytics : AnalyticsService {
        override fun logEvent(event: AnalyticsEvent) {}
        override fun logImpression(impression: AnalyticsImpression) {}
        override fun logPurchase(purchase: AnalyticsPurchase) {}
    }

    @Test
    fun pluginServicesRegisterOncePerClassAndTypeUntilReset() {
        provider.`reset$com_weldedor_android_xmediator_core`()
        val first = Mmp()
        provider.`register$com_weldedor_android_xmediator_core`(first, PluginType.MMP)
        // A second Mmp under MMP is ignored. The Mmp registered under ANALYTICS does not appear in
        // allAnalytics either.
        provider.`register$com_weldedor_android_xmediator_core`(Mmp(), PluginType.MMP)
        provider.`register$com_weldedor_android_xmediator_core`(Mmp(), PluginType.ANALYTICS)
        val analytics = Analytics()
        provider.`register$com_weldedor_android_xmediator_core`(analytics, PluginType.ANALYTICS)
        assertEquals(listOf(first), provider.`allMmp$com_weldedor_android_xmediator_core`())
        assertEquals(listOf(analytics), provider.`allAnalytics$com_weldedor_android_xmediator_core`())
        // After reset the list is empty and a new Mmp registers again, so reset also forgets which
        // classes were already registered.
        provider.`reset$com_weldedor_android_xmediator_core`()
        assertEquals(emptyList<MMPService>(), provider.`allMmp$com_weldedor_android_xmediator_core`())
        val again = Mmp()
        provider.`register$com_weldedor_android_xmediator_core`(again, PluginType.MMP)
        assertEquals(listOf(again), provider.`allMmp$com_weldedor_android_xmediator_core`())
    }

    @Test
    fun adQualityWithoutSupportAndListenerDefaults() = runBlocking {
        val service = EmptyAdQualityService()
        // initialize succeeds with null for both arguments.
        assertEquals(EitherKt.success<Any, Unit>(Unit), service.initialize(null, null))
        val info = AdQualityAdInfo("ad", "unit", AdType.BANNER, AdQualityMediation("m"))
        // Even with a null first argument to start, the monitor hands back the same ad it was
        // given.
        assertEquals("ad", service.monitor(info).apply { start(null, "ad") }.getAdToShow<String>())
        // The text leaves out the ad itself and shows only unit, type and mediation.
        assertEquals("AdQualityAdInfo(adUnitId=unit, adType=BANNER, mediation=AdQualityMediation(name=m))", info.toString())
        var blocked: AdQualityAdInfo? = null
        // Only the one-argument onAdBlocked is overridden. The two-argument call reaching it shows
        // that the interface's default forwards to it.
        object : AdQualityAdMonitorListener { override fun onAdBlocked(adMetadataInfo: AdQualityAdInfo) { blocked = adMetadataInfo } }
            .onAdBlocked(info, AdQualityAdBlockedInfo())
        assertEquals(info, blocked)
        assertEquals("tag", NetworkCallAdapter(NetworkCallInfoImpl("tag")).tag)
    }

    @Test
    fun initAndEventsApisPostJsonToTheServer() = runBlocking {
        val requests = mutableListOf<String>()
        // Port 0 lets the OS choose a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests += "${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("X-Api-Version")} " + exchange.requestBody.readBytes().decodeToString()
            val body = "{}".toByteArray()
            // init gets 200 and every other path gets 503, so the events call sees a failed
            // response.
            exchange.sendResponseHeaders(if (exchange.requestURI.path.endsWith("init")) 200 else 503, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
                .addConverterFactory(GsonConverterFactory.create()).build()
            // The null second and third fields are absent from the body below, because Gson's
            // default converter leaves nulls out.
            assertNotNull(retrofit.create(InitApi::class.java).init(InitRequest("key", null, null)))
            // postEvents returns the 503 response rather than throwing, so its code can be read.
            assertEquals(503, retrofit.create(EventsApi::class.java).postEvents(EventsRequest())?.code())
            // Both requests carry X-Api-Version 3 and land under /xmediator/ relative to the base
            // URL.
            assertEquals(listOf("/xmediator/init 3 {\"appKey\":\"key\"}", "/xmediator/events 3 {}"), requests)
        } finally {
            server.stop(0)
        }
    }
}
