// Stand-in for the ad SDK's client-side bidder adapter (not served here).
package com.drabenex.xmediator.core.domain.prebid.adapters

interface BidderAdapter
