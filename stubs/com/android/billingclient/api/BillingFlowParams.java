// Stand-in for the Play Billing library's BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;
    String obfuscatedAccountId;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.productDetailsParamsList = list; return this; }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) { params.subscriptionUpdateParams = update; return this; }

        public Builder setObfuscatedAccountId(String id) { params.obfuscatedAccountId = id; return this; }

        /**
         * Unlike the library, build() checks nothing and returns the shared instance, so later
         * setters alter it.
         */
        public BillingFlowParams build() { return params; }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }

            public Builder setOfferToken(String token) { params.offerToken = token; return this; }

            public ProductDetailsParams build() { return params; }
        }
    }

    public static final class SubscriptionUpdateParams {
        String oldPurchaseToken;
        /**
         * The BillingClient stub never reads this mode and only drops the old token from owned,
         * unlike Play, which applies it.
         */
        int replacementMode;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String token) { params.oldPurchaseToken = token; return this; }

            public Builder setSubscriptionReplacementMode(int mode) { params.replacementMode = mode; return this; }

            public SubscriptionUpdateParams build() { return params; }
        }
    }
}
