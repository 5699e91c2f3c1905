// Stand-in for the Google in-app billing helper (com.meldelix.economy.google.IabHelper), the
// client of the old Play Store billing service, not rebuilt: that service is not on this device, so
// setup, purchase flows and inventory queries answer "billing unavailable" (unpaid) and nothing is
// ever set up.
package com.meldelix.economy.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final IabResult UNAVAILABLE =
            new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device." );

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished( IabResult result );
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished( IabResult result, Purchase info );
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished( IabResult result, Inventory inventory );
    }

    public IabHelper( Context context, String base64PublicKey )
    {
    }

    public void enableDebugLogging( boolean enable )
    {
    }

    public boolean isSetupDone()
    {
        return false;
    }

    public boolean isAsyncInProgress()
    {
        return false;
    }

    public String getAsyncOperation()
    {
        return "";
    }

    public void startSetup( OnIabSetupFinishedListener listener )
    {
        listener.onIabSetupFinished( UNAVAILABLE );
    }

    public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
    {
        return false;
    }

    /**
     * Before setup, the in-app billing sample's IabHelper throws IllegalStateException here; this
     * stub instead hands the listener the unavailable result at once.
     */
    public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData )
    {
        listener.onIabPurchaseFinished( UNAVAILABLE, null );
    }

    public void launchSubscriptionPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData )
    {
        listener.onIabPurchaseFinished( UNAVAILABLE, null );
    }

    /**
     * Throws IabException, not the sample's IllegalStateException, for a helper that was never set
     * up.
     */
    public void consume( Purchase itemInfo ) throws IabException
    {
        throw new IabException( UNAVAILABLE );
    }

    public void queryInventoryAsync( QueryInventoryFinishedListener listener )
    {
        listener.onQueryInventoryFinished( UNAVAILABLE, null );
    }

    public void queryInventoryAsync( boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener )
    {
        listener.onQueryInventoryFinished( UNAVAILABLE, null );
    }

    public void dispose()
    {
    }
}
