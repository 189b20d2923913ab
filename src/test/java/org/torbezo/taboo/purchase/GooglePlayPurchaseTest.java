/*
 * Exercises the in-app purchase path under Robolectric: requests go through InappPurchaseManager
 * to TabooBillingClient, and each result shows up as a recorded call in NativeCalls, which the
 * tests read back by name. setUp resets all shared static state before building a Taboo activity,
 * so every test starts with no purchases and a fresh client. This state is NativeCalls,
 * BillingClient's paid flag and its sold and owned maps, and the TabooBillingClient singleton.
 * Most tests call loadDetails first, because purchases depend on the product query having
 * finished. await runs main-looper tasks until a condition holds, so assertions see the
 * asynchronous answers.
 */
package org.torbezo.taboo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.torbezo.taboo.purchase.StoreSetup.await;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.torbezo.taboo.NativeCalls;
import org.torbezo.taboo.Taboo;
import org.torbezo.taboo.purchase.InappPurchaseManager.Status;
import org.torbezo.taboo.purchase.billing.BillingUtils;
import org.torbezo.taboo.purchase.billing.ProductTypeWrapper;
import org.torbezo.taboo.purchase.billing.TabooBillingClient;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    /**
     * Kept so the resume test can pause and resume the same activity the client was created with.
     */
    private ActivityController<Taboo> controller;
    private TabooBillingClient client;

    @Before
    public void setUp() throws Exception {
        StoreSetup.install();
        NativeCalls.clear();
        BillingClient.paid = false;
        BillingClient.sold.clear();
        BillingClient.owned.clear();
        // Clearing the singleton makes getInstance below build a new client bound to this test's
        // activity instead of reusing the previous test's one.
        TabooBillingClient.INSTANCE = null;
        controller = Robolectric.buildActivity(Taboo.class).setup();
        client = TabooBillingClient.getInstance(controller.get());
        // Purchases started before the connection is ready would take the unready path, so every
        // test waits here.
        await(client::isClientReady);
        InappPurchaseManager.setUseBillingLibrary();
    }

    private void loadDetails() throws Exception {
        // The in-app ids come first and the subscription ids second, space-separated, with an
        // empty third list; the JSON types asserted later ("inapp" for coins_100 and bonus_pack,
        // "subs" for vip_monthly) follow this split.
        InappPurchaseManager.sQuerryInventoryAndSKUs("coins_100 bonus_pack", "vip_monthly", "");
        // The startingPurchasesProcessed call is used as the signal that the product query and
        // purchase refresh have finished.
        await(() -> !NativeCalls.named("startingPurchasesProcessed").isEmpty());
    }

    private static List<String> calls(String name) {
        return NativeCalls.named(name);
    }

    /**
     * Builds the expected purchaseFailed text with the status as its ordinal, e.g.
     * failed(kStatusCancelled, "", msg) gives "purchaseFailed(<ordinal>,,msg)", so expectations
     * follow the enum's order.
     */
    private static String failed(Status status, String product, String message) {
        return "purchaseFailed(" + status.ordinal() + "," + product + "," + message + ")";
    }

    @Test
    public void productDetailsReachNativeWithPriceFields() throws Exception {
        loadDetails();
        String call = calls("skuDataReceived").get(0);
        JsonObject byId = new JsonObject();
        // substring(16, length - 1) strips the 16 characters of "skuDataReceived(" and the closing
        // parenthesis, leaving the JSON payload; products are then keyed by productId so the
        // assertions do not depend on their order.
        for (JsonElement p : JsonParser.parseString(call.substring(16, call.length() - 1)).getAsJsonObject().getAsJsonArray("products")) {
            byId.add(p.getAsJsonObject().get("productId").getAsString(), p);
        }
        assertEquals(JsonParser.parseString("{\"productId\":\"coins_100\",\"price\":\"$0.99\",\"priceCurrencyCode\":\"USD\",\"priceInLocalCurrency\":0.99,"
                + "\"type\":\"inapp\",\"title\":\"100 coins\",\"description\":\"A bag of 100 coins\"}"), byId.get("coins_100"));
        assertEquals(JsonParser.parseString("{\"productId\":\"vip_monthly\",\"price\":\"$4.99\",\"priceCurrencyCode\":\"USD\",\"priceInLocalCurrency\":4.99,"
                + "\"type\":\"subs\",\"title\":\"VIP\",\"description\":\"Monthly VIP pass\"}"), byId.get("vip_monthly"));
        // A product without a price is still reported, with empty price strings and 0.0 as its
        // local price.
        assertEquals(JsonParser.parseString("{\"productId\":\"bonus_pack\",\"price\":\"\",\"priceCurrencyCode\":\"\",\"priceInLocalCurrency\":0.0,"
                + "\"type\":\"inapp\",\"title\":\"Bonus pack\",\"description\":\"Not on sale\"}"), byId.get("bonus_pack"));
    }

    @Test
    public void unknownOrUnpricedProductAndUnreadyClientReportTheirStatuses() throws Exception {
        loadDetails();
        // An id absent from the loaded details fails asynchronously with an empty product field
        // and the id in the message.
        InappPurchaseManager.sInitiatePurchase("no_such_product", "account", true);
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals(failed(Status.kStatusFailedGettingSKUDetails, "", "product details unavailable for product: no_such_product"),
                calls("purchaseFailed").get(0));

        BillingClient.paid = true;
        // bonus_pack is known but unpriced: the setup failure is asserted without awaiting, so it
        // is recorded before sInitiatePurchase returns, and nothing is sold even though paid is
        // set.
        InappPurchaseManager.sInitiatePurchase("bonus_pack", "account", true);
        assertEquals(Collections.singletonList("purchaseSetupFailed(" + Status.kStatusUnknownProduct.ordinal() + ",)"), calls("purchaseSetupFailed"));
        assertTrue(BillingClient.sold.isEmpty());

        // Pausing the client makes the next purchase fail as unready; the await also requires the
        // client to become ready again afterwards.
        client.pause();
        InappPurchaseManager.sInitiatePurchase("coins_100", "account", true);
        await(() -> calls("purchaseFailed").size() == 2 && client.isClientReady());
        assertEquals(failed(Status.kStatusBillingClientUnready, "", "billing client not ready"), calls("purchaseFailed").get(1));
    }

    @Test
    public void unpaidFlowReportsCancelled() throws Exception {
        loadDetails();
        // With paid left false, the purchase flow ends as USER_CANCELED (1), mapped to
        // kStatusCancelled, after a single blockGLResume(true).
        InappPurchaseManager.sInitiatePurchase("coins_100", "account", true);
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals(failed(Status.kStatusCancelled, "", "billing failed with response code USER_CANCELED (1)"), calls("purchaseFailed").get(0));
        assertEquals(Collections.singletonList("blockGLResume(true)"), calls("blockGLResume"));
        assertTrue(BillingClient.sold.isEmpty());
    }

    @Test
    public void paidOrAlreadyOwnedInAppPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        BillingClient.paid = true;
        loadDetails();
        InappPurchaseManager.sInitiatePurchase("coins_100", "account", true);
        // Completion alone is not enough: the wait also requires the purchase to be consumed,
        // leaving both owned and client.purchases empty.
        await(() -> !calls("purchaseCompleted").isEmpty() && BillingClient.owned.isEmpty() && client.purchases.isEmpty());
        Purchase sold = BillingClient.sold.values().iterator().next();
        assertEquals("purchaseCompleted(0,coins_100," + sold.getPurchaseToken() + "," + sold.getOrderId() + ",1)", calls("purchaseCompleted").get(0));

        // An already owned coins_100 exists before the second request, which completes with that
        // purchase's token and order id; sold then holds two entries and no failure is recorded.
        Purchase owned = BillingClient.sell("coins_100", null);
        InappPurchaseManager.sInitiatePurchase("coins_100", "account", true);
        await(() -> calls("purchaseCompleted").size() == 2 && BillingClient.owned.isEmpty() && client.purchases.isEmpty());
        assertEquals("purchaseCompleted(0,coins_100," + owned.getPurchaseToken() + "," + owned.getOrderId() + ",1)", calls("purchaseCompleted").get(1));
        assertEquals(2, BillingClient.sold.size());
        assertTrue(calls("purchaseFailed").isEmpty());
    }

    @Test
    public void paidSubscriptionIsReportedAndAcknowledged() throws Exception {
        BillingClient.paid = true;
        loadDetails();
        InappPurchaseManager.sInitiatePurchase("vip_monthly", "account", true);
        // A subscription is not consumed: it stays in owned and the wait ends once it is
        // acknowledged and the client has no purchases left.
        await(() -> BillingClient.owned.values().stream().anyMatch(Purchase::isAcknowledged) && client.purchases.isEmpty());
        Purchase sold = BillingClient.sold.values().iterator().next();
        assertEquals(Collections.singletonList("subscriptionReceived(0,vip_monthly,," + sold.getOrderId() + "," + sold.getPurchaseTime() + ",true)"),
                calls("subscriptionReceived"));
    }

    @Test
    public void refusedVerificationReportsItsStatus() throws Exception {
        loadDetails();
        // A purchase with a token that was never sold is handed straight to handlePurchases;
        // verification refuses it with FAILED (2), and the client still drops it from purchases.
        client.handlePurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.forged\",\"productId\":\"coins_100\",\"purchaseToken\":\"never-sold\"}", "")));
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals(failed(Status.kStatusVerificationFailed, "coins_100", "verification failed with status FAILED (2)"), calls("purchaseFailed").get(0));
        assertTrue(client.purchases.isEmpty());
    }

    @Test
    public void failedConnectionReportsStatus100AndHandlesThePurchaseAgain() throws Exception {
        String url = System.getProperty("taboo.verification.url");
        // Binding port 0 picks a free local port and closing the socket leaves nothing listening
        // there, so verification gets a connection failure, code 100.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("taboo.verification.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        BillingClient.paid = true;
        BillingClient.sell("coins_100", null);
        loadDetails();
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals(failed(Status.kStatusVerificationConnectFailed, "coins_100", "verification failed with status CONNECTION_FAILED (100)"),
                calls("purchaseFailed").get(0));
        // With the working URL restored, the same purchase is handled again without a new request
        // and ends consumed.
        System.setProperty("taboo.verification.url", url);
        await(() -> !calls("purchaseCompleted").isEmpty() && BillingClient.owned.isEmpty());
    }

    @Test
    public void failedConsumeKeepsTokenPendingAndNextHandlingConsumesWithoutVerifying() throws Exception {
        BillingClient.paid = true;
        loadDetails();
        Purchase purchase = BillingClient.sell("coins_100", null);
        client.refreshPurchasesIfReady();
        await(() -> client.purchases.contains(purchase));
        // Ending the connection makes the consume fail after verification, so the token stays in
        // the pending-consumption list while purchases empties.
        client.billingClient.endConnection();
        await(() -> client.purchases.isEmpty());
        assertEquals(Collections.singletonList(purchase.getPurchaseToken()), client.getPendingConsumptionTokens());

        // After reconnecting, the refresh consumes the pending token; purchaseCompleted stays at
        // one call, so the purchase is not reported a second time.
        client.reinitialize();
        await(client::isClientReady);
        client.refreshPurchasesIfReady();
        await(() -> BillingClient.owned.isEmpty() && client.getPendingConsumptionTokens().isEmpty());
        assertEquals(1, calls("purchaseCompleted").size());
    }

    @Test
    public void resumeRefreshesPurchasesOnceDetailsAreLoaded() throws Exception {
        // A resume before the product details are loaded does not refresh purchases.
        controller.pause().resume();
        assertTrue(calls("startingPurchasesProcessed").isEmpty());
        loadDetails();
        assertEquals(Collections.singletonList("startingPurchasesProcessed()"), calls("startingPurchasesProcessed"));

        BillingClient.paid = true;
        BillingClient.sell("coins_100", null);
        BillingClient.sell("coins_500", null);
        NativeCalls.clear();
        controller.pause().resume();
        await(() -> !calls("startingPurchasesProcessed").isEmpty());
        // Owned product ids are joined with ";" after an empty first field; with none owned the
        // call is "startingPurchasesProcessed()".
        assertEquals("startingPurchasesProcessed(;coins_100;coins_500)", calls("startingPurchasesProcessed").get(0));
    }

    @Test
    public void helpersMapCodesAndNames() {
        assertEquals(ProductTypeWrapper.SUB, ProductTypeWrapper.fromCode("subs"));
        // Unknown codes map to null here, to an empty name at 99 below, and to kStatusFail for
        // unlisted verification codes such as 101.
        assertNull(ProductTypeWrapper.fromCode("unknown"));
        assertEquals(Status.kStatusCancelled.ordinal(), BillingUtils.getBillingResponseStatus(BillingClient.BillingResponseCode.USER_CANCELED));
        assertEquals(Status.kStatusFail.ordinal(), BillingUtils.getBillingResponseStatus(BillingClient.BillingResponseCode.DEVELOPER_ERROR));
        assertEquals(Status.kStatusVerificationConnectFailed.ordinal(), BillingUtils.getVerificationStatus(100));
        assertEquals(Status.kStatusFail.ordinal(), BillingUtils.getVerificationStatus(101));
        assertEquals("NETWORK_ERROR", BillingUtils.getBillingResponseCodeName(12));
        assertEquals("", BillingUtils.getBillingResponseCodeName(99));
        assertEquals("PENDING", BillingUtils.getPurchaseStateName(Purchase.PurchaseState.PENDING));
        assertEquals("MALFORMED_URL", BillingUtils.getVerificationCodeName(101));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", BillingUtils.sha256Base64("abc"));
        // A null input gives null instead of throwing.
        assertNull(BillingUtils.sha256Base64(null));
    }
}
