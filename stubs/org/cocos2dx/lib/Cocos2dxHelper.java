// Stand-in for the Cocos2d-x engine's helper: user defaults kept in SharedPreferences, GL-thread work.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void setCodeVersion(int version) {
        Log.i(TAG, "setCodeVersion " + version);
    }

    public static void setObbPath(String path) {
        Log.i(TAG, "setObbPath " + path);
    }

    public static void runOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) sActivity).runOnGLThread(runnable);
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * A key stored as another type throws here; Cocos2d-x catches that and returns int, float or
     * boolean values as text.
     */
    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        Log.i(TAG, "setStringForKey " + key + "=" + value);
        prefs().edit().putString(key, value).apply();
    }

    public static void setIntegerForKey(String key, int value) {
        Log.i(TAG, "setIntegerForKey " + key + "=" + value);
        prefs().edit().putInt(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        Log.i(TAG, "setBoolForKey " + key + "=" + value);
        prefs().edit().putBoolean(key, value).apply();
    }
}
