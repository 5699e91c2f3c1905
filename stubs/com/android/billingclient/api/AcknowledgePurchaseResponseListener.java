// Stand-in for Google Play Billing: told the outcome of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse( BillingResult billingResult );
}
