package org.torbezo.taboo.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it. The price in micros is kept as the store's string.
 */
public class SkuDetails
{
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku()
    {
        return json.optString("productId");
    }

    public String getPrice()
    {
        return json.optString("price");
    }

    public String getPriceCurrencyCode()
    {
        return json.optString("price_currency_code");
    }

    public String getPriceAmountMicros()
    {
        return json.optString("price_amount_micros");
    }

    public String getDescription()
    {
        return json.optString("description");
    }
}
