/*
 * Builds a verification request for one Google Play purchase and hands it to VerificationManager,
 * which posts it to "/verify" on its background thread and delivers the outcome on the main
 * thread. initialize stores the game, package and UDID values that VerificationManager.request
 * copies into every body, so it belongs before any verifyPurchase call. A parsed server answer and
 * a connection failure (code 100) both end in onPurchaseVerified. Codes 101, 102 and 103 go to
 * onVerificationError.
 */
package org.torbezo.taboo.purchase.verification;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.torbezo.taboo.purchase.billing.ProductTypeWrapper;

/**
 * Sends Google Play purchases to the game's verification server. A server answer reaches
 * onPurchaseVerified; a failed connection does too, as status 100, so the caller can handle the
 * purchase again. Other failures reach onVerificationError.
 */
public class BillingVerificationManager
{
    public interface OnPurchaseVerifiedListener
    {
        void onPurchaseVerified(VerificationPurchaseResponse response);

        void onVerificationError(int error, String purchaseToken, String orderId);
    }

    public static void initialize(String gameName, String packageName, String openUDID)
    {
        VerificationManager.initialize(gameName, packageName, openUDID);
    }

    public static void verifyPurchase(Purchase purchase, ProductTypeWrapper type, String accountId,
                                      final OnPurchaseVerifiedListener listener)
    {
        // Only the first product id is sent, so a purchase of several products is reported by its
        // first one.
        final String productId = purchase.getProducts().get(0);
        final String token = purchase.getPurchaseToken();
        final String orderId = purchase.getOrderId();
        JsonObject body = VerificationManager.request();
        body.addProperty("productId", productId);
        body.addProperty("purchaseToken", token);
        body.addProperty("orderId", orderId);
        body.addProperty("type", type == null ? null : type.code);
        body.addProperty("accountId", accountId);
        VerificationManager.send("/verify", body,
                out -> listener.onPurchaseVerified(new Gson().fromJson(out, VerificationPurchaseResponse.class)),
                code -> {
                    if (code == 100)
                    {
                        // Status 100 makes isVerified false but still hands the listener the order
                        // id, product id and token, so the caller can retry.
                        listener.onPurchaseVerified(new VerificationPurchaseResponse(orderId, productId, token, code));
                    }
                    else
                    {
                        listener.onVerificationError(code, token, orderId);
                    }
                });
    }
}
