// Stand-in for Play Billing's BillingFlowParams (no fitting version served): the product a billing flow would buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            // The product is ignored in this stub, unlike Play Billing, which keeps it for the
            // purchase flow.
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
