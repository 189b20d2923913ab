/*
 * Tests ConsentLoader, which reads IAB consent keys from SharedPreferences into a ConsentState and
 * then calls back with that state, and PreferenceWriter, which writes a value into datastore
 * preferences. load() builds a fresh state on each call and checks that the callback ran and saw
 * the same tcString the state holds afterwards.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentLoaderTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iab", Context.MODE_PRIVATE)

    @After
    fun tearDown() = XMediatorToggles.all.clear()

    private fun load(): ConsentState {
        val state = ConsentState(lazyOf(prefs))
        // The "not called" start value makes the check fail if the callback never runs.
        var seen: String? = "not called"
        ConsentLoader(state) { seen = it.tcString.get() }.load()
        assertEquals(state.tcString.get(), seen)
        return state
    }

    @Test
    fun readsTheIabKeysAndGppOnlyWithItsToggle() {
        prefs.edit().putString("IABTCF_TCString", "tc").putString("IABUSPrivacy_String", "1YNN")
            .putString("IABGPP_HDR_GppString", "gpp").putString("IABGPP_GppSID", "2").commit()
        load().run {
            // Missing keys read as null, except gdprApplies, which reads -1; the GPP strings stay
            // null while their toggle is off, even though they are stored.
            assertEquals(listOf("tc", null, "1YNN", -1, null, null), listOf(tcString.get(), additionalConsent.get(), usPrivacy.get(), gdprApplies.get(), gppString.get(), gppSectionId.get()))
        }
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit()
        XMediatorToggles.all += "consent_gpp_string"
        // A new state picks up the stored gdprApplies of 1, and with "consent_gpp_string" on it
        // also reads both GPP keys.
        load().run { assertEquals(listOf(1, "gpp", "2"), listOf(gdprApplies.get(), gppString.get(), gppSectionId.get())) }
    }

    @Test
    fun preferenceWriterReplacesTheValue() {
        val key = stringPreferencesKey("k")
        val preferences = mutablePreferencesOf(key to "old")
        // The existing "old" entry is overwritten in place in the given preferences.
        PreferenceWriter(PreferenceStore(key), "new").write(preferences)
        assertEquals("new", preferences[key])
    }
}
