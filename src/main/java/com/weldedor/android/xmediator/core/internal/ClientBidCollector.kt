/*
 * Collects client-side bids for one bidding context. Each eligible instance is queried
 * concurrently in the caller's scope: its adapter is looked up by class name and initialized, then
 * one bid is requested per slot listed under the context's key. Every instance yields at least one
 * result, either real bids or a single Timeout or InvalidClassname error. Depending on a toggle,
 * Skipped errors are removed from the combined list.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.EitherKt.error
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class ClientBidCollector(
    private val bidder: BiddingContext,
    private val instances: List<AdapterInfo>,
) {

    suspend fun collect(scope: CoroutineScope): List<InstanceResult> {
        // Only client bidding or aggregator instances with slots under bidder.key are requested,
        // and this filter also guarantees the non-null bidSlots that the later !! calls rely on.
        val results = instances
            .filter { it.type == InstanceType.CLIENT_BIDDING || it.type == InstanceType.CLIENT_AGGREGATOR }
            .filter { it.bidSlots?.containsKey(bidder.key) == true }
            .map { scope.async { requestBid(it) } }
            .awaitAll()
            .flatten()

        return if (XMediatorToggles.filterSkippedClientBids) {
            results.filterNot { it.result is Either.Error && (it.result as Either.Error).error is InstanceError.Skipped }
        } else {
            results
        }
    }

    private suspend fun requestBid(instance: AdapterInfo): List<InstanceResult> {

        // If lookup, initialization and bidding together exceed the request timeout, the work is
        // cancelled and one Timeout result is reported, with the timeout as its latency.
        return withTimeoutOrNull(BidTimeouts.request.timeoutMillis) {
            bidRequest(instance)
        } ?: listOf(
            InstanceResult(
                InstanceInfo(instance.id, instance.name, instance.bidSlots!!.values.flatten().last()),
                error(InstanceError.Timeout),
                latency = BidTimeouts.request.timeoutMillis.milliseconds,
            ),
        )
    }

    private suspend fun bidRequest(instance: AdapterInfo): List<InstanceResult> {
        val lookupResult = bidder.instanceLookup.lookup(instance.className)
        // Only the network initialization is timed; a failed lookup or a non client bidder yields no network
        val (requestTime, network) = if (lookupResult is Either.Success) {
            val adapterStartAt = SystemClock.uptimeMillis()
            val adapterLoader = lookupResult.value
            // The adapter receives the instance params plus the whole bid slot map under
            // bid_slots.
            adapterLoader.initializeNetwork(
                AdapterRequest(
                    instance.className,
                    instance.name,
                    instance.params + listOfNotNull(
                        instance.bidSlots?.let { "bid_slots" to it },
                    ),
                ),
                bidder.application,
                WeakReference(bidder.activityProvider.provide()),
            )
            val elapsed = bidder.adapterRegistry.now() - adapterStartAt
            val loadedNetwork = adapterLoader.network
            if (loadedNetwork is ClientBidderNetwork) {
                elapsed to loadedNetwork
            } else {
                // A network that is not a client bidder is treated like a failed lookup.
                0L to null
            }
        } else {
            0L to null
        }

        val bidSlots = instance.bidSlots
        return if (network != null && bidSlots != null) {
            // Each slot under bidder.key gets one bid. With bidSlots {a:[s1,s2], b:[s3]} and key
            // a, s1 and s2 are bid, both with the same requestTime.
            bidSlots.filter { (key) -> key == bidder.key }.values.flatMap { slots ->
                val batch = BidBatch(slots, instance, network, requestTime)
                batch.slots.map {
                    bidder.bid(
                        batch.network,
                        it,
                        batch.instance,
                        batch.requestTime,
                    )
                }
            }
        } else {
            // Error results name the last slot of all lists flattened in map order, s3 in the
            // example above, which need not be under bidder.key.
            listOf(
                InstanceResult(
                    InstanceInfo(instance.id, instance.name, instance.bidSlots!!.values.flatten().last()),
                    error(InstanceError.InvalidClassname),
                    0L.milliseconds,
                ),
            )
        }
    }
}
