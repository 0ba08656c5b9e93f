/*
 * Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient.api), holding only what
 * GalneniaBillingClient calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
