// Stand-in for the ad SDK's rewarded ads (not served here): a watched ad also earns the reward.
package com.weldedor.android.xmediator.core.api

class RewardedAds : FullscreenAds<RewardedAds.Listener>() {
    interface Listener : FullscreenAds.Listener {
        fun onEarnedReward(adUnit: String)
    }

    override fun onWatched(placementId: String) = listeners.forEach { it.onEarnedReward(placementId) }
}
