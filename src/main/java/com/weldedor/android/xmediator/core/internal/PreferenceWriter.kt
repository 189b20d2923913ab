/*
 * Writes the fixed string value under the store's key into the preferences being edited.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferenceWriter(
    private val store: PreferenceStore,
    private val value: String,
) {
    fun write(preferences: MutablePreferences) {
        preferences[store.key] = value
    }
}
