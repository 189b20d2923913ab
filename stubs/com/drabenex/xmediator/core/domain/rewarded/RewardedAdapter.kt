// Stand-in for the ad SDK's rewarded adapter (not served here).
package com.drabenex.xmediator.core.domain.rewarded

interface RewardedAdapter
