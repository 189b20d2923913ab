package org.torbezo.taboo.purchase.billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.torbezo.taboo.CrashReporter;
import org.torbezo.taboo.SingularController;
import org.torbezo.taboo.Taboo;
import org.torbezo.taboo.purchase.InappPurchaseManager;
import org.torbezo.taboo.purchase.verification.BillingVerificationManager;
import org.torbezo.taboo.purchase.verification.VerificationPurchaseResponse;

import unnamed.ListFactory;

public class TabooBillingClient implements BillingClientStateListener, PurchasesUpdatedListener,
        ProductDetailsResponseListener, BillingVerificationManager.OnPurchaseVerifiedListener {
    public static final String TAG = "TabooBillingClient";
    public static final String PREFS_NAME = "org.torbezo.taboo.BillingPreferences";
    public static final String PENDING_TOKENS_KEY = "purchaseTokensPendingConsumption";
    /**
     * The field is volatile so the double-checked locking in getInstance sees a fully built
     * instance.
     */
    public static volatile TabooBillingClient INSTANCE;
    public Taboo taboo;
    public BillingClient billingClient;
    public String accountId;
    public boolean inAppDetailsLoaded = false;
    public boolean subsDetailsLoaded = false;

    public Map<String, ProductDetails> inAppDetails = new HashMap<>();
    public Map<String, ProductDetails> subsDetails = new HashMap<>();

    public List<Purchase> purchases = new ArrayList<>();

    // region General methods

    /**
     * Gets the singleton instance of TabooBillingClient.
     * Uses double-checked locking for thread safety.
     *
     * @param taboo The game activity.
     * @return A singleton instance of {@link TabooBillingClient}
     */
    public static TabooBillingClient getInstance(Taboo taboo) {
        if (INSTANCE == null) {
            synchronized (TabooBillingClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TabooBillingClient(taboo);
                }
            }
        }
        return INSTANCE;
    }

    public TabooBillingClient(Taboo taboo) {
        this.taboo = taboo;
    }

    /**
     * Finds a purchase by its order ID.
     *
     * @param orderId The order ID to search for.
     * @return The found purchase, or null if not found.
     */
    public final Purchase findPurchaseByOrderId(String orderId) {
        return findPurchase(orderId, (id, purchase) -> purchase.getOrderId().equals(id));
    }

    /**
     * Finds a purchase by its token.
     *
     * @param token The token to search for.
     * @return The found purchase, or null if not found.
     */
    public final Purchase findPurchaseByToken(String token) {
        return findPurchase(token, (t, purchase) -> purchase.getPurchaseToken().equals(t));
    }

    /**
     * Gets the ProductDetails for a given product ID, checking both in-app and subscription types.
     *
     * @param skuId The product ID.
     * @return The {@link ProductDetails}, or null if not found.
     */
    public ProductDetails getProductDetails(String skuId) {
        if (skuId == null || skuId.isEmpty()) {
            return null;
        }
        // In-app details are checked before subscription details. A null placeholder from
        // requestProductDetails makes containsKey true, so the method returns null without looking
        // in the other map.
        if (inAppDetails.containsKey(skuId)) {
            return inAppDetails.get(skuId);
        } else if (subsDetails.containsKey(skuId)) {
            return subsDetails.get(skuId);
        }
        return null;
    }

    /**
     * Retrieves the list of pending consumption tokens from shared preferences.
     *
     * @return A list of consumption pending tokens.
     */
    public final List<String> getPendingConsumptionTokens() {
        SharedPreferences prefs = taboo.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String tokensStr = prefs.getString(PENDING_TOKENS_KEY, "");
        if (tokensStr == null || tokensStr.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // Pending tokens are kept as one whitespace-separated string, for example "t1 t2" gives
        // [t1, t2]. A blank or missing value gives an empty list. The list is a mutable copy, so
        // callers may remove from it.
        return new ArrayList<>(Arrays.asList(tokensStr.trim().split("\\s+")));
    }

    // endregion

    // region Client methods

    /**
     * Starts the purchase flow for a given product.
     *
     * @param skuId         The product SKU ID.
     * @param obfuscatedId  An obfuscated user ID.
     */
    public void startPurchaseFlow(String skuId, String obfuscatedId) {
        // A client that is not ready reports a failure and is rebuilt. The purchase is not
        // retried, so the caller must start it again.
        if (!isClientReady()) {
            String logMessage = "SERVICE_UNAVAILABLE - " + skuId;
            reportPurchaseFailure(
                    null,
                    InappPurchaseManager.Status.kStatusBillingClientUnready.ordinal(),
                    "billing client not ready",
                    logMessage
            );
            reinitialize();
            return;
        }

        // The ID is kept so that launchBillingFlow can hash it and verification can receive it.
        this.accountId = obfuscatedId;
        ProductDetails productDetails = getProductDetails(skuId);
        if (productDetails == null) {
            String logMessage = "PRODUCT_DETAILS_UNAVAILABLE - " + skuId;
            reportPurchaseFailure(
                    null,
                    InappPurchaseManager.Status.kStatusFailedGettingSKUDetails.ordinal(),
                    "product details unavailable for product: " + skuId,
                    logMessage
            );
            // Only IDs whose details never arrived are requested again. This purchase attempt
            // still ends here.
            retryMissingProductDetails();
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder detailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder();
        detailsParamsBuilder.setProductDetails(productDetails);

        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();

        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            // The first offer's token is used. A subscription flow needs an offer token.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            detailsParamsBuilder.setOfferToken(offerToken);

            flowParamsBuilder.setProductDetailsParamsList(ListFactory.listOf(detailsParamsBuilder.build()));

            // A subscription waits for the list of owned subscriptions so that an existing one can
            // be replaced. If the client is not ready, queryPurchasesByType never calls the
            // listener and no flow starts.
            queryPurchasesByType(BillingClient.ProductType.SUBS,
                    (billingResult, purchases) ->
                            launchSubscriptionUpdate(flowParamsBuilder, skuId, productDetails, billingResult, purchases));
        } else {
            flowParamsBuilder.setProductDetailsParamsList(ListFactory.listOf(detailsParamsBuilder.build()));
            launchBillingFlow(flowParamsBuilder, skuId, productDetails);
        }
    }

    /**
     * Checks if the billing client is connected and ready.
     *
     * @return true if the client is ready, false otherwise.
     */
    public final boolean isClientReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Checks if a consumption is pending for the given token.
     *
     * @param token The purchase token.
     * @return true if consumption is pending, false otherwise.
     */
    public final boolean isPendingConsumption(String token) {
        List<String> tokens = getPendingConsumptionTokens();
        return tokens.contains(token);
    }

    /**
     * Checks if a billing result is successful.
     *
     * @param billingResult The result to check.
     * @param purchases The list of purchases (can be null).
     * @return true if the result is OK, false otherwise.
     */
    public final boolean isResultOk(BillingResult billingResult, List<Purchase> purchases) {
        // Only the response code decides the result; the purchases argument is not inspected.
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            BillingUtils.getBillingResponseCodeName(code);
            return false;
        }
        // Purchases can be null, so it's okay
        return true;
    }

    /**
     * Handles the result of launching the billing flow.
     *
     * @param billingResult The result of the launch attempt.
     * @param productId     The product ID.
     */
    public final void handleLaunchResult(BillingResult billingResult, String productId) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Flow launched; block GL resume.
            taboo.blockGLResume(true);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            ProductDetails details = getProductDetails(productId);
            if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // Subscriptions are not handled here.
            } else {
                // An in-app product reported as already owned is looked up among owned purchases
                // so that an unfinished one can be processed.
                queryPurchasesByType(BillingClient.ProductType.INAPP, (result, purchases) ->
                        handleExistingInAppPurchases(productId, responseCode, billingResult, result, purchases));
            }
        } else {
            int status = BillingUtils.getBillingResponseStatus(responseCode);
            InappPurchaseManager.purchaseSetupFailed(status, billingResult.getDebugMessage());
        }
    }

    /**
     * Handles existing in-app purchases to ensure they are processed.
     *
     * @param productId         The product ID of the item being bought.
     * @param responseCode      The original response code from the launch attempt.
     * @param launchResult      The result of the launch attempt.
     * @param queryResult       The result of querying for existing purchases.
     * @param purchases         The list of existing purchases.
     */
    public final void handleExistingInAppPurchases(String productId,
                                                               int responseCode,
                                                               BillingResult launchResult,
                                                               BillingResult queryResult,
                                                               List<Purchase> purchases) {
        if (isResultOk(queryResult, purchases)) {
            // For a matching product, PURCHASED is processed again and PENDING is reported with
            // the original launch code. Any other state, and every owned purchase for a different
            // product, starts a query that checks ownership.
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // If a purchase was finished, but not acknowledged, re-process it.
                        handlePurchase(purchase);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // If a purchase is pending, don't start the same flow.
                        int status = BillingUtils.getBillingResponseStatus(responseCode);
                        InappPurchaseManager.purchaseSetupFailed(status, launchResult.getDebugMessage());
                    }
                    else {
                        queryInAppPurchaseForProduct(productId);
                    }
                }
                else {
                    queryInAppPurchaseForProduct(productId);
                }
            }
        }
    }

    /**
     * Launches the subscription update flow.
     *
     * @param flowParamsBuilder The builder for billing flow parameters.
     * @param productId         The product ID.
     * @param productDetails    The product details.
     * @param billingResult     The result of querying for existing subscriptions.
     * @param purchases         The list of active subscriptions.
     */
    public final void launchSubscriptionUpdate(BillingFlowParams.Builder flowParamsBuilder,
                                             String productId,
                                             ProductDetails productDetails, BillingResult billingResult, List<Purchase> purchases) {
        // The owned subscription with the highest purchase time is replaced. On a tie the earlier
        // one in the list is kept. With no owned subscriptions, the flow buys a new one without
        // update params.
        if (purchases.size() >= 1) {
            // Find the most recent purchase to replace.
            Purchase latestPurchase = purchases.get(0);
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseTime() > latestPurchase.getPurchaseTime()) {
                    latestPurchase = purchase;
                }
            }

            flowParamsBuilder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(latestPurchase.getPurchaseToken())
                            .setSubscriptionReplacementMode(5)
                            .build()
            );
        }
        launchBillingFlow(flowParamsBuilder, productId, productDetails);
    }

    /**
     * Verifies that the product was in the user's list of purchases.
     *
     * @param productId     The product ID to check for.
     * @param billingResult The result of querying for existing purchases.
     * @param purchases     The list of active purchases.
     */
    public final void verifyProductInPurchases(String productId,
                                             BillingResult billingResult, List<Purchase> purchases) {
        if (isResultOk(billingResult, purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)) {
                    return;
                }
            }
            // A failure is reported only when the query succeeded and no owned purchase contains
            // the product. A failed query reports nothing.
            InappPurchaseManager.purchaseSetupFailed(BillingUtils.getBillingResponseStatus(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), "Purchase token is not available in active purchases");
        }
    }
    // endregion

    // region Life cycle handling

    /**
     * Recreates the Billing Client and reconnects it.
     */
    public void resume() {
        reinitialize();
    }

    /**
     * Terminates the BillingClient's connection.
     */
    public void pause() {
        disconnectBillingClient();
    }

    /**
     * Refreshes the list of purchases if the client is ready and product details are loaded.
     */
    public void refreshPurchasesIfReady() {
        // Purchases are handled only after both detail maps have loaded, since the verification
        // type comes from product details.
        if (isClientReady() && inAppDetailsLoaded && subsDetailsLoaded) {
            queryAllPurchases();
        }
    }

    // endregion

    // region Purchase flow methods

    /**
     * Handles a list of purchases. It checks which ones have not been handled and handles them.
     *
     * @param purchases The list of purchases to handle.
     */
    public void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Processes a single purchase based on its state (purchased, pending, or unspecified).
     *
     * @param purchase The purchase to handle.
     */
    public final void handlePurchase(Purchase purchase) {
        // The purchases list is the set of purchases in progress. A purchase already in it is
        // skipped, so repeated updates and queries for the same purchase do not start a second
        // verification or consume. It is dropped from the list once handling ends, which lets a
        // later report of it be handled again.
        if (!isClientReady() || purchases.contains(purchase)) {
            return;
        }

        int purchaseState = purchase.getPurchaseState();
        String purchaseStateName = BillingUtils.getPurchaseStateName(purchaseState);

        purchase.getProducts();
        purchase.getQuantity();
        purchase.getPurchaseToken();
        // The purchase is added before the switch so that every branch, and the verification
        // callbacks, can find it again by token or order ID and remove it.
        purchases.add(purchase);

        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                // A token stored as pending consumption comes from an earlier consume that failed,
                // so it is consumed again directly without a second verification.
                if (isPendingConsumption(purchase.getPurchaseToken())) {
                    purchase.getProducts();
                    purchase.getPurchaseToken();
                    consumePurchase(purchase.getPurchaseToken());
                } else if (!purchase.isAcknowledged()) {
                    ProductTypeWrapper verificationType = null;
                    if (!purchase.getProducts().isEmpty()) {
                        ProductDetails details = getProductDetails(purchase.getProducts().get(0));
                        if (details != null) {
                            verificationType = ProductTypeWrapper.fromCode(details.getProductType());
                        }
                    }

                    // The result comes back through onPurchaseVerified or onVerificationError.
                    // Both look the purchase up in the purchases list, so it must still be there
                    // when they run. verificationType stays null when the first product has no
                    // loaded details.
                    BillingVerificationManager.verifyPurchase(purchase, verificationType, accountId, this);
                } else {
                    // An acknowledged purchase that is not pending consumption needs no further
                    // work, so it only leaves the in-flight list.
                    removePurchaseByToken(purchase.getPurchaseToken(), "purchase already acknowledged");
                }
                break;
            case Purchase.PurchaseState.PENDING:
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                // The purchase is removed by token, so a later report of the same token in the
                // PURCHASED state is not blocked by the duplicate check.
                removePurchaseByToken(purchase.getPurchaseToken(), "no handling for state " + purchaseStateName);
                break;
        }
    }

    // endregion

    // region Purchase errors and failures

    /**
     * Reports a generic purchase failure to the underlying system.
     *
     * @param purchase        The purchase that failed (can be null).
     * @param status          The recipient-specific status code for the failure.
     * @param logMessage      A detailed message for logging.
     * @param exceptionMessage The message for the crash report log.
     */
    public final void reportPurchaseFailure(Purchase purchase, int status, String logMessage, String exceptionMessage  ) {
        // The purchase leaves the in-flight list first, so it can be handled again later.
        if (purchase != null) {
            removePurchaseByToken(purchase.getPurchaseToken(), logMessage);
        }

        if (purchase != null) {
            for (String product : purchase.getProducts()) {
                // The game receives one failure per product of the purchase, always on the GL
                // thread. A null purchase reports a single failure with an empty product ID.
                taboo.runOnGLThread(() -> InappPurchaseManager.purchaseFailed(status, product, logMessage));
            }
        } else {
            taboo.runOnGLThread(() -> InappPurchaseManager.purchaseFailed(status, "", logMessage));
        }
        CrashReporter.log("PurchaseFailed - " + exceptionMessage);
    }

    /**
     * Reports a failure triggered by the BillingClient.
     *
     * @param purchase         The purchase being processed when failure occurred (can be null).
     * @param responseCode    The BillingResult response code that triggered the failure.
     */
    public final void reportBillingError(Purchase purchase, int responseCode) {
        String responseCodeName = BillingUtils.getBillingResponseCodeName(responseCode);
        String logMessage = "billing failed with response code " + responseCodeName + " (" + responseCode + ")";

        reportPurchaseFailure(
                purchase,
                BillingUtils.getBillingResponseStatus(responseCode),
                logMessage,
                purchase != null ?  responseCodeName + " - " + purchase.getProducts() : responseCodeName
        );
    }

    // Next 2 implementations are for purchase verification callbacks
    @Override
    public void onPurchaseVerified(VerificationPurchaseResponse response) {
        Purchase purchase = findPurchaseByOrderId(response.getOrderId());
        String purchaseToken = purchase.getPurchaseToken();

        if (!response.isVerified()) {
            // Purchase has not been seen as valid; report failure.
            response.getProductId();
            response.getPurchaseToken();
            reportVerificationFailure(purchase, response.getStatus());
            // Status 100 re-processes the purchase.
            if (response.getStatus() == 100) {
                handlePurchase(purchase);
            }
            return;
        }

        // Get the product type.
        ProductTypeWrapper typeWrapper = null;
        ProductDetails detail = null;
        if (!purchase.getProducts().isEmpty()) {
            detail = getProductDetails(purchase.getProducts().get(0));
            if (detail != null) {
                typeWrapper = ProductTypeWrapper.fromCode(detail.getProductType());
            }
        }
        SingularController.logIapRevenue(detail, purchase);
        ProductTypeWrapper finalTypeWrapper = typeWrapper;
        taboo.runOnGLThread(() -> {
            if (finalTypeWrapper == ProductTypeWrapper.SUB) {
                InappPurchaseManager.subscriptionReceived(0,
                        response.getProductId(),
                        "", response.getOrderId(),
                        purchase.getPurchaseTime(),
                        true);
            } else {
                InappPurchaseManager.purchaseCompleted(0, response.getProductId(),
                        response.getPurchaseToken(), response.getOrderId(), purchase.getQuantity());
            }
        });

        // A verified purchase whose type could not be found stays in the purchases list, so the
        // duplicate check in handlePurchase keeps skipping it.
        if (typeWrapper == ProductTypeWrapper.IN_APP) {
            // In-app products are consumed with "consumeAsync".
            consumePurchase(purchaseToken);
        } else if (typeWrapper == ProductTypeWrapper.SUB) {
            // Subscriptions are acknowledged.
            acknowledgePurchase(purchaseToken);
        } else {
            // Don't remove the purchase from the list.
            Objects.toString(typeWrapper);
        }
    }

    /**
     * Reports a verification failure using a verification code.
     *
     * @param purchase         The purchase that failed (can be null).
     * @param verificationCode The verification code.
     */
    public final void reportVerificationFailure(Purchase purchase, int verificationCode) {
        String errorName = BillingUtils.getVerificationCodeName(verificationCode);
        String logMessage = "verification failed with status " + errorName + " (" + verificationCode + ")";

        reportPurchaseFailure(
                purchase,
                BillingUtils.getVerificationStatus(verificationCode),
                logMessage,
                purchase != null ? errorName + " - " + purchase.getProducts() : errorName
        );
    }

    @Override
    public void onVerificationError(int error, String purchaseToken, String orderId) {
        BillingUtils.getVerificationCodeName(error);

        Purchase purchase = null;
        // The token is preferred over the order ID. When both are missing or empty, the failure is
        // reported with a null purchase.
        if (purchaseToken != null && !purchaseToken.isEmpty()) {
            purchase = findPurchaseByToken(purchaseToken);
        }
        else if (orderId != null && !orderId.isEmpty()) {
            purchase = findPurchaseByOrderId(orderId);
        }

        reportVerificationFailure(purchase, error);
    }

    // endregion

    // region Removing purchases

    /**
     * Removes a purchase entry from the local list using its token.
     *
     * @param token         The purchase token to remove.
     * @param logMessage    A message indicating the reason for removal.
     */
    public final void removePurchaseByToken(String token, String logMessage) {
        Purchase purchase = findPurchaseByToken(token);
        if (purchase != null) {
            // Only the first matching purchase is removed.
            purchases.remove(purchase);
        }
    }

    // endregion

    // region BillingClient methods

    public final void queryAllPurchases() {
        // Only the in-app query reports startingPurchasesProcessed on success. A failure of either
        // query reports it with an empty string.
        queryPurchases(BillingClient.ProductType.INAPP);
        queryPurchases(BillingClient.ProductType.SUBS);
    }

    public final void queryPurchases(String type) {
        queryPurchasesByType(type, (result, purchases) ->
                onPurchasesQueried(type, result, purchases));
    }

    public final void onPurchasesQueried(String type, BillingResult result, List<Purchase> purchases) {
        if (!isResultOk(result, purchases)) {
            // Let game know we processed starting purchases anyway.
            taboo.runOnGLThread(() -> InappPurchaseManager.startingPurchasesProcessed(""));
            return;
        }

        handlePurchases(purchases);
        if (type.equals(BillingClient.ProductType.INAPP)) {
            String productIds = "";
            for (Purchase purchase : purchases) {
                for (String product : purchase.getProducts()) {
                    // Each product is prefixed with ";", so products a and b give ";a;b". No
                    // purchases gives "".
                    productIds += ";" + product;
                }
            }
            String finalProductIds = productIds;
            taboo.runOnGLThread(() -> InappPurchaseManager.startingPurchasesProcessed(finalProductIds));
        }
    }

    /**
     * Only IDs with a null placeholder are re-requested; details that already loaded are not
     * fetched again.
     */
    public final void retryMissingProductDetails() {
        if (!isClientReady()) return;
        List<String> inappProductIds = new ArrayList<>();
        List<String> subsProductIds = new ArrayList<>();

        inAppDetails.forEach((key, value) -> {
            if (value == null) inappProductIds.add(key);
        });
        subsDetails.forEach((key, value) -> {
            if (value == null) subsProductIds.add(key);
        });

        queryMissingProductDetails(inappProductIds, subsProductIds);
    }

    public void queryMissingProductDetails(List<String> inappProductIds, List<String> subsProductIds) {
        // Both flags are cleared so that onProductDetailsResponse sends product data and queries
        // purchases again once the re-requested details arrive.
        subsDetailsLoaded = false;
        inAppDetailsLoaded = false;

        requestProductDetails(inappProductIds, ProductTypeWrapper.IN_APP);
        requestProductDetails(subsProductIds, ProductTypeWrapper.SUB);
    }

    public final void requestProductDetails(List<String> productIds, ProductTypeWrapper productType) {
        if (productIds.isEmpty()) return;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        String typeCode = (productType == ProductTypeWrapper.SUB) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        Map<String, ProductDetails> detailsMap = (productType == ProductTypeWrapper.SUB) ? subsDetails : inAppDetails;

        for (String productId : productIds) {
            // A null placeholder marks an ID that was requested but has not arrived yet.
            // retryMissingProductDetails uses these entries to know what to ask for again, and
            // sendProductDataToGame filters them out.
            if (!detailsMap.containsKey(productId)) {
                detailsMap.put(productId, null);
            }
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(typeCode)
                            .build());
        }

        // The placeholders are recorded even when the client is not ready, so a later retry still
        // knows which IDs are missing.
        if (!isClientReady()) return;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * When the client is not ready, the listener is never called.
     */
    public final void queryPurchasesByType(String productType, PurchasesResponseListener listener) {
        if (!isClientReady()) return;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * The old connection ends before a new client is built and connected, so only one client is
     * ever held.
     */
    public final void reinitialize(){
        disconnectBillingClient();
        createBillingClient();
        connect();
    }

    public final void queryInAppPurchaseForProduct(String skuId) {
        if (skuId == null || skuId.isEmpty()) {
            return;
        }

        queryPurchasesByType(BillingClient.ProductType.INAPP,
                (result, purchases) ->
                        verifyProductInPurchases(skuId, result, purchases));
    }

    public final void sendProductDataToGame() {
        try {
            // Null placeholders for IDs without details are left out of the data sent to the game.
            List<ProductDetails> allDetails = Stream.concat(inAppDetails.entrySet().stream(), subsDetails.entrySet().stream())
                    .filter(entry -> entry.getValue() != null)
                    .map(Map.Entry::getValue)
                    .collect(Collectors.toList());

            JsonObject data = new JsonObject();
            JsonArray jsonProducts = new JsonArray();
            for (ProductDetails productDetails : allDetails) {
                jsonProducts.add(BillingUtils.productDetailsToJson(productDetails));
            }
            data.add("products", jsonProducts);

            taboo.runOnGLThread(() -> InappPurchaseManager.skuDataReceived(data.toString()));
        } catch (Exception e) {
        }
    }

    // endregion

    // region BillingClient listeners

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        billingResult.getResponseCode();
        billingResult.getDebugMessage();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @NonNull QueryProductDetailsResult productDetailsResult) {

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            billingResult.getResponseCode();
            billingResult.getDebugMessage();
            return;
        }

        List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
        // An empty response returns early, so the loaded flag for that type stays unchanged.
        if (productDetailsList.isEmpty()) return;

        checkProductDetails(productDetailsList);

        // Each request holds a single product type, so the type of the first item stands for the
        // whole response.
        String productType = productDetailsList.get(0).getProductType();
        Map<String, ProductDetails> detailsMap;
        if (productType.equals(BillingClient.ProductType.SUBS)) {
            detailsMap = subsDetails;
            subsDetailsLoaded = true;
        } else {
            detailsMap = inAppDetails;
            inAppDetailsLoaded = true;
        }

        for (ProductDetails detail : productDetailsList) {
            detailsMap.put(detail.getProductId(), detail);
        }

        // Product data goes to the game and purchases are queried only after both types have
        // loaded. This is because purchase handling reads the product type from these maps.
        if (subsDetailsLoaded && inAppDetailsLoaded) {
            sendProductDataToGame();
            queryAllPurchases();
        }
    }

    public final void checkProductDetails(List<ProductDetails> productDetailsList) {
        if (productDetailsList != null) {
            productDetailsList.isEmpty();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // OK or ITEM_ALREADY_OWNED without a purchase list is reported as a billing error
                // with no purchase.
                if (purchases == null) {
                    reportBillingError(null, responseCode);
                } else {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                // Not reported.
                return;
            default:
                // A failure is reported once per purchase. With no purchases, it is reported once
                // with a null purchase.
                if (purchases == null || purchases.isEmpty()) {
                    reportBillingError(null, responseCode);
                } else {
                    // Report for each purchase failed.
                    for (Purchase purchase : purchases) {
                        reportBillingError(purchase, responseCode);
                    }
                }
                break;
        }
    }

    // endregion

    // region Method members
    public final void launchBillingFlow(BillingFlowParams.Builder flowParamsBuilder,
                                   String productId, ProductDetails productDetails) {
        if (accountId != null && !accountId.isEmpty()) {
            try {
                final String hashedAccountId = BillingUtils.sha256Base64(accountId);
                if (hashedAccountId != null) flowParamsBuilder.setObfuscatedAccountId(hashedAccountId);
            } catch (Exception e) {
            }
        }
        BillingResult billingResult = billingClient.launchBillingFlow(taboo, flowParamsBuilder.build());
        handleLaunchResult(billingResult, productId);
    }

    /**
     * Pending purchases are enabled for one-time products, and the service reconnects
     * automatically. If building fails, the exception is logged and the field keeps its previous
     * value.
     */
    public final void createBillingClient() {
        try {
            billingClient = BillingClient.newBuilder(taboo)
                    .setListener(this)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                    )
                    .enableAutoServiceReconnection()
                    .build();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public final void disconnectBillingClient() {
        // Setting the field to null makes isClientReady false until createBillingClient runs
        // again.
        if (billingClient == null) return;
        billingClient.endConnection();
        billingClient = null;
    }

    public final void consumePurchase(String token) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) ->
                onConsumeResult(billingResult, purchaseToken));
    }

    public final void acknowledgePurchase(String token) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        billingClient.acknowledgePurchase(params, (billingResult) ->
                onAcknowledgeResult(token, billingResult));
    }

    public final void connect() {
        // A connection is started only when the client is not ready. An IllegalStateException from
        // startConnection is logged rather than thrown.
        if (!isClientReady()) {
            try {
                billingClient.startConnection(this);
            } catch (IllegalStateException e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Helper method to find a purchase from the list of stored purchases.
     *
     * @param searchValue The value to match against.
     * @param matcher A {@link BiPredicate} to check for a match (e.g., match by order ID or token).
     * @return The found {@link Purchase} object, or null if no match is found.
     */
    public final Purchase findPurchase(String searchValue, BiPredicate<String, Purchase> matcher) {
        // This is a linear scan in insertion order, and the first match wins.
        for (Purchase purchase : purchases) {
            if (matcher.test(searchValue, purchase)) {
                return purchase;
            }
        }
        return null;
    }
    // endregion

    //region Callbacks
    public final void onAcknowledgeResult(String token, BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            // The purchase leaves the in-flight list whether or not the acknowledgement succeeded.
            removePurchaseByToken(token, "acknowledgement success");
        } else {
            removePurchaseByToken(token, "acknowledgement failed with code " + BillingUtils.getBillingResponseCodeName(code));
        }
    }

    public final void onConsumeResult(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            removePurchaseByToken(purchaseToken, "successfully consumed");
            // The consume succeeded, so the token no longer needs a retry on the next
            // handlePurchase.
            removePendingConsumption(purchaseToken);
        } else {
            BillingUtils.getBillingResponseCodeName(responseCode);
            billingResult.getDebugMessage();
            Purchase purchase = null;

            // DEVELOPER_ERROR reports nothing, and ITEM_NOT_OWNED is reported as a purchase
            // failure. Any other code saves the token so the next handlePurchase of this purchase
            // consumes it again. In every case the purchase leaves the in-flight list below.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    purchase = findPurchaseByToken(purchaseToken);
                    if (purchase != null) {
                        purchase.getPurchaseState();
                    }
                }
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> reportBillingError(findPurchaseByToken(purchaseToken), responseCode);
                default -> addPendingConsumption(purchaseToken);
            }
            removePurchaseByToken(purchaseToken, "consumption completed with code " + BillingUtils.getBillingResponseCodeName(responseCode));
        }
    }

    public final void removePendingConsumption(String purchaseToken) {
        if (!isPendingConsumption(purchaseToken)) return;

        List<String> purchaseTokens = getPendingConsumptionTokens();
        purchaseTokens.remove(purchaseToken);

        StringBuilder tokensBuilder = new StringBuilder();
        for(String t: purchaseTokens) {
            tokensBuilder.append(t).append(" ");
        }
        // The remaining tokens are joined back with single spaces, for example [t1, t3] gives "t1
        // t3". An empty list stores "".
        String updatedTokens = tokensBuilder.toString().trim();

        SharedPreferences prefs = taboo.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.getString(PENDING_TOKENS_KEY, "");
        prefs.edit().putString(PENDING_TOKENS_KEY, updatedTokens).apply();
    }

    public final void addPendingConsumption(String purchaseToken) {
        // A token is stored once only, so repeated consume failures do not add duplicates.
        if (isPendingConsumption(purchaseToken)) return;
        SharedPreferences prefs = taboo.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String tokens = prefs.getString(PENDING_TOKENS_KEY, "");
        // The new token is appended after a space and the result is trimmed, so "" becomes "t1"
        // and "t1" becomes "t1 t2". This keeps the split in getPendingConsumptionTokens free of
        // empty entries.
        tokens = tokens + " " + purchaseToken;
        editor.putString(PENDING_TOKENS_KEY, tokens.trim());
        editor.apply();
    }
    // endregion
}
