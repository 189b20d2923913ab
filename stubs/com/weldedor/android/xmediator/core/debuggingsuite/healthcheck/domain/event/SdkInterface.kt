// Stand-in for the ad SDK's health-check interface kinds (not served here).
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

enum class SdkInterface { Simplified }
