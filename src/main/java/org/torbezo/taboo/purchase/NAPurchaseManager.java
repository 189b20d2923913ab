/*
 * Runs in-app purchases through an IabHelper and reports every outcome to native code via
 * InappPurchaseManager, posting each call through activity.runOnGLThread. The constructor
 * initialises VerificationManager and starts helper setup. querySkuDetails works only after setup
 * succeeds: it replaces skuList and starts an inventory query whose listener prunes the list,
 * sends product JSON to native and handles owned purchases. launchPurchaseFlow first gets a
 * payload from VerificationManager and then launches the helper flow. purchaseListener accepts
 * only SKUs still in skuList; it consumes items through consumeListener and reports subscriptions
 * directly, and callbacks that test helper stop once dispose has nulled it.
 */
package org.torbezo.taboo.purchase;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.torbezo.taboo.Taboo;
import org.torbezo.taboo.purchase.billing.BillingUtils;
import org.torbezo.taboo.purchase.util.IabHelper;
import org.torbezo.taboo.purchase.util.IabResult;
import org.torbezo.taboo.purchase.util.Inventory;
import org.torbezo.taboo.purchase.util.Purchase;
import org.torbezo.taboo.purchase.util.SkuDetails;
import org.torbezo.taboo.purchase.verification.VerificationManager;

public class NAPurchaseManager
{
    public static final boolean ENABLED = true;
    // Request code for the purchase flow activities started by the billing helper.
    public static final int REQUEST_CODE = 10001;

    /**
     * Points at the most recently constructed manager; the constructor assigns it before anything
     * else.
     */
    public static NAPurchaseManager sInstance;

    // Does the setup for the IAP has been completed?
    public boolean setupDone;

    public boolean debug;

    // List of the product identifiers.
    public Vector<String> skuList;

    public String verificationKey;

    // The verification secret key.

    public String verificationSecret;

    /**
     * Built once at class load; notifyPurchaseFailed looks raw codes up here.
     */
    public static final Map<Integer, Integer> statusMap = buildStatusMap();

    /**
     * Static, so each new manager's constructor overwrites it for every instance.
     */
    public static String storeName = "InApp";

    // Billing helper.
    public IabHelper helper;

    public Cocos2dxActivity activity;

    /**
     * Used by queryStaticSkuDetails when it is given an empty list.
     */
    public static String defaultSkus = "d1";

    /**
     * Setup is asynchronous. VerificationManager is initialised before the helper exists, and
     * setupDone stays false until the listener below sees a successful result.
     */
    public NAPurchaseManager(Cocos2dxActivity activityIn, String key, String secret, boolean isDebug,
                             String name)
    {
        sInstance = this;
        setActivity(activityIn);
        setupDone = false;
        skuList = new Vector<String>();

        verificationKey = key;
        verificationSecret = secret;
        debug = isDebug;
        storeName = name;
        VerificationManager.initialize(verificationKey, activityIn.getPackageName(), verificationSecret);
        logMessage("IAP: Creating IAB helper.");
        helper = new IabHelper(activityIn);

        helper.enableDebugLogging(debug);

        logMessage("IAP: Starting setup.");

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                log("IAP: Setup finished.");

                if (!result.isSuccess())
                {
                    // On failure the raw response code and message go to native as
                    // purchaseSetupFailed. setupDone stays false, so later SKU queries are
                    // dropped.
                    final int errorCode = result.getResponse();
                    final String errorMessage = result.getMessage();
                    activity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InappPurchaseManager.purchaseSetupFailed(errorCode, errorMessage);
                        }
                    });

                    return;
                }

                // dispose can run before setup completes; in that case setup is never marked done.
                if (helper == null)
                {
                    return;
                }
                setupDone = true;
                log("IAP: Setup successful.");
            }
        });
    }

    /**
     * Static forwarder so the anonymous listeners can report through the owning instance.
     */
    public static void reportPurchaseFailure(NAPurchaseManager manager, int errorCode,
                                             String sku, String errorMessage)
    {
        manager.notifyPurchaseFailed(errorCode, sku, errorMessage);
    }

    public static void log(String message)
    {
        logMessage(message);
    }

    /**
     * The body is empty, so strings passed to log and logMessage are built and then discarded.
     */
    public static void logMessage(String message)
    {
        // Logging is disabled.
    }

    // Maps billing and verification response codes to Status ordinals.
    public static Map<Integer, Integer> buildStatusMap()
    {

        // Keys are raw codes passed to reportPurchaseFailure: billing responses, payload response
        // codes and -1003 for an unverified purchase. Several codes share a status, and any code
        // not listed becomes kStatusFail.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        // Values are ordinals. Code 4 becomes 2 (kStatusUnknownProduct), while codes 1 and -1005
        // both become 6 (kStatusCancelled).
        map.put(4, InappPurchaseManager.Status.kStatusUnknownProduct.ordinal());
        map.put(1, InappPurchaseManager.Status.kStatusCancelled.ordinal());
        map.put(-1003, InappPurchaseManager.Status.kStatusVerificationFailed.ordinal());
        map.put(-1005, InappPurchaseManager.Status.kStatusCancelled.ordinal());
        map.put(100, InappPurchaseManager.Status.kStatusVerificationConnectFailed.ordinal());
        map.put(2, InappPurchaseManager.Status.kStatusVerificationFailed.ordinal());
        map.put(99, InappPurchaseManager.Status.kStatusVerificationFailed.ordinal());
        map.put(102, InappPurchaseManager.Status.kStatusVerificationFailed.ordinal());
        map.put(103, InappPurchaseManager.Status.kStatusVerificationFailed.ordinal());

        return map;
    }

    // Releases the billing helper and clears the SKU list.
    public void dispose()
    {
        logMessage("IAP: Destroying helper.");
        // Nulling helper is what makes pending listeners return early. skuList must then be
        // queried again before any purchase is accepted.
        if (helper != null)
        {
            helper.dispose();
            helper = null;
        }
        skuList.clear();
    }

    public void setActivity(Cocos2dxActivity activityIn)
    {
        activity = activityIn;
    }

    /**
     * Walks skuList rather than the whole inventory, so owned items for pruned or never-queried
     * SKUs are ignored. Subscriptions go straight to native with status 0. Other owned items are
     * gathered and consumed in one batch, whose results come back through consumeMultiListener and
     * then consumeListener one item at a time.
     */
    public void processOwnedPurchases(Inventory inventory, boolean validate)
    {
        final Vector<Purchase> purchases = new Vector<Purchase>();
        for (final String sku : skuList)
        {
            Purchase p = inventory.getPurchase(sku);
            if (p != null && p.getItemType() == "subs")
            {
                // Subscriptions are handled here
                log("IAP: Got inapp subscription!:");
                final String productId = p.getSku();
                final String debugMessage =
                        "Successful subscription activation of sku " + p.getSku();
                final String receipt = p.getReceiptData();
                // This flag becomes the last argument of subscriptionReceived. Both callers shown
                // pass false, whereas a fresh purchase in purchaseListener passes true.
                final boolean initialSubscription = validate;
                final long purchaseTime = p.getPurchaseTime();
                activity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        InappPurchaseManager.subscriptionReceived(0, productId, debugMessage,
                                                                  receipt, purchaseTime,
                                                                  initialSubscription);
                    }
                });
            }
            else if (p != null)
            {
                purchases.add(p);
            }
        }

        // With no consumable purchases no consume call is made, and native hears nothing about
        // them.
        if (purchases.size() > 0)
        {
            logMessage("IAP: Consuming purchases:");
            for (Purchase p : purchases)
            {
                logMessage("IAP: " + p.getOrderId());
            }
            helper.consumeMultipleAsync(purchases, consumeMultiListener);
        }
    }

    /**
     * Returns false after dispose, so the caller treats the result as unhandled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return helper == null ? false : helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Result handler for the inventory query started by querySkuDetails.
     */
    public IabHelper.QueryInventoryFinishedListener inventoryListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    log("IAP: Query inventory finished.");

                    if (helper == null)
                    {
                        return;
                    }

                    if (result.isFailure())
                    {
                        // A failed query empties skuList. Every later purchase is then rejected as
                        // an unknown SKU until a new query succeeds.
                        skuList.clear();
                        log("IAP: Query inventory failed: " + result.getResponse() + " " + result.getMessage());
                        return;
                    }

                    log("IAP: Query inventory was successful.");

                    // Removals are collected and applied after the loop, because removing from a
                    // Vector while iterating it with for-each throws
                    // ConcurrentModificationException. Example: [a, android.test.x, b], where b
                    // has no details and debug is false, leaves [a].
                    Vector<String> toRemove = new Vector<String>();
                    // Drop SKUs without details, and test SKUs unless we are in debug mode
                    for (String sku : skuList)
                    {
                        if (inventory.hasDetails(sku))
                        {
                            if (sku.startsWith("android.test") && !debug)
                            {
                                toRemove.add(sku);
                            }
                        }
                        else
                        {
                            toRemove.add(sku);
                        }
                    }
                    skuList.removeAll(toRemove);

                    // Objects are joined by hand, with a comma before every entry except the
                    // first, giving {"products":[{...},{...}]}. An empty list gives
                    // {"products":[]}.
                    String skuData = "{\"products\":[";
                    boolean first = true;

                    for (String sku : skuList)
                    {
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);

                        if (skuDetails != null)
                        {
                            JsonObject jskuDetails = new JsonObject();
                            jskuDetails.addProperty("productId", skuDetails.getSku());
                            jskuDetails.addProperty("price", skuDetails.getPrice());
                            jskuDetails.addProperty("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                            // The micros string is parsed and divided by
                            // BillingUtils.MICROS_PER_UNIT to give the local price in whole units.
                            jskuDetails.addProperty("priceInLocalCurrency",
                                          Double.parseDouble(skuDetails.getPriceAmountMicros()) / BillingUtils.MICROS_PER_UNIT);
                            jskuDetails.addProperty("type", skuDetails.getSku());
                            jskuDetails.addProperty("title", skuDetails.getSku());
                            jskuDetails.addProperty("description", skuDetails.getDescription());

                            if (first)
                            {
                                first = false;
                            }
                            else
                            {
                                skuData += ",";
                            }
                            skuData += jskuDetails.toString();
                        }
                    }

                    skuData += "]}";

                    // Final copy so the Runnable can capture the finished string.
                    final String skuDataReceived = skuData;

                    activity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InappPurchaseManager.skuDataReceived(skuDataReceived);
                            log("IAP: Updated sku details in native.");
                        }
                    });

                    // Owned purchases are handled only after the SKU details have been posted to
                    // the GL thread.
                    processOwnedPurchases(inventory, false);

                    log("IAP: Initial inventory query finished.");
                }
            };

    /**
     * Result handler shared by both launch calls in launchPurchaseFlow.
     */
    public IabHelper.OnIabPurchaseFinishedListener purchaseListener =
            new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
                {
                    if (purchase != null)
                    {
                        log("IAP: Purchase finished: " +
                                    result +
                                    ", purchase: " +
                                    purchase +
                                    ", signature: " +
                                    purchase.getSignature());
                    }
                    else
                    {
                        log("IAP: Purchase failed: " + result);
                    }

                    // if we were disposed of in the meantime, quit.
                    if (helper == null)
                    {
                        return;
                    }

                    if (purchase == null)
                    {
                        // Response code 7 does not fail the purchase: a second inventory query
                        // runs, and any owned items go through processOwnedPurchases. If that
                        // query fails, it is reported with SKU "NONE". Every other null-purchase
                        // result is reported with its raw code, so 1, for example, becomes
                        // kStatusCancelled.
                        if (result.getResponse() == 7)
                        {
                            helper.queryInventoryAsync(false, null,
                                                new IabHelper.QueryInventoryFinishedListener()
                                                {
                                                    @Override
                                                    public void onQueryInventoryFinished(IabResult result,
                                                                  Inventory inventory)
                                                    {
                                                        if (helper == null)
                                                        {
                                                            return;
                                                        }
                                                        if (result.isFailure())
                                                        {
                                                            reportPurchaseFailure(
                                                                    NAPurchaseManager.this,
                                                                    result.getResponse(), "NONE",
                                                                    result.getMessage());
                                                        }
                                                        else
                                                        {
                                                            processOwnedPurchases(inventory, false);
                                                        }
                                                    }
                                                });
                        }
                        else
                        {
                            reportPurchaseFailure(NAPurchaseManager.this, result.getResponse(), "NONE",
                                                  result.getMessage());
                        }
                    }
                    else
                    {
                        final String sku = purchase.getSku();
                        // Check that the SKU is known and the purchase succeeded.
                        boolean finded = false;
                        // A SKU is accepted only if it is in skuList and the response is 0.
                        // Otherwise the raw code is reported; 0 has no statusMap entry, so an
                        // unlisted SKU with response 0 reaches native as kStatusFail (1).
                        for (String list : skuList)
                        {
                            String item = list;

                            if (sku.equals(item) && result.getResponse() == 0)
                            {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded)
                        {
                            log("IAP: Unknown SKU " + sku + "!");
                            reportPurchaseFailure(NAPurchaseManager.this, result.getResponse(), "NONE",
                                                  result.getMessage());
                            return;
                        }

                        log("IAP: Purchase has a valid SKU, starting consumption.");

                        // consume the item, so the player can buy it again.
                        if (purchase.getItemType() != "subs")
                        {
                            helper.consumeAsync(purchase, consumeListener);
                        }
                        else
                        {
                            // Pass the subscription receipt to native
                            if (purchase.getItemType() == "subs")
                            {
                                // Subscriptions skip consumption and go straight to native with
                                // status 0 and the last flag set to true.
                                final String debugMessage =
                                        "Successful subscription activation of sku " +
                                        purchase.getSku();
                                final String data = purchase.getReceiptData();
                                final long purchaseTime = purchase.getPurchaseTime();
                                activity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        InappPurchaseManager.subscriptionReceived(0, sku,
                                                                                  debugMessage,
                                                                                  data,
                                                                                  purchaseTime,
                                                                                  true);
                                    }
                                });
                            }
                        }
                    }
                }
            };

    /**
     * Handles each consumed purchase, whether it came from a single purchase or from a batch via
     * consumeMultiListener.
     */
    public IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(final Purchase purchase, IabResult result)
        {
            // if we were disposed of in the meantime, quit.
            if (helper == null)
            {
                return;
            }

            log("IAP: Consumption finished. Purchase3: " +
                        purchase +
                        ", result: " +
                        result +
                        ", signature: " +
                        purchase.getSignature());
            // The raw billing response is kept unless the purchase failed verification, in which
            // case -1003 is used.
            int status =
                    purchase.isVerified() ? result.getResponse() : -1003;
            final int finalStatus = status;
            // store original product identity
            final String productId = purchase.getSku();

            final String errorDesc = result.getMessage();
            final String transactionData = purchase.getReceiptData();

            // purchaseCompleted receives this raw status, not a Status ordinal. It is posted for
            // failures too, always with a quantity of 1.
            activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    InappPurchaseManager.purchaseCompleted(finalStatus, productId, errorDesc, transactionData, 1);
                }
            });

            // Only a status of 0 consumes the server payload. If that step fails, it is reported
            // with code 6, which statusMap lacks, so native gets kStatusFail.
            if (status == 0)
            {
                VerificationManager.consumePayload(purchase.getPayload(), new
                        VerificationManager.OnPayloadConsumedListener()
                        {
                            @Override
                            public void onPayloadConsumed(int responseCode)
                            {
                            }

                            // If consumption fails, report purchase failure
                            @Override
                            public void onPayloadConsumeFailed(int responseCode)
                            {
                                reportPurchaseFailure(NAPurchaseManager.this,
                                                      6,
                                                      "", "");
                            }
                        });
            }
            else
            {
                // consumption failed, report it
                reportPurchaseFailure(NAPurchaseManager.this, finalStatus, "", "");
            }

        }
    };

    /**
     * The two lists are paired by index, so they must be the same length. Each pair goes through
     * consumeListener, which gives one purchaseCompleted per item.
     */
    public IabHelper.OnConsumeMultiFinishedListener consumeMultiListener =
            new IabHelper.OnConsumeMultiFinishedListener()
            {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
                {
                    logMessage("IAP: MultiConsupmtion.");
                    if (helper == null)
                    {
                        return;
                    }
                    for (int i = 0; i < purchases.size(); i++)
                    {
                        Purchase purchase = purchases.get(i);
                        IabResult result = results.get(i);
                        consumeListener.onConsumeFinished(purchase, result);
                    }
                }
            };

    /**
     * This will query the SKU's and will result in a callback to the cocos classes at some point.
     */
    public void querySkuDetails(Vector<String> skuList, String payload)
    {
        logMessage("IAP: Retrieving SKU details.");
        // A call before setup succeeds, or after dispose, is dropped without any callback to
        // native.
        if (activity == null || helper == null || !setupDone)
        {
            return;
        }

        // The parameter shadows the field, so this.skuList is the stored copy. It is replaced even
        // when the query below is skipped.
        this.skuList.clear();
        this.skuList.addAll(skuList);

        helper.setPayload(payload);

        logMessage("IAP: Querying inventory.");
        // If the helper already has an async call running, no query starts and no inventory
        // callback arrives for this call.
        if (!helper.asyncInProgress)
        {
            helper.queryInventoryAsync(true, skuList, inventoryListener);
        }
    }

    /**
     * Takes space-separated SKUs and falls back to defaultSkus when the string is empty; "a b"
     * becomes [a, b] before querySkuDetails.
     */
    public void queryStaticSkuDetails(String sSkuList, String payload)
    {
        if (sSkuList.isEmpty())
        {
            sSkuList = defaultSkus;
        }
        List<String> strList = Arrays.asList(sSkuList.split(" "));
        Vector<String> vstrList = new Vector<String>(strList.size());
        vstrList.addAll(strList);
        logMessage("IAP: Static retrieving SKU details for products:" + sSkuList);
        querySkuDetails(vstrList, payload);
    }

    /**
     * Shows a short toast, then on the GL thread lifts the GL-resume block and unblocks the in-app
     * handler. This keeps the game from waiting after a purchase could not start.
     */
    public void showRetryMessage()
    {
        Toast toast = Toast.makeText(activity, "Please retry in a few seconds.",
                                     Toast.LENGTH_SHORT);
        toast.show();
        // and update the UI to unblock the user.
        activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                ((Taboo)activity).blockGLResume(false);
                ((Taboo)activity).unblockInAppHandler();
            }
        });
    }

    // Callback function for initiate the In-App Purchase.
    public void launchPurchaseFlow(final String sku, String payload, boolean requestServer)
    {
        logMessage("IAP: Launching purchase flow for " + sku);

        // Every purchase first requests a payload for the SKU from VerificationManager. Only
        // response code 1 continues; any other code, or a failed request, is reported, and 2, for
        // example, maps to kStatusVerificationFailed. requestServer picks launchServerPurchaseFlow
        // or launchPurchaseFlow.
        if (activity == null)
        {
            return;
        }

        if (helper == null)
        {
            // if we're disposed, don't continue
            return;
        }

        // The caller's payload is set on the helper, but the launch itself uses the payload
        // returned by VerificationManager.
        helper.setPayload(payload);

        if (requestServer)
        {
            VerificationManager.requestPayload(sku, new VerificationManager.OnPayloadRecievedListener()
            {
                @Override
                public void onPayloadReceived(String payload, int responseCode)
                {
                    // The payload arrives asynchronously, so activity and helper are checked again
                    // in case dispose ran in between.
                    if (activity == null || helper == null)
                    {
                        return;
                    }
                    if (responseCode != 1)
                    {
                        reportPurchaseFailure(NAPurchaseManager.this, responseCode, "", "");
                        return;
                    }

                    // In this branch GL resume is blocked only after the busy check passes.
                    // showRetryMessage lifts the block if the launch throws.
                    boolean processingCalls = helper.isBusy();
                    if (processingCalls)
                    {
                        showRetryMessage();
                    }
                    else
                    {
                        // Block GL resume
                        ((Taboo)activity).blockGLResume(true);
                        try
                        {
                            helper.launchServerPurchaseFlow(activity, sku, REQUEST_CODE,
                                                 purchaseListener, payload);
                            log("IAP: payload is:" + payload);
                        }
                        catch (Exception e)
                        {
                            showRetryMessage();
                            log("IAP: iap helper crashed.");
                        }
                    }
                }

                @Override
                public void onPayloadRequestFailed(int errorCode)
                {
                    reportPurchaseFailure(NAPurchaseManager.this, errorCode, "", "");
                }
            });
        }
        else
        {
            VerificationManager.requestPayload(sku, new VerificationManager.OnPayloadRecievedListener()
            {
                @Override
                public void onPayloadReceived(String payload, int responseCode)
                {
                    if (activity == null || helper == null)
                    {
                        return;
                    }
                    if (responseCode != 1)
                    {
                        reportPurchaseFailure(NAPurchaseManager.this, responseCode, "", "");
                        return;
                    }

                    // Block the GL Resume!
                    ((Taboo)activity).blockGLResume(true);
                    // Here the block is set before the busy check. Both the busy case and a thrown
                    // launch rely on showRetryMessage to lift it.
                    boolean processingCalls = helper.isBusy();
                    if (processingCalls)
                    {
                        showRetryMessage();
                    }
                    else
                    {
                        try
                        {
                            helper.launchPurchaseFlow(activity, sku, REQUEST_CODE,
                                                      purchaseListener, payload);
                        }
                        catch (Exception e)
                        {
                            showRetryMessage();
                            log("IAP: iap helper crashed.");
                        }
                    }
                }

                @Override
                public void onPayloadRequestFailed(int errorCode)
                {
                    reportPurchaseFailure(NAPurchaseManager.this, errorCode, "", "");
                }
            });
        }
    }

    // Reports a failed purchase to native with the mapped status.
    public final void notifyPurchaseFailed(final int responseCode, final String productId,
                                           final String info)
    {
        // Unlisted codes fall back to kStatusFail. Code 1 sends 6 (kStatusCancelled), while 7 or 0
        // send 1.
        final int status =
                statusMap.containsKey(responseCode) ? statusMap.get(responseCode) :
                        InappPurchaseManager.Status.kStatusFail.ordinal();

        activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                InappPurchaseManager.purchaseFailed(status, productId, info);
            }
        });
    }
}
