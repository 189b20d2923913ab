// Stand-in for the publisher's Singular provider: config, start and IAP revenue handed to Singular.
package io.supercompany.analytics;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

public class SingularAnalyticsProvider {
    public static final SingularAnalyticsProvider INSTANCE = new SingularAnalyticsProvider();

    public SingularConfig createConfig(String key, String secret, Intent intent) {
        return new SingularConfig(key, secret);
    }

    public void init(Context context, SingularConfig config) {
        Singular.init(context, config);
    }

    public void logIapRevenue(ProductDetails details, Purchase purchase) {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        if (offer != null) {
            Singular.revenue(offer.getPriceCurrencyCode(), offer.getPriceAmountMicros() / 1e6, purchase);
        } else {
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            Singular.revenue(phase.getPriceCurrencyCode(), phase.getPriceAmountMicros() / 1e6, purchase);
        }
    }
}
