// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient), not the
// store: it answers on the main thread, as the library does. It bills nothing: a purchase flow
// answers BILLING_UNAVAILABLE (unpaid) and a consume ITEM_NOT_OWNED; only a test may set paid, and
// then a purchase flow answers OK with an unsigned purchase (the stand-in holds no store key).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    /** Set by tests only: purchase flows are then paid. */
    public static volatile boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler( Looper.getMainLooper() );
    private boolean connected;

    private BillingClient( PurchasesUpdatedListener listener )
    {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, unlike Play Billing, which uses it to bind to the Play
     * Store.
     */
    public static Builder newBuilder( Context context )
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener( PurchasesUpdatedListener listener )
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        /**
         * Builds with a null listener and without pending purchases enabled, unlike Play Billing,
         * whose build throws in either case.
         */
        public BillingClient build()
        {
            return new BillingClient( listener );
        }
    }

    public void startConnection( final BillingClientStateListener stateListener )
    {
        connected = true;
        answer( new Runnable() { public void run() {
            stateListener.onBillingSetupFinished( new BillingResult( BillingResponseCode.OK ) );
        } } );
    }

    public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
    {
        if( !connected )
        {
            return new BillingResult( BillingResponseCode.SERVICE_DISCONNECTED );
        }
        if( !paid )
        {
            answer( new Runnable() { public void run() {
                listener.onPurchasesUpdated( new BillingResult( BillingResponseCode.BILLING_UNAVAILABLE ), null );
            } } );
            return new BillingResult( BillingResponseCode.OK );
        }
        try
        {
            JSONObject json = new JSONObject()
                    .put( "orderId", UUID.randomUUID().toString() )
                    .put( "productId", params.getProductId() )
                    .put( "purchaseToken", UUID.randomUUID().toString() )
                    .put( "purchaseTime", System.currentTimeMillis() )
                    .put( "purchaseState", Purchase.PurchaseState.PURCHASED )
                    .put( "acknowledged", false )
                    .put( "obfuscatedAccountId", params.getObfuscatedAccountId() );
            // The purchase is given an empty signature, unlike Play Billing, whose purchases carry
            // the store's signature of the JSON.
            final Purchase purchase = new Purchase( json.toString(), "" );
            answer( new Runnable() { public void run() {
                listener.onPurchasesUpdated( new BillingResult( BillingResponseCode.OK ), Collections.singletonList( purchase ) );
            } } );
            return new BillingResult( BillingResponseCode.OK );
        }
        catch( JSONException e )
        {
            return new BillingResult( BillingResponseCode.ERROR );
        }
    }

    public void acknowledgePurchase( AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener )
    {
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        answer( new Runnable() { public void run() {
            responseListener.onAcknowledgePurchaseResponse( new BillingResult( code ) );
        } } );
    }

    /** Nothing is owned unpaid, so there is nothing to consume. */
    public void consumeAsync( final ConsumeParams params, final ConsumeResponseListener responseListener )
    {
        final int code = connected ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        answer( new Runnable() { public void run() {
            responseListener.onConsumeResponse( new BillingResult( code ), params.getPurchaseToken() );
        } } );
    }

    private void answer( Runnable response )
    {
        mainHandler.post( response );
    }
}
