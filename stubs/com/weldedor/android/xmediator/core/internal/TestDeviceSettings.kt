// Stand-in for the ad SDK's test-device settings (not served here).
package com.weldedor.android.xmediator.core.internal

data class TestDeviceSettings(val isTestDevice: Boolean)
