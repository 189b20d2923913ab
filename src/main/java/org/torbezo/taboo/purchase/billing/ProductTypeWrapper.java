/*
 * Wraps the billing library's two product-type strings in enum constants and maps a type string
 * back to its constant through a table built at class initialization.
 */
package org.torbezo.taboo.purchase.billing;

import com.android.billingclient.api.BillingClient;

import java.util.HashMap;
import java.util.Map;

public enum ProductTypeWrapper
{
    IN_APP( BillingClient.ProductType.INAPP ),
    SUB( BillingClient.ProductType.SUBS );

    final public static Map<String, ProductTypeWrapper> typesByCode = new HashMap<>();

    static {
        for( ProductTypeWrapper w : ProductTypeWrapper.values() ) {
            typesByCode.put( w.code, w );
        }
    }

    public static ProductTypeWrapper[] getAll()
    {
        // Builds a new array on each call, so a caller may change it without affecting other
        // callers.
        return new ProductTypeWrapper[] { IN_APP, SUB };
    }


    public static ProductTypeWrapper fromCode( String code )
    {
        // Returns null for any string other than the two library codes.
        return typesByCode.get( code );
    }

    final public String code;
    ProductTypeWrapper( String code )
    {
        this.code = code;
    }
}
