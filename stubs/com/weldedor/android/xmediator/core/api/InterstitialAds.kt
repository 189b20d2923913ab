// Stand-in for the ad SDK's interstitial ads (not served here).
package com.weldedor.android.xmediator.core.api

class InterstitialAds : FullscreenAds<InterstitialAds.Listener>() {
    interface Listener : FullscreenAds.Listener
}
