/*
 * Drives a bound billing service through raw Binder transactions: startSetup binds and keeps the
 * IBinder, and call sends one Bundle under a CALL_ code and reads the reply. Inventory and consume
 * requests run on a new thread through runAsync and report through finishAsync. A purchase takes
 * two steps: launchPurchaseFlow asks for a buy intent and starts it, then handleActivityResult
 * matches the result and checks the purchase off the main thread. skuTypes, filled by inventory
 * queries, decides the item type a later purchase is sent under. startSetup must have connected
 * before any other call; dispose unbinds.
 */
package org.torbezo.taboo.purchase.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torbezo.taboo.purchase.verification.VerificationManager;

/**
 * Binds to the alternate store's billing service and runs its operations. Calls to the service
 * are transactions carrying one Bundle each way. Inventory queries, consumption and the check of a
 * purchase's payload run on a worker thread; every listener is called on the main thread. One
 * operation runs at a time, a purchase flow included until its activity result arrives.
 */
public class IabHelper
{
    /**
     * The inventory loop compares types with ==, so item types must be these exact constants, as
     * ITEM_TYPES holds them.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Non-negative codes come from the store; the negative IABHELPER_ codes are made by this class
     * for failures on its own side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String STORE_PACKAGE = "com.catappult.store";
    public static final String BIND_ACTION = "com.catappult.store.billing.BIND";
    /**
     * Transaction codes passed to IBinder.transact; the service chooses the operation from the
     * code, not from the Bundle.
     */
    private static final int CALL_SKU_DETAILS = 1;
    private static final int CALL_BUY_INTENT = 2;
    private static final int CALL_PURCHASES = 3;
    private static final int CALL_CONSUME = 4;

    private static final String TAG = "IabHelper";
    /**
     * Queried in this order, so inapp is handled before subs in each inventory query.
     */
    private static final String[] ITEM_TYPES = {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS};

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Set true when an operation starts and cleared on the main thread just before its listener
     * runs, or on a purchase failure path. Nothing here refuses a second operation while it is
     * true; callers check isBusy.
     */
    public boolean asyncInProgress;

    private final Context context;
    /**
     * Listeners are posted through this handler, so they run on the main thread whatever thread
     * did the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Null until the service connects and again after a disconnect or dispose; call then throws,
     * which each operation reports as IABHELPER_REMOTE_EXCEPTION.
     */
    private IBinder service;
    private ServiceConnection serviceConnection;
    private String payload;
    /**
     * SKU to the item type its details were found under, read by launchPurchaseFlow; a SKU never
     * queried is bought as inapp.
     */
    private final Map<String, String> skuTypes = new HashMap<String, String>();
    /**
     * Starts at 0; handleActivityResult also needs a pending purchaseListener, so a result with a
     * matching code but no pending purchase is ignored.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx)
    {
        // The application context is kept so the service binding does not depend on the lifetime
        // of the activity that built the helper.
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable)
    {
        debugLogging = enable;
    }

    private void logDebug(String message)
    {
        if (debugLogging)
        {
            Log.d(TAG, message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                logDebug("Billing service connected.");
                service = binder;
                // Runs on each connection, so a reconnect after onServiceDisconnected reports
                // setup success again.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                service = null;
            }
        };
        // The empty-query check short-circuits, so bindService is not tried when no service
        // resolves; serviceConnection is reset so dispose does not unbind a connection that was
        // never bound.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty() ||
            !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
        {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                                                      "Billing service unavailable on device."));
        }
    }

    public void dispose()
    {
        if (serviceConnection != null)
        {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * The account payload the store records with purchases.
     */
    public void setPayload(String payloadIn)
    {
        payload = payloadIn;
    }

    public boolean isBusy()
    {
        return asyncInProgress;
    }

    /**
     * Adds the package name into the caller's Bundle, transacts synchronously (flags 0) and reads
     * the reply with this class's loader so Parcelable values can be unmarshalled. Both parcels
     * are recycled in finally, even when transact throws.
     */
    private Bundle call(int code, Bundle args) throws Exception
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            args.putString("package", context.getPackageName());
            data.writeBundle(args);
            service.transact(code, data, reply, 0);
            return reply.readBundle(getClass().getClassLoader());
        }
        finally
        {
            data.recycle();
            reply.recycle();
        }
    }

    private Bundle args(String type)
    {
        Bundle args = new Bundle();
        args.putString("type", type);
        return args;
    }

    /**
     * The signature stays null. A purchase without developerPayload has a null payload and is
     * unverified; otherwise VerificationManager decides for that SKU and payload. Malformed JSON
     * throws to the caller.
     */
    private Purchase checkedPurchase(String itemType, String json) throws Exception
    {
        Purchase purchase = new Purchase(itemType, json, null);
        purchase.verified = purchase.getPayload() != null &&
                            VerificationManager.isPayloadIssued(purchase.getSku(), purchase.getPayload());
        return purchase;
    }

    /**
     * The flag is set on the calling thread before the worker starts, so isBusy is already true
     * when runAsync returns.
     */
    private void runAsync(final Runnable work)
    {
        asyncInProgress = true;
        new Thread(work).start();
    }

    /**
     * The flag is cleared inside the posted task, before the callback, so a listener may start the
     * next operation.
     */
    private void finishAsync(final Runnable callback)
    {
        mainHandler.post(() -> {
            asyncInProgress = false;
            callback.run();
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        runAsync(() -> {
            Inventory inventory = new Inventory();
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            try
            {
                for (String type : ITEM_TYPES)
                {
                    Bundle owned = call(CALL_PURCHASES, args(type));
                    // A reply without this list throws inside the loop; the query is then reported
                    // as IABHELPER_REMOTE_EXCEPTION along with whatever was already put into the
                    // inventory.
                    for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
                    {
                        Purchase purchase = checkedPurchase(type, json);
                        // An unverified subscription is left out; an unverified item is consumed
                        // and reported as unverified.
                        if (purchase.verified || type == ITEM_TYPE_INAPP)
                        {
                            // Keyed by SKU, so a later purchase of the same SKU replaces the
                            // earlier one.
                            inventory.purchaseMap.put(purchase.getSku(), purchase);
                        }
                    }
                    // Without querySkuDetails or with a null list, no details are asked for and
                    // skuTypes keeps its earlier entries.
                    if (querySkuDetails && moreSkus != null)
                    {
                        Bundle query = args(type);
                        // The list is copied because putStringArrayList needs an ArrayList.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                        for (String json : call(CALL_SKU_DETAILS, query).getStringArrayList("DETAILS_LIST"))
                        {
                            SkuDetails details = new SkuDetails(json);
                            inventory.skuMap.put(details.getSku(), details);
                            // If both types list the same SKU, subs wins because it is queried
                            // second: a SKU found under inapp and then subs is bought as subs.
                            skuTypes.put(details.getSku(), type);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
            }
            // result is reassigned, so a final copy is needed for the lambda to capture.
            final IabResult finalResult = result;
            finishAsync(() -> listener.onQueryInventoryFinished(finalResult, inventory));
        });
    }

    /**
     * Consumes by token under the purchase's item type and never throws; a reply without
     * RESPONSE_CODE reads as 0, which counts as success.
     */
    private IabResult consume(Purchase purchase)
    {
        try
        {
            Bundle args = args(purchase.getItemType());
            args.putString("token", purchase.getToken());
            int response = call(CALL_CONSUME, args).getInt("RESPONSE_CODE");
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " :
                                            "Error consuming sku ") + purchase.getSku());
        }
        catch (Exception e)
        {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        runAsync(() -> {
            IabResult result = consume(purchase);
            finishAsync(() -> listener.onConsumeFinished(purchase, result));
        });
    }

    /**
     * Purchases are consumed one after another on one thread; results line up with purchases by
     * index, one failure does not stop the rest, and an empty list gives two empty lists.
     */
    public void consumeMultipleAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
    {
        runAsync(() -> {
            List<IabResult> results = new ArrayList<IabResult>();
            for (Purchase purchase : purchases)
            {
                results.add(consume(purchase));
            }
            finishAsync(() -> listener.onConsumeMultiFinished(purchases, results));
        });
    }

    /**
     * Asks the store for the purchase screen of the SKU and starts it; the result arrives through
     * handleActivityResult. The item type is the one the SKU's details were found under.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCodeIn,
                                   OnIabPurchaseFinishedListener listener, String developerPayload)
    {
        // Unlike the other operations, the buy-intent request runs synchronously on the calling
        // thread; the flag stays set until handleActivityResult or a failure clears it.
        asyncInProgress = true;
        // Example: a SKU recorded as subs in the last details query is sent with type subs; any
        // other SKU goes as inapp.
        String type = skuTypes.containsKey(sku) ? skuTypes.get(sku) : ITEM_TYPE_INAPP;
        IabResult failure;
        try
        {
            Bundle args = args(type);
            args.putString("sku", sku);
            args.putString("developerPayload", developerPayload);
            args.putString("account", payload);
            Bundle buy = call(CALL_BUY_INTENT, args);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                // The pending state is stored before the activity starts, so handleActivityResult
                // can match its result.
                requestCode = requestCodeIn;
                purchasingItemType = type;
                purchaseListener = listener;
                act.startActivityForResult(buy.getParcelable("BUY_INTENT"), requestCodeIn);
                return;
            }
            failure = new IabResult(response, "Unable to buy item " + sku);
        }
        catch (Exception e)
        {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On failure the flag is cleared and the listener is called directly on the calling
        // thread, not through the main handler.
        asyncInProgress = false;
        listener.onIabPurchaseFinished(failure, null);
    }

    public void launchServerPurchaseFlow(Activity act, String sku, int requestCodeIn,
                                         OnIabPurchaseFinishedListener listener, String developerPayload)
    {
        // Same flow as launchPurchaseFlow; nothing server-specific is done here.
        launchPurchaseFlow(act, sku, requestCodeIn, listener, developerPayload);
    }

    /**
     * Takes the store's answer to the purchase flow. Returns false for other request codes.
     */
    public boolean handleActivityResult(int requestCodeIn, int resultCode, Intent data)
    {
        // A second result with the same code returns false, since the listener is cleared when the
        // first one is handled.
        if (requestCodeIn != requestCode || purchaseListener == null)
        {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before any callback, so a result is handled at most once.
        purchaseListener = null;
        final String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // No data counts as a user cancel; a missing RESPONSE_CODE extra reads as 0, which counts
        // as success.
        final int response = data == null ? IABHELPER_USER_CANCELLED : data.getIntExtra("RESPONSE_CODE", 0);
        logDebug("Purchase result " + resultCode + ", response " + response);
        // Example: RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever the response; RESULT_OK
        // with response 7 passes 7 through; RESULT_OK with response 0 but no purchase data passes
        // 0 with a null purchase.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || json == null)
        {
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED :
                                                         response, "Purchase not completed."), null);
            return true;
        }
        // Copied before the worker starts, so the type is the one this purchase was launched with.
        final String type = purchasingItemType;
        // The check runs on a new thread and reports through finishAsync, so asyncInProgress stays
        // true until the listener is posted to the main thread.
        new Thread(() -> {
            Purchase purchase;
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            try
            {
                purchase = checkedPurchase(type, json);
                // An unverified purchase is dropped here and reported as
                // IABHELPER_VERIFICATION_FAILED with a null purchase, while an inventory query
                // keeps unverified inapp items.
                if (!purchase.verified)
                {
                    purchase = null;
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase verification failed.");
                }
            }
            catch (Exception e)
            {
                purchase = null;
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Bad purchase data: " + e);
            }
            final Purchase finalPurchase = purchase;
            final IabResult finalResult = result;
            finishAsync(() -> listener.onIabPurchaseFinished(finalResult, finalPurchase));
        }).start();
        return true;
    }
}
