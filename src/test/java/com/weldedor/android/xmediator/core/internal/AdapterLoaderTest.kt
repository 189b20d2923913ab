/*
 * Tests AdapterLoader, which builds the parameter map handed to adapters, initializes its network
 * at most once and creates ad adapters through it. Every test gets its loader from loader(), which
 * fixes the dispatcher, settings, registry, a consent snapshot supplier and a user id of "u1".
 * Each test drives that loader with Net, a fake network that counts initialize calls and records
 * what createAppOpenAdapter receives. Toggles live in a shared global set, so tearDown empties it
 * after each test to keep one test's flags out of the next.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdapterLoaderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val none = WeakReference<Activity>(null)

    /** A network whose initialization takes a while and answers [initResult]; it records what it is given. */
    private class Net(val initResult: Either<AdapterLoadError, Unit>) : MediationNetwork {
        // Counts initialize calls; the sharing and caching tests expect exactly one however many
        // callers ask.
        val inits = AtomicInteger()
        var appOpenParams: Map<String, *>? = null

        // Always answers false, so the loader can never skip initialization because the network
        // reports itself ready; any saved call must come from the loader's own sharing or caching.
        override suspend fun isInitialized(params: Map<String, Any?>, application: Application) = EitherKt.success<AdapterLoadError, Boolean>(false)

        override suspend fun initialize(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> {
            inits.incrementAndGet()
            // Holds each initialization open for 100 ms, so callers started together arrive while
            // the first one is still running.
            delay(100)
            return initResult
        }

        override suspend fun createAppOpenAdapter(values: Map<String, *>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, AppOpenAdapter> {
            appOpenParams = values
            return EitherKt.success(object : AppOpenAdapter {})
        }
    }

    /**
     * The lambda builds a ConsentSnapshot from consent and area; with the defaults no consent
     * value is set and no economic area is known.
     */
    private fun loader(network: InitializableNetwork, consent: ConsentConfiguration = ConsentConfiguration(), area: EconomicArea? = null) =
        AdapterLoader(
            network, CoroutineProvider(lazyOf(Dispatchers.Default)), Settings(), { ConsentSnapshot(consent, area) },
            DefaultAdapterRegistry(), CoroutineContextProvider(AtomicReference(UserProperties().apply { userId = "u1" })),
        )

    @After
    fun tearDown() = XMediatorToggles.all.clear()

    @Test
    fun parametersCarryOnlyKnownConsentAndTheUserId() = runBlocking {
        val consent = ConsentConfiguration(hasUserConsent = true, isChildDirected = false)
        // The request map sets the has-user-consent key to false, but the loader's consent says
        // true and the expected map holds true, so configured consent overrides the request's own
        // value.
        val params = loader(Net(EitherKt.success(Unit)), consent, EconomicArea("gdpr"))
            .buildAdapterParameters(AdapterRequest("c", "n", mapOf("k" to 1, "com_drabenex_xmediator_has_user_consent" to false)))
        // Only consent fields that were given appear, including a child-directed value of false;
        // the economic area and the user id "u1" are added next to the untouched "k".
        assertEquals(
            mapOf(
                "k" to 1, "com_drabenex_xmediator_has_user_consent" to true, "com_weldedor_xmediator_is_child_directed" to false,
                "com_drabenex_xmediator_economic_area" to "gdpr", "adapter_user_id" to "u1",
            ),
            params,
        )
    }

    @Test
    fun concurrentCallersShareOneInitialization() = runBlocking {
        val net = Net(EitherKt.success(Unit))
        val loader = loader(net)
        // All three calls start before the first one's 100 ms delay ends, so they overlap; each
        // still gets success while inits stays at 1.
        val results = List(3) { async { loader.initializeNetwork(AdapterRequest("c", "n", emptyMap()), app, none) } }.awaitAll()
        assertEquals(List(3) { EitherKt.success<AdapterLoadError, Unit>(Unit) }, results)
        assertEquals(1, net.inits.get())
    }

    @Test
    fun aFailedInitializationIsCached() = runBlocking {
        val net = Net(EitherKt.error(AdapterLoadError.Initialization))
        val loader = loader(net)
        // The second call returns the same Initialization error without calling initialize again,
        // so a failure is remembered like a success.
        repeat(2) {
            assertEquals(EitherKt.error<AdapterLoadError, Unit>(AdapterLoadError.Initialization), loader.initializeNetwork(AdapterRequest("c", "n", emptyMap()), app, none))
        }
        assertEquals(1, net.inits.get())
    }

    @Test
    fun loadsThroughAMediationNetworkOnly() = runBlocking {
        // An enabled toggle reaches the adapter parameters as its name mapped to true, next to the
        // request values and the set doNotSell consent.
        XMediatorToggles.all += "adapter_flag"
        val net = Net(EitherKt.success(Unit))
        assert(loader(net, ConsentConfiguration(doNotSell = true)).loadAppOpenAdapter(mapOf("p" to 2), app, none) is Either.Success)
        assertEquals(mapOf("p" to 2, "com_drabenex_xmediator_do_not_sell" to true, "adapter_flag" to true), net.appOpenParams)
        // Net overrides only createAppOpenAdapter, so interstitial loading ends in
        // UnsupportedType.
        assertEquals(EitherKt.error<AdapterLoadError, Any>(AdapterLoadError.UnsupportedType), loader(net).loadInterstitialAdapter(emptyMap(), app, none))
        // Delegation gives an object that is an InitializableNetwork but not a MediationNetwork,
        // so the loader answers UnsupportedType even though net sits behind it.
        val plain = object : InitializableNetwork by net {}
        assertEquals(EitherKt.error<AdapterLoadError, Any>(AdapterLoadError.UnsupportedType), loader(plain).loadRewardedAdapter(emptyMap(), app, none))
    }
}
