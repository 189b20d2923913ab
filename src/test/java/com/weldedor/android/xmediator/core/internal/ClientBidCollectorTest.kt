/*
 * Tests ClientBidCollector, which for each client-bidding instance looks up a loader by class
 * name, initializes its network within the request bid timeout and asks the context for one bid
 * per slot under the context's key. context() supplies a fake BiddingContext. Its lookup turns
 * "bidderN" into a loader around a Bidder that needs N ms to initialize and turns any other class
 * name into InvalidClassname. Its bid echoes the slot back, or Skipped for the listed ids. Results
 * come in instance order, then slot order. BidTimeouts.request is global state, so tearDown puts
 * it back.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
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
class ClientBidCollectorTest {
    /**
     * Initialization just waits initDelay ms and succeeds, so the delay alone decides whether the
     * timeout is hit.
     */
    private class Bidder(private val initDelay: Long) : ClientBidderNetwork {
        override suspend fun isInitialized(params: Map<String, Any?>, application: Application) = EitherKt.success<AdapterLoadError, Boolean>(false)

        override suspend fun initialize(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> {
            delay(initDelay)
            return EitherKt.success(Unit)
        }
    }

    /**
     * Slots are named after their instance; aOther and d1 sit under the "other" key, which the
     * context never asks for.
     */
    private val a1 = BidSlot(); private val a2 = BidSlot(); private val aOther = BidSlot()
    private val b1 = BidSlot(); private val c1 = BidSlot(); private val d1 = BidSlot()

    /**
     * Each instance is named "net-" plus its id and maps bidding keys to their slots.
     */
    private fun instance(id: String, className: String, vararg slots: Pair<String, List<BidSlot>>) =
        AdapterInfo(id, "net-$id", className, InstanceType.CLIENT_BIDDING, emptyMap(), mapOf(*slots))

    private fun context(skipped: Set<String> = emptySet()) = object : BiddingContext {
        override val key = "k"
        override val instanceLookup = InstanceLookup { className ->
            val delay = className.removePrefix("bidder").toLongOrNull()
            if (delay == null) EitherKt.error(AdapterLoadError.InvalidClassname)
            else EitherKt.success(
                AdapterLoader(
                    Bidder(delay), CoroutineProvider(lazyOf(Dispatchers.Default)), Settings(),
                    { ConsentSnapshot(ConsentConfiguration(), null) },
                    DefaultAdapterRegistry(), CoroutineContextProvider(),
                )
            )
        }
        override val application: Application = RuntimeEnvironment.getApplication()
        override val activityProvider = ActivityProvider { null }
        override val adapterRegistry: AdapterRegistry = DefaultAdapterRegistry()

        override suspend fun bid(network: ClientBidderNetwork, slot: BidSlot, instance: AdapterInfo, requestTime: Long) =
            InstanceResult(
                InstanceInfo(instance.id, instance.name, slot),
                if (instance.id in skipped) EitherKt.error(InstanceError.Skipped("s")) else EitherKt.success(slot),
                1.milliseconds,
            )
    }

    @After
    fun tearDown() {
        XMediatorToggles.all.clear()
        // Puts the timeout back to 3000 ms so later tests do not inherit the 300 ms budget.
        BidTimeouts.request = BidTimeout(3000)
    }

    @Test
    fun collectsOneResultPerSlotWithTimeoutAndInvalidClassname() = runBlocking {
        // With 300 ms, bidder0 finishes at once but bidder2000 needs 2000 ms and times out.
        BidTimeouts.request = BidTimeout(300)
        val results = ClientBidCollector(
            context(),
            listOf(
                instance("a", "bidder0", "k" to listOf(a1, a2), "other" to listOf(aOther)),
                instance("b", "missing", "k" to listOf(b1)),
                instance("c", "bidder2000", "k" to listOf(c1)),
                instance("d", "bidder0", "other" to listOf(d1)),
            ),
        ).collect(this)
        // a gives a1 and a2 but not aOther; b and c still give one result each despite their
        // failures; d gives none because it has nothing under "k".
        assertEquals(listOf(a1, a2, b1, c1), results.map { it.instanceInfo.bidSlot })
        assertEquals(listOf(EitherKt.success<InstanceError, Any?>(a1), EitherKt.success(a2)), results.take(2).map { it.result })
        // An invalid class name fails before any waiting and carries 0 ms, while the timeout
        // carries the full 300 ms budget.
        assertEquals(InstanceResult(InstanceInfo("b", "net-b", b1), EitherKt.error(InstanceError.InvalidClassname), 0.milliseconds), results[2])
        assertEquals(InstanceResult(InstanceInfo("c", "net-c", c1), EitherKt.error(InstanceError.Timeout), 300.milliseconds), results[3])
    }

    @Test
    fun skippedBidsAreDroppedOnlyWithTheToggle() = runBlocking {
        val instances = listOf(instance("a", "bidder0", "k" to listOf(a1)), instance("b", "bidder0", "k" to listOf(b1)))
        // Without the toggle, b's Skipped result is still returned, giving 2; with
        // "filter_skipped_client_bids" only a1 is left.
        assertEquals(2, ClientBidCollector(context(setOf("b")), instances).collect(this).size)
        XMediatorToggles.all += "filter_skipped_client_bids"
        assertEquals(listOf(a1), ClientBidCollector(context(setOf("b")), instances).collect(this).map { it.instanceInfo.bidSlot })
    }
}
