/*
 * Forwards attribution, user ID, push token, event and revenue data to the Singular SDK, and
 * routes Singular links into the game. init builds a config from the provider using the key,
 * secret and launch intent, and registers handleDeepLink as the link callback. handleIntent reruns
 * init for later intents that carry a data URI. Link results reach the game only through Cocos2dx
 * user-default keys or the Taboo activity. Each reporting method drops calls whose required
 * arguments are null, empty or non-positive.
 */
package org.torbezo.taboo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkParams;

import io.supercompany.analytics.SingularAnalyticsProvider;

import java.util.Collections;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class SingularController {

    private static final String TAG = "SingularController";

    private static final String SINGULAR_SDK_KEY = "YOUR_SINGULAR_SDK_KEY";
    private static final String SINGULAR_SDK_SECRET = "YOUR_SINGULAR_SDK_SECRET";

    /**
     * Branches are tried in order, so a non-empty landing_story always wins: for landing_story=42
     * only referralBook is set to 42, even when the deeplink is landing_menu. A landing_menu link
     * with no deep_link_sub1 stores nothing.
     */
    private static void handleDeepLink(final SingularLinkParams params) {
        if (params == null) {
            return;
        }

        Map<String, ?> deepLinkData = params.getUrlParameters();
        // An empty map in place of null makes the lookups below return null instead of throwing.
        if (deepLinkData == null) deepLinkData = Collections.emptyMap();

        final String landingStoryId = (String) deepLinkData.get("landing_story");
        final String deepLink = params.getDeeplink();

        if (landingStoryId != null && !landingStoryId.isEmpty()) {
            Cocos2dxHelper.setStringForKey("referralBook", landingStoryId);
        } else if ("landing_menu".equals(deepLink)) {
            final String subType = (String) deepLinkData.get("deep_link_sub1");
            if (subType != null && !subType.isEmpty()) {
                Cocos2dxHelper.setStringForKey("kUserDefaultOpenMenuType", subType);
            }
        } else if (deepLink != null && !deepLink.isEmpty()) {
            final Uri uri = Uri.parse(deepLink);
            // Any other non-empty deeplink is parsed and passed to the running activity, which
            // must be a Taboo instance for this cast to succeed.
            final Taboo taboo = (Taboo) Cocos2dxActivity.getContext();
            taboo.checkForInactivePlayer(uri);
        }
    }

    public static void init(Context context, Intent intent) {
        // Any failure while creating or starting the SDK is swallowed, so the caller's launch path
        // continues without attribution.
        try {
            final SingularAnalyticsProvider provider = SingularAnalyticsProvider.INSTANCE;
            final SingularConfig config = provider.createConfig(SINGULAR_SDK_KEY, SINGULAR_SDK_SECRET, intent);
            provider.init(context, config.withSingularLink(intent, linkParams -> handleDeepLink(linkParams)));
        } catch (Exception ignored) { }
    }

    public static void handleIntent(Context context, Intent intent) {
        // Only intents that carry a data URI trigger a fresh init, and that init is what delivers
        // the link to handleDeepLink.
        if (intent != null && intent.getData() != null) {
            init(context, intent);
        }
    }

    public static void setCustomUserId(String userId) {
        if (userId != null && !userId.isEmpty()) {
            Singular.setCustomUserId(userId);
        }
    }

    public static void setFCMDeviceToken(String deviceToken) {
        if (deviceToken != null && !deviceToken.isEmpty()) {
            Singular.setFCMDeviceToken(deviceToken);
        }
    }

    public static void logEvent(String event, Map<String, Object> data) {
        if (event != null && !event.isEmpty()) {
            if (data != null && !data.isEmpty()) {
                // If the map cannot become JSON, or the JSON call throws, the event is still sent
                // without its attributes.
                try {
                    final JSONObject json = new JSONObject(data);
                    Singular.eventJSON(event, json);
                } catch (Exception e) {
                    Singular.event(event);
                }
            } else {
                Singular.event(event);
            }
        }
    }

    public static void logAdRevenue(String platform, String currency, double amount) {
        if (platform != null && !platform.isEmpty()) {
            if (currency != null && !currency.isEmpty()) {
                // Because the test is negated, zero and negative amounts are dropped but NaN
                // passes through.
                if (!(amount <= 0)) {
                    final SingularAdData data = new SingularAdData(platform, currency, amount);
                    Singular.adRevenue(data);
                }
            }
        }
    }

    public static void logIapRevenue(String currency, double amount, Purchase purchase) {
        if (currency != null && !currency.isEmpty()) {
            if (!(amount <= 0)) {
                if (purchase != null) {
                    Singular.revenue(currency, amount, purchase);
                }
            }
        }
    }

    /**
     * Passes the product and purchase details to the provider instead of an explicit currency and
     * amount, and records any exception in Crashlytics instead of throwing.
     */
    public static void logIapRevenue(ProductDetails productDetails, Purchase purchaseDetails) {
        if (productDetails != null && purchaseDetails != null) {
            try {
                SingularAnalyticsProvider.INSTANCE.logIapRevenue(productDetails, purchaseDetails);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

}
