/*
 * IabHelper fills the package-private maps during a query; a SKU missing from a map gives null or
 * false, and a repeated SKU keeps only the last value put.
 */
package org.torbezo.taboo.purchase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details from one inventory query, by SKU.
 */
public class Inventory
{
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku)
    {
        return purchaseMap.get(sku);
    }

    public boolean hasDetails(String sku)
    {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return skuMap.get(sku);
    }
}
