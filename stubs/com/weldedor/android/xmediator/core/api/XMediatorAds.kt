// Stand-in for the ad SDK's entry point (not served here): startWith runs InitializationFlow with the
// stand-in core; it serves the two ad formats and keeps the consent information.
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.internal.InitializationFlow
import com.weldedor.android.xmediator.core.internal.XMediatorCore
import com.weldedor.android.xmediator.core.internal.XMediatorStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object XMediatorAds {
    private const val TAG = "XMediatorAds"
    private var core: XMediatorCore? = null

    @JvmStatic
    val interstitial = InterstitialAds()

    @JvmStatic
    val rewarded = RewardedAds()

    @JvmStatic
    fun startWith(activity: Activity, appKey: String, initSettings: InitSettings, initCallback: (InitResult) -> Unit) {
        Log.i(TAG, "startWith $appKey $initSettings")
        val core = core ?: XMediatorCore(activity.applicationContext).also { core = it }
        core.appKey = appKey
        val flow = InitializationFlow(core, initSettings, {
            Log.i(TAG, "init result $it")
            if (it is InitResult.Success) core.initializationTracker.initialized = true
            initCallback(it)
        }, { Log.i(TAG, "mediation result $it") })
        CoroutineScope(Dispatchers.Default).launch { flow.run() }
    }

    @JvmStatic
    fun isInitialized() = core?.initializationTracker?.isAlreadyInitialized() == true

    @JvmStatic
    fun getConsentInformation() = XMediatorStorage.consent ?: ConsentInformation()

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) = XMediatorStorage.setConsentInformation(consentInformation)

    @JvmStatic
    fun openDebuggingSuite(activity: Activity) = Log.i(TAG, "openDebuggingSuite $activity")
}
