/*
 * Static bridge between the native game code and the Java billing paths. Purchase and SKU-query
 * calls go to TabooBillingClient when useBillingLibrary is set, and otherwise to the
 * NAPurchaseManager in sNApurchaseManager. On that second path setupInappPurchaseManager must run
 * first, because the field is used without a null check. setUseBillingLibrary turns the library
 * path on for every build except the alternate-store one, and the flag is false until it is
 * called. The native methods are callbacks that NAPurchaseManager posts to the GL thread.
 */
package org.torbezo.taboo.purchase;

import android.content.Intent;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.torbezo.taboo.Taboo;
import org.torbezo.taboo.purchase.billing.TabooBillingClient;

public class InappPurchaseManager
{

    /**
     * Native callbacks receive these as int ordinals, and NAPurchaseManager.statusMap stores
     * ordinals too. Reordering or inserting constants therefore changes the numbers native code
     * sees; kStatusCancelled, for example, is 6.
     */
    public enum Status
    {
        kStatusSuccess,
        kStatusFail,
        kStatusUnknownProduct,
        kStatusVerificationConnectFailed,
        kStatusVerificationFailed,
        kStatusVerificationFailedOnce,
        kStatusCancelled,
        kStatusCannotMakePayment,
        kStatusBillingClientUnready,
        kStatusFailedGettingSKUDetails,
        kStatusBillingServiceTimeout,
        kStatusBillingFeatureNotSupported,
        kStatusBillingServiceDisconnected,
        kStatusBillingServiceUnavailable,
        kStatusBillingUnavailable,
        kStatusBillingItemNotOwned,
        kStatusBillingNetworkError,

        ;

        /**
         * Builds a fresh array in declaration order, with the same content as values(). A new
         * constant has to be added here by hand to appear in it.
         */
        public static Status[] allStatuses()
        {
            return new Status[]{kStatusSuccess,
                                kStatusFail,
                                kStatusUnknownProduct,
                                kStatusVerificationConnectFailed,
                                kStatusVerificationFailed,
                                kStatusVerificationFailedOnce,
                                kStatusCancelled,
                                kStatusCannotMakePayment,
                                kStatusBillingClientUnready,
                                kStatusFailedGettingSKUDetails,
                                kStatusBillingServiceTimeout,
                                kStatusBillingFeatureNotSupported,
                                kStatusBillingServiceDisconnected,
                                kStatusBillingServiceUnavailable,
                                kStatusBillingUnavailable,
                                kStatusBillingItemNotOwned,
                                kStatusBillingNetworkError};
        }
    }

    // Debug identifier for LogCat
    private static final String LOG_TAG = "InappPurchaseManager";

    /**
     * False until setUseBillingLibrary runs, so any earlier call takes the NAPurchaseManager path.
     */
    private static boolean useBillingLibrary = false;

    /**
     * Created by setupInappPurchaseManager; that constructor also stores the new instance in
     * NAPurchaseManager.sInstance.
     */
    static NAPurchaseManager sNApurchaseManager;

    public static void setupInappPurchaseManager(Cocos2dxActivity activity, String verificationKey,
                                                 String verificationSecret, boolean debug,
                                                 String storeName)
    {
        sNApurchaseManager = new NAPurchaseManager(activity, verificationKey, verificationSecret,
                                                   debug, storeName);
    }

    /**
     * On any build other than the alternate-store one this returns false without touching the
     * manager, so activity results are never consumed here.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Taboo.isAlternateStoreBuild())
        {
            return sNApurchaseManager.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public static void cleanup()
    {
        if (Taboo.isAlternateStoreBuild())
        {
            sNApurchaseManager.dispose();
        }
    }

    public static Handler getHandler()
    {
        return Taboo.getHandler();
    }

    /**
     * verify only picks between NAPurchaseManager's server and plain purchase flows; the
     * billing-library path ignores it.
     */
    public static void sInitiatePurchase(final String sku, String payload, boolean verify)
    {
        if (useBillingLibrary)
        {
            Taboo taboo = (Taboo)Cocos2dxActivity.getContext();
            TabooBillingClient.getInstance(taboo).startPurchaseFlow(sku, payload);
        }
        else
        {
            sNApurchaseManager.launchPurchaseFlow(sku, payload, verify);
        }
    }

    public static void sQuerryInventoryAndSKUs(String productIdentifiers, String subscriptionIdentifiers, String payload)
    {
        // Splitting on a single space turns "a b" into [a, b]. An empty string gives one empty
        // entry, and doubled spaces leave empty entries in between.
        final List<String> productSkus = Arrays.asList(productIdentifiers.split(" "));
        final List<String> subsSkus = Arrays.asList(subscriptionIdentifiers.split(" "));
        if (useBillingLibrary)
        {
            Taboo taboo = (Taboo)Cocos2dxActivity.getContext();
            TabooBillingClient.getInstance(taboo).queryMissingProductDetails(productSkus, subsSkus);
        }
        else
        {
            // The legacy path merges both lists into one Vector, products first, and forwards the
            // payload. The library path keeps the lists separate and does not use the payload.
            final Vector<String> vectorSkus = new Vector<String>();
            vectorSkus.addAll(productSkus);
            vectorSkus.addAll(subsSkus);
            sNApurchaseManager.querySkuDetails(vectorSkus, payload);
        }
    }

    /**
     * Implemented on the native side and invoked by NAPurchaseManager through runOnGLThread.
     * purchaseFailed receives a Status ordinal, but purchaseCompleted receives a raw billing
     * response code or -1003.
     */
    public static native void subscriptionReceived(int status, String sku, String debugMsg, String receiptData, long purchaseTime, boolean validReceipt);

    public static native void purchaseFailed(int status, String productId, String message);

    public static native void purchaseCompleted(int status, String productId, String debugMsg, String receiptData, int quantity);

    public static native double productPriceLocal(String productId);

    public static native boolean isSubscription(String productId);

    public static native String productCurrencyCode(String productId);

    public static native double productRevenueLocal(String productId);

    public static native double productRevenue(String productId);

    public static native void startingPurchasesProcessed(String productIds);

    public static native void purchaseSetupFailed(int errorCode, String errorMessage);

    public static native void skuDataReceived(String skuList);

    public static native void updateOneSku(String sku);

    /**
     * On any build other than the alternate-store one this is false, whatever debug flag was
     * passed at setup.
     */
    public static boolean getIsDebug()
    {
        if (Taboo.isAlternateStoreBuild())
        {
            return sNApurchaseManager.debug;
        }
        return false;
    }

    public static void setUseBillingLibrary()
    {
        useBillingLibrary = !Taboo.isAlternateStoreBuild();
    }
}
