// Stand-in for the ad SDK's consent state (not served here): the IAB values read from the
// SharedPreferences, and the callback told once they are set; plus the DataStore key a preference
// writer fills.
package com.weldedor.android.xmediator.core.internal

import android.content.SharedPreferences
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import java.util.concurrent.atomic.AtomicReference

class ConsentState(val sharedPreferences: Lazy<SharedPreferences>) {
    val tcString = AtomicReference<String?>()
    val additionalConsent = AtomicReference<String?>()
    val usPrivacy = AtomicReference<String?>()
    val gdprApplies = AtomicReference<Int?>()
    val gppString = AtomicReference<String?>()
    val gppSectionId = AtomicReference<String?>()

    fun notifyCallback(callback: ConsentCallback) {
        Log.d("ConsentState", "tc=${tcString.get()} gdpr=${gdprApplies.get()} gpp=${gppString.get()}")
        callback.onConsentLoaded(this)
    }
}

fun interface ConsentCallback {
    fun onConsentLoaded(state: ConsentState)
}

class PreferenceStore(val key: Preferences.Key<String>)
