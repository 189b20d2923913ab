package org.torbezo.taboo.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it. The item type is one of IabHelper's ITEM_TYPE constants,
 * so it can be compared with ==. Verified when the verification server issued its payload for
 * its SKU and the store sold the SKU with it; IabHelper sets that.
 */
public class Purchase
{
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean verified;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getItemType()
    {
        return itemType;
    }

    public String getSku()
    {
        return json.optString("productId");
    }

    public String getOrderId()
    {
        return json.optString("orderId");
    }

    public long getPurchaseTime()
    {
        return json.optLong("purchaseTime");
    }

    public String getPayload()
    {
        return json.optString("developerPayload", null);
    }

    String getToken()
    {
        return json.optString("purchaseToken");
    }

    public String getReceiptData()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public boolean isVerified()
    {
        return verified;
    }
}
