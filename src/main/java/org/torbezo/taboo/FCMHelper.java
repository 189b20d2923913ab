/*
 * Keeps the push token under the key registrationId in a private preferences file named after the
 * class; apply puts it in memory at once and writes it to disk in the background.
 */
package org.torbezo.taboo;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FCMHelper {
	private static SharedPreferences prefs() {
		return Cocos2dxActivity.getContext().getSharedPreferences(FCMHelper.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * The stored push token, or "" before one is stored.
	 */
	public static String getRegistrationId() {
		return prefs().getString("registrationId", "");
	}

	public static void storeRegistrationId(final String token) {
		prefs().edit().putString("registrationId", token).apply();
	}
}
