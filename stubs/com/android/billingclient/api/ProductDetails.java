// Stand-in for the Play Billing library's ProductDetails, built from a catalogue entry; a product without a price has no offer.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final JsonObject entry;

    ProductDetails(JsonObject entry) {
        this.entry = entry;
    }

    private String field(String name) {
        return entry.has(name) ? entry.get(name).getAsString() : null;
    }

    public String getProductId() { return field("productId"); }

    public String getProductType() { return field("type"); }

    public String getTitle() { return field("title"); }

    public String getDescription() { return field("description"); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return entry.has("price") && BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return entry.has("price") && BillingClient.ProductType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() { return entry.get("micros").getAsLong(); }

        public String getFormattedPrice() { return field("price"); }

        public String getPriceCurrencyCode() { return field("currency"); }
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() { return field("offerToken"); }

        public PricingPhases getPricingPhases() { return new PricingPhases(); }
    }

    public final class PricingPhases {
        /**
         * Always one phase carrying the catalogue entry's price, unlike the library, where a
         * subscription offer can have several phases with their own prices and periods.
         */
        public List<PricingPhase> getPricingPhaseList() { return Collections.singletonList(new PricingPhase()); }
    }

    public final class PricingPhase extends OneTimePurchaseOfferDetails {
    }
}
