/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api), holding only what
 * GalneniaBillingClient calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
