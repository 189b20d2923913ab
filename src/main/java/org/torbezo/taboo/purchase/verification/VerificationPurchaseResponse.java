/*
 * Holds order id, product id, purchase token and status for one purchase. Gson fills it from the
 * server's JSON, or BillingVerificationManager builds it with status 100 after a connection
 * failure. isVerified is true only for status 1, so status 100 reads as unverified.
 */
package org.torbezo.taboo.purchase.verification;

/**
 * The verification server's answer about one Google Play purchase. Status 1 means verified.
 */
public class VerificationPurchaseResponse
{
    private String orderId;
    private String productId;
    private String purchaseToken;
    private int status;

    public VerificationPurchaseResponse(String orderId, String productId, String purchaseToken, int status)
    {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.status = status;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean isVerified()
    {
        return status == 1;
    }
}
