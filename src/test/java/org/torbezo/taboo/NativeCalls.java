/*
 * Keeps one shared, time-ordered list of the native methods that the Java side calls, each stored
 * as a string. The nested Robolectric shadows replace those methods on Taboo,
 * InappPurchaseManager, the ad controllers, ConsentController and GoogleSignInController with
 * bodies that only record the call. Tests clear the list, act, then compare either the whole list
 * or a per-name view from named. record, named and clear are synchronized on the class because
 * purchase, network and background callbacks record from other threads. Tests read the public list
 * directly, without that lock, after running the looper.
 */
package org.torbezo.taboo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the calls the app makes into the game's C++ side. The shadows below are registered in
 * robolectric.properties; each native method is recorded as "name(arg1,arg2)".
 */
public final class NativeCalls {
    public static final List<String> calls = new ArrayList<>();

    /**
     * A worked example: record("updateNotificationStatus", true, false) gives
     * "updateNotificationStatus(true,false)", and record("onStopCalled") gives "onStopCalled()". A
     * null argument is printed as "null". Arguments are joined with bare commas, so an argument
     * that itself holds commas cannot be told apart from separate arguments.
     */
    static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        // The separator is written only before the second and later arguments.
        for (int i = 0; i < args.length; i++) sb.append(i == 0 ? "" : ",").append(args[i]);
        calls.add(sb.append(')').toString());
    }

    /**
     * Matching on name + "(" keeps one method name from matching a longer name that begins with
     * it. A new list is returned, so callers can keep it while other threads go on recording.
     */
    public static synchronized List<String> named(String name) {
        List<String> out = new ArrayList<>();
        for (String c : calls) if (c.startsWith(name + "(")) out.add(c);
        return out;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /**
     * Extending ShadowActivity keeps Robolectric's normal activity behaviour for Taboo while its
     * native methods record. Both the static and the instance methods are replaced.
     */
    @Implements(className = "org.torbezo.taboo.Taboo")
    public static class ShadowTaboo extends org.robolectric.shadows.ShadowActivity {
        @Implementation protected static void checkInternetReachabilityResponse(boolean isReachable) { record("checkInternetReachabilityResponse", isReachable); }
        @Implementation protected static void onAssetarioPredictionReceived(String prediction) { record("onAssetarioPredictionReceived", prediction); }
        @Implementation protected static void setAppsFlyerParameters(String parametersJson) { record("setAppsFlyerParameters", parametersJson); }
        @Implementation protected static void setPushRegistrationId(String registrationId) { record("setPushRegistrationId", registrationId); }
        /**
         * Returns 0 so the Java caller sees a fixed result while the call is still recorded.
         */
        @Implementation protected int backgroundUpdateFunctions() { record("backgroundUpdateFunctions"); return 0; }
        @Implementation protected void blockGLResume(boolean value) { record("blockGLResume", value); }
        @Implementation protected void notificationPermissionInteracted(boolean granted) { record("notificationPermissionInteracted", granted); }
        @Implementation protected void onCreateCalled() { record("onCreateCalled"); }
        @Implementation protected void onDestroyCalled() { record("onDestroyCalled"); }
        @Implementation protected void onInappReviewFlowFinished(boolean success) { record("onInappReviewFlowFinished", success); }
        @Implementation protected void onResumeCalled() { record("onResumeCalled"); }
        @Implementation protected void onStopCalled() { record("onStopCalled"); }
        @Implementation protected void onWindowFocusChangedCalled(boolean isFocused) { record("onWindowFocusChangedCalled", isFocused); }
        @Implementation protected void referralShareFinished() { record("referralShareFinished"); }
        @Implementation protected void unblockInAppHandler() { record("unblockInAppHandler"); }
        @Implementation protected void updateNotificationStatus(boolean required, boolean enabled) { record("updateNotificationStatus", required, enabled); }
    }

    @Implements(className = "org.torbezo.taboo.purchase.InappPurchaseManager")
    public static class ShadowInappPurchaseManager {
        @Implementation protected static void subscriptionReceived(int status, String sku, String debugMsg, String receiptData, long purchaseTime, boolean validReceipt) { record("subscriptionReceived", status, sku, debugMsg, receiptData, purchaseTime, validReceipt); }
        @Implementation protected static void purchaseFailed(int status, String productId, String message) { record("purchaseFailed", status, productId, message); }
        @Implementation protected static void purchaseCompleted(int status, String productId, String debugMsg, String receiptData, int quantity) { record("purchaseCompleted", status, productId, debugMsg, receiptData, quantity); }
        /**
         * These query methods also record, so named("productPriceLocal") counts lookups too. They
         * return 0, false or null, so Java callers see neutral product data.
         */
        @Implementation protected static double productPriceLocal(String productId) { record("productPriceLocal", productId); return 0; }
        @Implementation protected static boolean isSubscription(String productId) { record("isSubscription", productId); return false; }
        @Implementation protected static String productCurrencyCode(String productId) { record("productCurrencyCode", productId); return null; }
        @Implementation protected static double productRevenueLocal(String productId) { record("productRevenueLocal", productId); return 0; }
        @Implementation protected static double productRevenue(String productId) { record("productRevenue", productId); return 0; }
        @Implementation protected static void startingPurchasesProcessed(String productIds) { record("startingPurchasesProcessed", productIds); }
        @Implementation protected static void purchaseSetupFailed(int errorCode, String errorMessage) { record("purchaseSetupFailed", errorCode, errorMessage); }
        @Implementation protected static void skuDataReceived(String skuList) { record("skuDataReceived", skuList); }
        @Implementation protected static void updateOneSku(String sku) { record("updateOneSku", sku); }
    }

    @Implements(className = "org.torbezo.taboo.xmediator.BaseAdController")
    public static class ShadowBaseAdController {
        @Implementation protected static void interstitialWatched() { record("interstitialWatched"); }
        @Implementation protected static void videoStarted() { record("videoStarted"); }
        @Implementation protected static void sendChangedAvailabilityNotification() { record("sendChangedAvailabilityNotification"); }
        @Implementation protected static void resumeSound() { record("resumeSound"); }
        @Implementation protected static void pauseSound() { record("pauseSound"); }
    }

    @Implements(className = "org.torbezo.taboo.xmediator.RewardedAdController")
    public static class ShadowRewardedAdController {
        @Implementation protected static void rewardedVideoWatched() { record("rewardedVideoWatched"); }
    }

    /**
     * Only these four callbacks are replaced here. ControllersTest relies on the rest of
     * ConsentController running as written and ending in these recorded calls.
     */
    @Implements(className = "org.torbezo.taboo.ConsentController")
    public static class ShadowConsentController {
        @Implementation protected static void onConsentAccepted(int status) { record("onConsentAccepted", status); }
        @Implementation protected static void onConsentPopupClosed() { record("onConsentPopupClosed"); }
        @Implementation protected static void onConsentReady() { record("onConsentReady"); }
        @Implementation protected static void onConsentShown(String mode) { record("onConsentShown", mode); }
    }

    @Implements(className = "org.torbezo.taboo.GoogleSignInController")
    public static class ShadowGoogleSignInController {
        @Implementation protected static void setUserId(String userId) { record("setUserId", userId); }
        @Implementation protected static void googleSignInFailed() { record("googleSignInFailed"); }
    }
}
