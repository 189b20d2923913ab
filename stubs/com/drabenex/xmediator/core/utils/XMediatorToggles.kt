// Stand-in for the ad SDK's feature toggles (not served here): the names of the enabled toggles;
// each flag reads its own name from that set, which the app or a test fills.
package com.drabenex.xmediator.core.utils

import java.util.concurrent.CopyOnWriteArraySet

object XMediatorToggles {
    val all: MutableSet<String> = CopyOnWriteArraySet()

    private fun on(name: String) = name in all

    val filterSkippedClientBids get() = on("filter_skipped_client_bids")
    val forceTestDevice get() = on("force_test_device")
    val initCallbackWaitsForAdapters get() = on("init_callback_waits_for_adapters")
    val isAdRepositoryDeferredStartEnabled get() = on("ad_repository_deferred_start")
    val isBannerNetworkAwareRetryEnabled get() = on("banner_network_aware_retry")
    val isCleanSavedIsChildDirectedEnabled get() = on("clean_saved_is_child_directed")
    val isConsentGppStringEnabled get() = on("consent_gpp_string")
    val isDebuggerSuiteEnabled get() = on("debugger_suite")
    val isNetworkAwareInitGatingEnabled get() = on("network_aware_init_gating")
    val isNetworkAwareRetryEnabled get() = on("network_aware_retry")
    val isPurchasesNotifyUnconvertedEnabled get() = on("purchases_notify_unconverted")
    val sendUserCustomPropertiesToAdapters get() = on("send_user_custom_properties_to_adapters")
    val trackingErrorEnabled get() = on("tracking_error")
}
