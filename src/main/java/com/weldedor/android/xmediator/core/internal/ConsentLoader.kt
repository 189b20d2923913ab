/*
 * Copies the IAB consent values from shared preferences into the consent state, then notifies the
 * callback once. The values are the TCF string, additional consent, US privacy and gdprApplies,
 * plus the GPP string and section ids when the GPP toggle is on.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ConsentLoader(
    private val state: ConsentState,
    private val callback: ConsentCallback,
) {

    fun load() {
        state.tcString.set(state.sharedPreferences.value.getString("IABTCF_TCString", null))
        state.additionalConsent.set(state.sharedPreferences.value.getString("IABTCF_AddtlConsent", null))
        state.usPrivacy.set(state.sharedPreferences.value.getString("IABUSPrivacy_String", null))
        // -1 marks gdprApplies as absent.
        state.gdprApplies.set(state.sharedPreferences.value.getInt("IABTCF_gdprApplies", -1))

        if (XMediatorToggles.isConsentGppStringEnabled) {
            state.gppString.set(state.sharedPreferences.value.getString("IABGPP_HDR_GppString", null))
            state.gppSectionId.set(state.sharedPreferences.value.getString("IABGPP_GppSID", null))
        }

        state.notifyCallback(callback)
    }
}
