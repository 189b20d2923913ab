// Stand-in for the ad SDK's bidder configuration (not served here): a bid slot and the consent.
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

open class BidderConfiguration(val bidSlotConfig: BidSlot, val consentConfiguration: ConsentConfiguration)
