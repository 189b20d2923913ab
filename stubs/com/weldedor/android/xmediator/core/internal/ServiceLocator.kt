// Stand-in for the ad SDK's service locator (not served here): the connectivity monitor.
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.util.Log

object ServiceLocator {
    val connectivityMonitor = ConnectivityMonitor()

    class ConnectivityMonitor {
        fun initialize(context: Context) = Log.i("ConnectivityMonitor", "initialize $context")
    }
}
