/*
 * Turns gameplay and purchase milestones into an event name plus a parameter map and hands each
 * one to SingularController.logEvent. Parameters come either from fixed keys such as "level" and
 * "content_id" or from a JSON string. init separately gives the native layer an empty JSON object
 * of parameters on the GL thread.
 */
package org.torbezo.taboo;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerController {

    public static void init(Context context) {
        // Runs on the GL thread so the native setter is called on the engine's thread; the value
        // passed is always the empty object "{}".
        Cocos2dxHelper.runOnGLThread(() -> {
            String jsonAppsFlyer = "{}";
            Taboo.setAppsFlyerParameters(jsonAppsFlyer);
        });
    }

    public static void logChapterCompleted(int storyID) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("level", storyID);
        logEvent("chapter_completed", eventValue);
    }

    public static void logChapterCompletedWithSuffix(String suffix) {
        // The suffix only changes the event name, and no parameter map is sent.
        logEvent("chapter_completed_" + suffix, null);
    }

    private static void logEvent(String name, Map<String, Object> eventValue) {
        SingularController.logEvent(name, eventValue);
    }

    /**
     * Copies each top-level JSON key into the map; for example {"level":3} gives level=3. Null or
     * empty input logs the event with a null map. JSON that fails to parse throws before the map
     * exists, so the exception is recorded and the event is still logged with a null map.
     */
    public static void logEventJSON(String name, String valueJson) {
        Map<String, Object> eventValue = null;
        if (valueJson != null && !valueJson.isEmpty()) {
            try {
                JSONObject valueJsonObj = new JSONObject(valueJson);
                eventValue = new HashMap<>();
                Iterator<String> keys = valueJsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventValue.put(key, valueJsonObj.get(key));
                }
            } catch (JSONException t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
        logEvent(name, eventValue);
    }

    public static void logFirstPurchase(String xsollaPurchaseId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("content_id", xsollaPurchaseId);
        logEvent("first_purchase", eventValue);
    }

    public static void logStoryCompleted(int storyID) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("level", storyID);
        logEvent("story_completed", eventValue);
    }

    /**
     * Saves the flag under "consentCollected" in Cocos2dx storage and then passes the user ID to
     * Singular.
     */
    public static void onConsentCollected(String userId) {
        Cocos2dxHelper.setBoolForKey("consentCollected", true);
        SingularController.setCustomUserId(userId);
    }
}
