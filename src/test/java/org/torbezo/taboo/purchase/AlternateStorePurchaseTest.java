/*
 * Runs in-app purchases end to end against the alternate store. StoreSetup installs the store and
 * verification services, and Taboo is launched with version name "2.28.2c". Each test drives
 * InappPurchaseManager's static entry points, plays AlternateStoreActivity wherever a store screen
 * would open, passes its result back through Taboo.onActivityResult, and waits for the native
 * callbacks in NativeCalls. The fake store's static paid flag, its owned and sold records, and the
 * server's pending payloads are reset before each test so that earlier purchases do not carry
 * over.
 */
package org.torbezo.taboo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torbezo.taboo.purchase.StoreSetup.await;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.torbezo.taboo.NativeCalls;
import org.torbezo.taboo.Taboo;
import org.torbezo.taboo.purchase.InappPurchaseManager.Status;
import org.torbezo.taboo.purchase.util.IabHelper;

import gameserver.VerificationServer;
import store.AlternateStoreActivity;
import store.AlternateStoreService;

@RunWith(RobolectricTestRunner.class)
public class AlternateStorePurchaseTest {
    /**
     * The SKUs are separated by spaces. querySkus shows that bonus_pack never comes back with
     * details, and android.test.purchased does so only when setup ran in debug mode.
     */
    private static final String PRODUCTS = "coins_100 coins_500 bonus_pack android.test.purchased";
    private Taboo taboo;

    @Before
    public void setUp() throws Exception {
        StoreSetup.install();
        NativeCalls.clear();
        AlternateStoreService.paid = false;
        AlternateStoreService.owned.clear();
        AlternateStoreService.sold.clear();
        VerificationServer.payloads.clear();
        // The version name is set before the activity is built so that start-up already sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.28.2c";
        taboo = Robolectric.buildActivity(Taboo.class).setup().get();
        // Setup finishes asynchronously, so await polls setupDone before the billing library mode
        // is switched on.
        await(() -> InappPurchaseManager.sNApurchaseManager.setupDone);
        InappPurchaseManager.setUseBillingLibrary();
    }

    private static List<String> calls(String name) {
        return NativeCalls.named(name);
    }

    /**
     * cleanup followed by a new setup makes the next query find anything still owned on the store,
     * which the owned-items test depends on.
     */
    private void restart(boolean debug) throws Exception {
        InappPurchaseManager.cleanup();
        InappPurchaseManager.setupInappPurchaseManager(taboo, "game", "udid", debug, "store");
        await(() -> InappPurchaseManager.sNApurchaseManager.setupDone);
    }

    private List<String> querySkus() throws Exception {
        int before = calls("skuDataReceived").size();
        InappPurchaseManager.sQuerryInventoryAndSKUs(PRODUCTS, "vip_monthly", "account");
        // The wait also needs the helper to be idle, so that a buy started right after this does
        // not hit the busy path.
        await(() -> calls("skuDataReceived").size() > before && !InappPurchaseManager.sNApurchaseManager.helper.isBusy());
        List<String> ids = new ArrayList<>();
        // "skuDataReceived(" is 16 characters long, so this substring strips the call wrapper and
        // the closing parenthesis, leaving the single JSON argument.
        String call = calls("skuDataReceived").get(before);
        for (JsonElement p : JsonParser.parseString(call.substring(16, call.length() - 1)).getAsJsonObject().getAsJsonArray("products")) {
            ids.add(p.getAsJsonObject().get("productId").getAsString() + "=" + p.getAsJsonObject().get("priceInLocalCurrency"));
        }
        return ids;
    }

    /** Starts a purchase and returns the store screen Taboo opened for it. */
    private ShadowActivity.IntentForResult buy(String sku) throws Exception {
        InappPurchaseManager.sInitiatePurchase(sku, "account", true);
        // peek leaves the started activity in place while polling, and get then takes it, so the
        // next buy can see its own screen.
        await(() -> shadowOf(taboo).peekNextStartedActivityForResult() != null);
        return shadowOf(taboo).getNextStartedActivityForResult();
    }

    /** Plays the store screen and, if deliver, hands its result back to Taboo as Android would. */
    private void playStore(ShadowActivity.IntentForResult screen, boolean deliver) {
        // Building the store activity with the screen's intent plays that purchase. When deliver
        // is false, the purchase stays on the store without Taboo hearing of it, which the
        // already-owned and restart cases use.
        Activity store = Robolectric.buildActivity(AlternateStoreActivity.class, screen.intent).setup().get();
        if (deliver) {
            taboo.onActivityResult(screen.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        }
    }

    @Test
    public void setupSucceedsAndFailingSetupReachesNative() throws Exception {
        assertTrue(calls("purchaseSetupFailed").isEmpty());
        // Making the bind action unbindable makes the service connection fail. A fresh setup is
        // then expected to report code 3 with the unavailable message.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IabHelper.BIND_ACTION);
        InappPurchaseManager.setupInappPurchaseManager(taboo, "game", "udid", false, "store");
        await(() -> !calls("purchaseSetupFailed").isEmpty());
        assertEquals("purchaseSetupFailed(3,Billing service unavailable on device.)", calls("purchaseSetupFailed").get(0));
    }

    @Test
    public void skuQueryIsIgnoredBeforeSetupAndListsOnlySkusWithDetails() throws Exception {
        assertEquals(Arrays.asList("coins_100=0.99", "coins_500=3.99", "vip_monthly=4.99"), querySkus());

        // The query is sent before the debug setup has finished and is expected to be ignored, so
        // only the first query's skuDataReceived exists. The debug query after it also lists
        // android.test.purchased at 0.0.
        InappPurchaseManager.cleanup();
        InappPurchaseManager.setupInappPurchaseManager(taboo, "game", "udid", true, "store");
        InappPurchaseManager.sQuerryInventoryAndSKUs(PRODUCTS, "vip_monthly", "account");
        await(() -> InappPurchaseManager.sNApurchaseManager.setupDone);
        assertEquals(1, calls("skuDataReceived").size());
        assertEquals(Arrays.asList("coins_100=0.99", "coins_500=3.99", "android.test.purchased=0.0", "vip_monthly=4.99"), querySkus());
    }

    @Test
    public void unpaidPurchaseReportsCancelled() throws Exception {
        querySkus();
        // With paid left false, the store hands back no purchase. Taboo is expected to report a
        // cancel with the sku "NONE".
        playStore(buy("coins_100"), true);
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals("purchaseFailed(" + Status.kStatusCancelled.ordinal() + ",NONE,Purchase not completed.)", calls("purchaseFailed").get(0));
        assertTrue(AlternateStoreService.owned.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedCompletedAndItsPayloadConsumed() throws Exception {
        AlternateStoreService.paid = true;
        querySkus();
        playStore(buy("coins_100"), true);
        // The test waits both for the completion and for the server's pending payload to be
        // consumed, which empties the payload map.
        await(() -> !calls("purchaseCompleted").isEmpty() && VerificationServer.payloads.isEmpty());
        assertTrue(calls("purchaseCompleted").get(0).startsWith("purchaseCompleted(0,coins_100,Successful consume of sku coins_100,{"));
        assertTrue(AlternateStoreService.owned.isEmpty());
        assertTrue(calls("purchaseFailed").isEmpty());
    }

    @Test
    public void refusedPayloadAndForgedSubscriptionReportVerificationFailed() throws Exception {
        // An unknown sku is expected to fail verification before any store screen opens, with an
        // empty sku and an empty message.
        InappPurchaseManager.sInitiatePurchase("no_such_sku", "account", true);
        await(() -> !calls("purchaseFailed").isEmpty());
        assertEquals("purchaseFailed(" + Status.kStatusVerificationFailed.ordinal() + ",,)", calls("purchaseFailed").get(0));

        querySkus();
        ShadowActivity.IntentForResult screen = buy("vip_monthly");
        String payload = screen.intent.getStringExtra("developerPayload");
        // The forged data reuses the real developer payload but carries a token the store never
        // sold. It is expected to fail verification, send no subscription, and leave the payload
        // pending on the server.
        String forged = new JSONObject().put("orderId", "CAT.forged").put("productId", "vip_monthly")
                .put("purchaseToken", "never-sold").put("developerPayload", payload).toString();
        taboo.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", forged));
        await(() -> calls("purchaseFailed").size() == 2);
        assertEquals("purchaseFailed(" + Status.kStatusVerificationFailed.ordinal() + ",NONE,Purchase verification failed.)",
                calls("purchaseFailed").get(1));
        assertTrue(calls("subscriptionReceived").isEmpty());
        assertTrue(VerificationServer.payloads.containsKey(payload));
    }

    @Test
    public void busyHelperShowsRetryToastAndLiftsGlBlock() throws Exception {
        querySkus();
        // This first store screen is never played, so the helper stays busy. The second purchase
        // is expected to show the retry toast and lift the GL block, giving blockGLResume true and
        // then false.
        buy("coins_100");
        InappPurchaseManager.sInitiatePurchase("coins_500", "account", true);
        await(() -> !calls("unblockInAppHandler").isEmpty());
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("blockGLResume(true)", "blockGLResume(false)"), calls("blockGLResume"));
    }

    @Test
    public void alreadyOwnedResponseRequeriesInventoryAndConsumes() throws Exception {
        AlternateStoreService.paid = true;
        querySkus();
        ShadowActivity.IntentForResult screen = buy("coins_100");
        // The first play is not delivered, so the store owns coins_100. Replaying the same screen
        // is expected to answer already-owned, which leads to a fresh inventory query, a consume
        // and a completion.
        playStore(screen, false);
        playStore(screen, true);
        await(() -> !calls("purchaseCompleted").isEmpty() && VerificationServer.payloads.isEmpty());
        assertTrue(calls("purchaseCompleted").get(0).startsWith("purchaseCompleted(0,coins_100,"));
        assertTrue(AlternateStoreService.owned.isEmpty());
    }

    @Test
    public void ownedSubscriptionsGoToNativeAndOtherItemsAreConsumedTogether() throws Exception {
        AlternateStoreService.paid = true;
        querySkus();
        // Three purchases are left owned and undelivered, and each is followed by a restart. The
        // next query is expected to send the subscription to native and keep it owned, so one item
        // remains. It is also expected to consume and complete coins_100 and then coins_500.
        playStore(buy("vip_monthly"), false);
        restart(false);
        playStore(buy("coins_100"), false);
        restart(false);
        playStore(buy("coins_500"), false);
        restart(false);
        NativeCalls.clear();
        querySkus();
        await(() -> calls("purchaseCompleted").size() == 2 && AlternateStoreService.owned.size() == 1);
        // After the consumables are consumed, the only value left owned belongs to the
        // subscription, and its text is expected inside the subscriptionReceived call.
        String subscription = AlternateStoreService.owned.values().iterator().next();
        assertTrue(calls("subscriptionReceived").get(0).startsWith(
                "subscriptionReceived(0,vip_monthly,Successful subscription activation of sku vip_monthly," + subscription + ","));
        assertTrue(calls("subscriptionReceived").get(0).endsWith(",false)"));
        assertTrue(calls("purchaseCompleted").get(0).startsWith("purchaseCompleted(0,coins_100,"));
        assertTrue(calls("purchaseCompleted").get(1).startsWith("purchaseCompleted(0,coins_500,"));
    }

    @Test
    public void notifyPurchaseFailedMapsCodesThroughStatusMap() throws Exception {
        NAPurchaseManager manager = InappPurchaseManager.sNApurchaseManager;
        // The status map is expected to turn code 6 into kStatusFail, code 4 into
        // kStatusUnknownProduct and code -1005 into kStatusCancelled, and to pass the sku and
        // message through unchanged.
        manager.notifyPurchaseFailed(6, "sku", "info");
        manager.notifyPurchaseFailed(4, "sku", "info");
        manager.notifyPurchaseFailed(-1005, "sku", "info");
        await(() -> calls("purchaseFailed").size() == 3);
        assertEquals(Arrays.asList("purchaseFailed(" + Status.kStatusFail.ordinal() + ",sku,info)",
                "purchaseFailed(" + Status.kStatusUnknownProduct.ordinal() + ",sku,info)",
                "purchaseFailed(" + Status.kStatusCancelled.ordinal() + ",sku,info)"), calls("purchaseFailed"));
    }
}
