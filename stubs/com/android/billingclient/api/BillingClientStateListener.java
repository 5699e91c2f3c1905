// Stand-in for Google Play Billing: told when the client's connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished( BillingResult billingResult );

    void onBillingServiceDisconnected();
}
