// Stand-in for the ad SDK's client-side bidding types (not served here): the bidder's context,
// the instances it bids for, their results and the bid timeout.
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import kotlin.time.Duration

internal interface BiddingContext {
    val key: String
    val instanceLookup: InstanceLookup
    val application: Application
    val activityProvider: ActivityProvider
    val adapterRegistry: AdapterRegistry

    suspend fun bid(network: ClientBidderNetwork, slot: BidSlot, instance: AdapterInfo, requestTime: Long): InstanceResult
}

internal fun interface InstanceLookup {
    fun lookup(className: String): Either<AdapterLoadError, AdapterLoader>
}

fun interface ActivityProvider {
    fun provide(): Activity?
}

enum class InstanceType { CLIENT_BIDDING, CLIENT_AGGREGATOR }

data class AdapterInfo(
    val id: String,
    val name: String,
    val className: String,
    val type: InstanceType,
    val params: Map<String, Any?>,
    val bidSlots: Map<String, List<BidSlot>>?,
)

data class InstanceInfo(val id: String, val name: String, val bidSlot: BidSlot)

data class InstanceResult(val instanceInfo: InstanceInfo, val result: Either<InstanceError, Any?>, val latency: Duration)

class BidBatch(val slots: List<BidSlot>, val instance: AdapterInfo, val network: ClientBidderNetwork, val requestTime: Long)

class BidTimeout(val timeoutMillis: Long)

object BidTimeouts {
    var request = BidTimeout(3000)
}
