// Stand-in for the ad SDK's health check (not served here): logs the init start it is told of.
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import android.util.Log
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface

object HealthCheck {
    fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, appDetails: String) {
        Log.i("HealthCheck", "init started $sdkInterface $settings $appDetails")
    }
}
