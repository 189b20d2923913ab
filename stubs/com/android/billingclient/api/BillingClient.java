// Stand-in for the Play Billing library's client together with the Play Store's side: catalogue, sales and owned purchases. Sells only priced products, answers ITEM_ALREADY_OWNED for an in-app product still owned. Unpaid unless a test sets paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import store.Catalogue;

public class BillingClient {
    private static final String TAG = "BillingClientStub";
    /** Only test code sets this; until then every flow ends cancelled. */
    public static volatile boolean paid;
    /** Every purchase the store sold, by token. */
    public static final Map<String, Purchase> sold = new ConcurrentHashMap<>();
    /** Purchases owned until consumed (in-app) or kept acknowledged (subscriptions), by token. */
    public static final Map<String, Purchase> owned = Collections.synchronizedMap(new LinkedHashMap<>());

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Sells a catalogue product on sale if the buyer paid; the purchase stays owned until consumed or acknowledged. */
    public static Purchase sell(String productId, String accountId) {
        if (!paid || !Catalogue.onSale(productId)) return null;
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("quantity", 1)
                    .put("obfuscatedAccountId", accountId);
            Purchase purchase = new Purchase(json.toString(), "");
            sold.put(purchase.getPurchaseToken(), purchase);
            owned.put(purchase.getPurchaseToken(), purchase);
            Log.d(TAG, "sold " + purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, ready ? "" : "Service disconnected");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        // Setup always reports success on the main looper unless endConnection came first, and
        // onBillingServiceDisconnected is never called, unlike the library, where the connection
        // can drop.
        post(() -> {
            ready = !ended;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ended = true;
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            JsonObject entry = Catalogue.products.get(p.productId);
            Log.d(TAG, "queryProductDetails " + p.productId + " " + p.productType + (entry == null ? " unknown" : ""));
            if (entry != null && entry.get("type").getAsString().equals(p.productType)) found.add(new ProductDetails(entry));
        }
        post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned.values()) {
                JsonObject entry = Catalogue.products.get(p.getProducts().get(0));
                if (entry != null && entry.get("type").getAsString().equals(params.productType)) list.add(p);
            }
        }
        Log.d(TAG, "queryPurchases " + params.productType + ": " + list.size());
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams p = params.productDetailsParamsList.get(0);
        String productId = p.productDetails.getProductId();
        Log.d(TAG, "launchBillingFlow " + productId + " offer " + p.offerToken + " account " + params.obfuscatedAccountId + " paid " + paid);
        if (!Catalogue.onSale(productId)) return result(BillingResponseCode.ITEM_UNAVAILABLE);
        if (p.productDetails.getProductType().equals(ProductType.INAPP) && ownsProduct(productId)) return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        // No purchase screen is shown: the static paid flag decides the sale, and the listener
        // hears of it on the main looper, where the library would wait for the user.
        if (ready) {
            post(() -> {
                Purchase purchase = sell(productId, params.obfuscatedAccountId);
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                if (params.subscriptionUpdateParams != null) owned.remove(params.subscriptionUpdateParams.oldPurchaseToken);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            });
        }
        return result(BillingResponseCode.OK);
    }

    private static boolean ownsProduct(String productId) {
        synchronized (owned) {
            for (Purchase p : owned.values()) if (p.getProducts().contains(productId)) return true;
        }
        return false;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Log.d(TAG, "consume " + params.purchaseToken);
        post(() -> l.onConsumeResponse(result(!ready || owned.remove(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Log.d(TAG, "acknowledge " + params.purchaseToken);
        post(() -> {
            Purchase p = owned.get(params.purchaseToken);
            if (ready && p != null) {
                try {
                    owned.put(params.purchaseToken, new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), ""));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            l.onAcknowledgePurchaseResponse(result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        /**
         * Ignored: sales here are never pending, unlike the library, where a purchase can wait in
         * the PENDING state.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        /**
         * Ignored, unlike the library, which then reconnects on its own when the service drops.
         */
        public Builder enableAutoServiceReconnection() { return this; }

        /**
         * Unlike the library, which throws when no listener is set, this builds with a null
         * listener, and launchBillingFlow then fails only once its result is posted.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }
}
