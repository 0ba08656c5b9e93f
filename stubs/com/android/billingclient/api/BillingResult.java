/*
 * Stand-in for Play Billing's BillingResult (com.android.billingclient.api), holding only what
 * GalneniaBillingClient calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
