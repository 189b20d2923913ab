// Stand-in for the ad SDK's debug-suite developer settings (not served here): keeps the data store.
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.content.SharedPreferences
import android.util.Log

object DeveloperSettingsHelper {
    var dataStore: SharedPreferences? = null
        private set

    fun setDataStore(dataStore: SharedPreferences) {
        Log.i("DeveloperSettings", "data store $dataStore")
        this.dataStore = dataStore
    }
}
