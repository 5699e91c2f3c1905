// Stand-in for Google Play Billing: the result code of one call.
package com.android.billingclient.api;

public final class BillingResult
{
    private final int responseCode;

    public BillingResult( int responseCode )
    {
        this.responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return responseCode;
    }
}
