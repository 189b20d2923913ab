/*
 * Keeps a random UUID in private preferences as a per-installation id; sync must run before
 * getOpenUDID, which returns null until then. A stored id is reused, so it stays the same until
 * the app's data is cleared.
 */
package org.torbezo.taboo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OpenUDID_manager {
	private static String sOpenUDID;

	/**
	 * Loads the installation's id, creating and storing it on the first start.
	 */
	public static void sync() {
		final SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = prefs.getString("openudid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("openudid", id).apply();
		}
		sOpenUDID = id;
	}

	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
