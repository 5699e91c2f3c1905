// Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap.PurchasingService), not the
// store: it answers each request through the registered listener on the main thread, as the service
// does, from the products that the run puts in its catalogue. It bills nothing: a purchase answers
// FAILED (unpaid); only a test may set paid, and then a purchase gets a receipt.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchasingService
{
    /** The products the store offers, by SKU; filled by the run. */
    public static final Map<String, Product> catalog = new ConcurrentHashMap<>();

    /** Set by tests only: purchases are then paid and get a receipt. */
    public static volatile boolean paid;

    private static final UserData USER = new UserData( "standin-user" );
    private static final List<Receipt> receipts = new ArrayList<>();
    private static int receiptsDelivered;
    private static PurchasingListener listener;

    private PurchasingService()
    {
    }

    public static void registerListener( Context context, PurchasingListener purchasingListener )
    {
        listener = purchasingListener;
    }

    public static RequestId getUserData()
    {
        final RequestId requestId = newRequestId();
        answer( new Runnable() { public void run() {
            listener.onUserDataResponse( new UserDataResponse( UserDataResponse.RequestStatus.SUCCESSFUL ) );
        } } );
        return requestId;
    }

    public static RequestId getProductData( Set<String> skus )
    {
        final RequestId requestId = newRequestId();
        final Map<String, Product> products = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for( String sku : skus )
        {
            Product product = catalog.get( sku );
            if( product != null ) products.put( sku, product ); else unavailable.add( sku );
        }
        answer( new Runnable() { public void run() {
            listener.onProductDataResponse( new ProductDataResponse( ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable ) );
        } } );
        return requestId;
    }

    public static RequestId purchase( String sku )
    {
        final RequestId requestId = newRequestId();
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        if( !catalog.containsKey( sku ) )
        {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        }
        else if( paid )
        {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            receipt = new Receipt( UUID.randomUUID().toString(), sku, false );
            synchronized( receipts ) { receipts.add( receipt ); }
        }
        else
        {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse( requestId, status, receipt, USER );
        answer( new Runnable() { public void run() { listener.onPurchaseResponse( response ); } } );
        return requestId;
    }

    /** The stand-in keeps no entitlements, so there is nothing to settle. */
    public static void notifyFulfillment( String receiptId, FulfillmentResult result )
    {
    }

    /** Answers the receipts not yet answered (all of them when reset). */
    public static RequestId getPurchaseUpdates( boolean reset )
    {
        final RequestId requestId = newRequestId();
        final List<Receipt> updates;
        synchronized( receipts )
        {
            updates = new ArrayList<>( receipts.subList( reset ? 0 : receiptsDelivered, receipts.size() ) );
            receiptsDelivered = receipts.size();
        }
        answer( new Runnable() { public void run() {
            listener.onPurchaseUpdatesResponse( new PurchaseUpdatesResponse( requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, updates, false ) );
        } } );
        return requestId;
    }

    private static RequestId newRequestId()
    {
        return RequestId.fromString( UUID.randomUUID().toString() );
    }

    private static void answer( Runnable response )
    {
        new Handler( Looper.getMainLooper() ).post( response );
    }
}
