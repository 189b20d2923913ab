// Stand-in for the ad SDK's plugin analytics entities (not served here).
package com.weldedor.android.xmediator.core.internal

class AnalyticsEvent

class AnalyticsImpression

class AnalyticsPurchase
