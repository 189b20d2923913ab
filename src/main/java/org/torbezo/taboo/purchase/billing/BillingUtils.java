/*
 * Translates Play Billing response codes, purchase states and the app's numeric verification codes
 * into `Status` ordinals or display names. It also hashes strings to Base64 SHA-256 and flattens
 * `ProductDetails` into a JSON object. Two lookup tables are filled once at class load and are
 * only read afterwards, by `getBillingResponseStatus` and `getVerificationStatus`. Both of those
 * fall back to the `kStatusFail` ordinal for any unmapped code. The name helpers return an empty
 * string for unknown codes.
 */
package org.torbezo.taboo.purchase.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.torbezo.taboo.purchase.InappPurchaseManager.Status;
import org.torbezo.taboo.purchase.util.Base64;

import unnamed.DebugLog;

public class BillingUtils
{
    public static final String TAG = "BillingUtils";
    /**
     * Divisor that turns the billing library's micro-units into whole currency units, so 1990000
     * micros becomes 1.99.
     */
    public static final int MICROS_PER_UNIT = 1000000;

    /**
     * Codes 2, 99, 102 and 103 all collapse to `kStatusVerificationFailed`, and only 100 keeps a
     * distinct connection-failure status. Codes 0 and 101 have names in `getVerificationCodeName`
     * but no entry here, so they resolve to `kStatusFail`.
     */
    final public static Map<Integer, Integer> verificationStatusByCode;
    static {
        verificationStatusByCode = new HashMap<>();
        verificationStatusByCode.put( 1, Status.kStatusSuccess.ordinal() );//success
        verificationStatusByCode.put( 2, Status.kStatusVerificationFailed.ordinal() );//failed
        verificationStatusByCode.put( 100, Status.kStatusVerificationConnectFailed.ordinal() );//connection failed
        verificationStatusByCode.put( 99, Status.kStatusVerificationFailed.ordinal() );//unknown error
        verificationStatusByCode.put( 102, Status.kStatusVerificationFailed.ordinal() );//HTTP problem
        verificationStatusByCode.put( 103, Status.kStatusVerificationFailed.ordinal() );//Runtime exception
    }

    /**
     * Response codes with no entry here, such as `DEVELOPER_ERROR`, `ERROR` and
     * `ITEM_ALREADY_OWNED`, resolve to `kStatusFail` through `getBillingResponseStatus`.
     */
    final public static Map<Integer, Integer> billingResponseStatusByCode;
    static {
        billingResponseStatusByCode = new HashMap<>();
        billingResponseStatusByCode.put( BillingResponseCode.OK, Status.kStatusSuccess.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.USER_CANCELED, Status.kStatusCancelled.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.ITEM_UNAVAILABLE, Status.kStatusUnknownProduct.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.FEATURE_NOT_SUPPORTED, Status.kStatusBillingFeatureNotSupported.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.SERVICE_DISCONNECTED, Status.kStatusBillingServiceDisconnected.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.SERVICE_UNAVAILABLE, Status.kStatusBillingServiceUnavailable.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.BILLING_UNAVAILABLE, Status.kStatusBillingUnavailable.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.ITEM_NOT_OWNED, Status.kStatusBillingItemNotOwned.ordinal() );
        billingResponseStatusByCode.put( BillingResponseCode.NETWORK_ERROR, Status.kStatusBillingNetworkError.ordinal() );
    }

    /**
     * Covers the same response codes as the status table plus the unmapped ones; anything else
     * yields an empty string rather than null.
     */
    public static String getBillingResponseCodeName( int code )
    {
        switch( code ) {
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingResponseCode.OK:
                return "OK";
            case BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingResponseCode.ERROR:
                return "ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingResponseCode.NETWORK_ERROR:
                return "NETWORK_ERROR";
        }
        return "";
    }

    /**
     * Gives the constant name for each of the three purchase states; any other value yields an
     * empty string.
     */
    public static String getPurchaseStateName(int state)
    {
        switch (state) {
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
        }
        return "";
    }

    /**
     * Also names codes 0 and 101, which the verification status table does not map.
     */
    public static String getVerificationCodeName(int code)
    {
        switch (code) {
            case 0:
                return "UNDEFINED";
            case 1:
                return "SUCCESS";
            case 2:
                return "FAILED";
            case 99:
                return "UNKNOWN_ERROR";
            case 100:
                return "CONNECTION_FAILED";
            case 101:
                return "MALFORMED_URL";
            case 102:
                return "HTTP_PROBLEM";
            case 103:
                return "RUNTIME_EXCEPTION";
        }
        return "";
    }

    /**
     * Returns the Base64 text of the 32-byte SHA-256 digest. It returns null for null input and
     * also when SHA-256 is unavailable. The string is turned into bytes with the platform default
     * charset, so the same text must be encoded the same way wherever the hash is compared.
     */
    public static String sha256Base64(String value) {
        if( null != value ) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] digestedBytes = digest.digest(value.getBytes());
                return Base64.encode(digestedBytes);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log("value cannot be null");
        }
        return null;
    }

    public static int getBillingResponseStatus( int code )
    {
        Integer ret = billingResponseStatusByCode.get( code );
        // Values are `Status` ordinals, so callers depend on the declaration order of `Status`.
        // For example, `USER_CANCELED` gives the `kStatusCancelled` ordinal and `ERROR` gives the
        // `kStatusFail` ordinal.
        return null != ret ? ret : Status.kStatusFail.ordinal();
    }

    public static int getVerificationStatus( int code )
    {
        Integer ret = verificationStatusByCode.get( code );
        // For example, 100 gives the `kStatusVerificationConnectFailed` ordinal, while 101 and 0
        // give the `kStatusFail` ordinal.
        return null != ret ? ret : Status.kStatusFail.ordinal();
    }

    public static JsonObject productDetailsToJson( ProductDetails details )
    {
        JsonObject ret = new JsonObject();

        double priceInLocalCurrency = 0.0;
        String price = "";
        String priceCurrencyCode = "";
        try {
            // Subscriptions carry no single price, so the price comes from the first offer's first
            // pricing phase; other product types read the one-time offer.
            if( details.getProductType().equals( BillingClient.ProductType.SUBS ) ) {
                ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
                ProductDetails.PricingPhase phase0 = pricingPhases.getPricingPhaseList().get(0);
                // A phase priced at 4990000 micros is stored as 4.99.
                priceInLocalCurrency = (double) phase0.getPriceAmountMicros() / MICROS_PER_UNIT;
                price = phase0.getFormattedPrice();
                priceCurrencyCode = phase0.getPriceCurrencyCode();
            } else {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                priceInLocalCurrency = (double) offerDetails.getPriceAmountMicros() / MICROS_PER_UNIT;
                price = offerDetails.getFormattedPrice();
                priceCurrencyCode = offerDetails.getPriceCurrencyCode();
            }
        } catch( NullPointerException e ) {
            e.getMessage();
        }
        // These fields are read straight from `details` outside the try block, so they appear in
        // the JSON whatever the pricing lookup did.
        ret.addProperty("productId", details.getProductId());
        ret.addProperty("price", price);
        ret.addProperty("priceCurrencyCode", priceCurrencyCode);
        ret.addProperty("priceInLocalCurrency", priceInLocalCurrency);
        ret.addProperty("type", details.getProductType());
        ret.addProperty("title", details.getTitle());
        ret.addProperty("description", details.getDescription());
        return ret;
    }
}
