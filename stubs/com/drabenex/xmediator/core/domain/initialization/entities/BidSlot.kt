// Stand-in for the ad SDK's bid slot entity (not served here).
package com.drabenex.xmediator.core.domain.initialization.entities

class BidSlot
