// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (no fitting version served).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
