/*
 * Amazon in-app purchasing back end for the Unity bridge. Requests go out through
 * PurchasingService and return asynchronously to the single PurchasingListener registered in the
 * constructor, which turns each response into Unity messages sent through the base class. Purchase
 * responses that arrive before initialize are held in a map and replayed by the first startup
 * call. A second map records which SKU each purchase request was for, so error messages can name
 * it. Restores page through purchase updates, and a flag refuses a second restore while one is
 * running.
 */
package com.meldelix.economy;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @see com.meldelix.economy.MeldelixEconomy
 */
public class MeldelixEconomyAmazonImpl extends MeldelixEconomy
{
    private boolean mIsRestoring = false;

    /**
     * Starts true, so purchases are allowed before the user-data response arrives; that response
     * then sets it.
     */
    private boolean mBillingSupported = true;

    private boolean mHasStarted = false;

    /**
     * Purchase responses received before initialize, keyed by request id; a second response with
     * the same id replaces the first.
     */
    private Map<RequestId, PurchaseResponse> mPendingPurchaseResponses = new HashMap<RequestId, PurchaseResponse>();

    /**
     * Filled by purchase and read when a purchase response reports an error. Entries are removed
     * only after successful, already-purchased or unexpected responses.
     */
    private Map<RequestId, String> mRequestIdToItemSkuMap = new HashMap<RequestId, String>();

    //-----------------------------------------------------------------------------------------HANDLE CALLBACK

    private PurchasingListener purchasingListener = new PurchasingListener()
    {
        @Override
        public void onUserDataResponse( UserDataResponse response )
        {
            logDebug( "onUserDataResponse" );
            // Any status other than SUCCESSFUL, or a null response, turns purchasing off for this
            // instance.
            mBillingSupported = response != null && response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL;
        }

        @Override
        public void onProductDataResponse( ProductDataResponse response )
        {
            logDebug( "onProductDataResponse" );

            Map<String, String> allProducts = new HashMap<String, String>();
            Map<String, String> eachProduct = new HashMap<String, String>();

            // On failure Unity still receives OnItemInfoFetchCompleted, with itemSkus set to an
            // empty JSON object.
            if( ( response == null ) || ( response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL ) )
            {
                logDebug( "onProductDataResponse: invalid response" );
                allProducts.put( "itemSkus", new JSONObject( eachProduct ).toString() );
                sendUnityMessage( "OnItemInfoFetchCompleted", allProducts );
                return;
            }

            final Set<String> unavailableSkus = response.getUnavailableSkus();

            for( final Product product : response.getProductData().values() )
            {
                // Products the store lists as unavailable are left out of the result.
                if( unavailableSkus.contains( product.getSku() ) )
                {
                    logError( "onProductDataResponse: unavailable sku=" + product.getSku() );
                    continue;
                }
                eachProduct = new HashMap<String, String>();
                eachProduct.put( "localizedPrice", product.getPrice() );
                eachProduct.put( "localizedName", product.getTitle() );
                eachProduct.put( "localizedDescription", product.getDescription() );

                String currentItemJson = new JSONObject( eachProduct ).toString();
                allProducts.put( product.getSku(), currentItemJson );
            }

            // Each SKU maps to a JSON string, and this whole object is stored as a string under
            // itemSkus. Unity therefore decodes nested JSON: the itemSkus value is a string
            // holding an object whose values are themselves JSON strings.
            String allItemObject = new JSONObject( allProducts ).toString();

            logDebug( "onProductDataResponse. data=" + allItemObject );
            eachProduct = new HashMap<String, String>();
            eachProduct.put( "itemSkus", allItemObject );

            sendUnityMessage( "OnItemInfoFetchCompleted", eachProduct );
        }

        @Override
        public void onPurchaseResponse( PurchaseResponse response )
        {
            logDebug( "onPurchaseResponse" );

            // Before initialize the response is only buffered, and startup replays it later.
            if( !isInitialized() )
            {
                logDebug( "Pending Purchase received: " + response );

                PurchaseResponse previousResponse = mPendingPurchaseResponses.put( response.getRequestId(), response );
                if( previousResponse != null )
                {
                    logWarn( "Pending purchase response being overwritten: " + previousResponse );
                }
                return;
            }

            // A null response after initialization is reported with both the request id and the
            // SKU set to Unknown.
            if( response == null )
            {
                logDebug( "onPurchaseResponse: invalid response" );
                sendPurchaseErrorMessage( RequestId.fromString( "Unknown" ), "Unknown", "ServerCommunicationError", "Response was null" );
                return;
            }

            processPurchaseResponse( response );
        }

        @Override
        public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse response )
        {
            logDebug( "onPurchaseUpdatesResponse" );

            // Only FAILED counts as a failed restore; other statuses go on to process the
            // receipts.
            if( ( response == null ) || ( response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.FAILED ) )
            {
                logDebug( "onPurchaseUpdatesResponse: invalid response" );
                mIsRestoring = false;
                sendUnityErrorMessage( "OnPurchaseRestoreError", "FailedToRestore", "An unknown error occurred while trying to restore" );
                return;
            }

            for( final Receipt receipt: response.getReceipts() )
            {
                // Every receipt in the page is reported as OnPurchaseSuccess or
                // OnPurchaseCancelled.
                processReceipt( response.getRequestId(), response.getUserData().getUserId(), receipt );
            }

            if( response.hasMore() )
            {
                // Fetches the next page and skips the in-progress check; each page also sends
                // another OnPurchaseRestoreInitiated.
                restorePurchases( true );
            }
            else
            {
                mIsRestoring = false;
                sendUnityMessage( "OnPurchaseRestoreCompleted" );
            }
        }
    };

    public MeldelixEconomyAmazonImpl( Context context )
    {
        super( context );
        // The listener is registered as soon as the instance exists, so store callbacks can arrive
        // before initialize or startup.
        PurchasingService.registerListener( context, purchasingListener );
    }

    //-----------------------------------------------------------------------------------------BEGIN

    @Override
    public synchronized void startup()
    {
        // Synchronized and guarded by mHasStarted, so only the first call requests user data and
        // replays buffered purchases.
        if( mHasStarted )
        {
            return;
        }

        // Asynchronous; the answer arrives in onUserDataResponse and sets mBillingSupported.
        PurchasingService.getUserData();

        if( !mPendingPurchaseResponses.isEmpty() )
        {
            // Buffered responses are replayed in the HashMap's iteration order, not in arrival
            // order.
            for( PurchaseResponse response: mPendingPurchaseResponses.values() )
            {
                processPurchaseResponse( response );
            }
            mPendingPurchaseResponses.clear();

        }
        mHasStarted = true;
    }

    //-----------------------------------------------------------------------------------------PURCHASE

    @Override
    public void purchaseSubscription( String sku, String productType, String context, Object subscriptionAutoRenew, String tracking_id )
    {
        // Subscriptions use the ordinary purchase path: the context argument becomes the
        // additionalProperties payload, and productType becomes the variantCode.
        purchase( sku, productType, context, subscriptionAutoRenew, tracking_id );
    }

    @Override
    public void purchase( String sku, String productType, final String resultPayload, final Object passThroughData, String tracking_id )
    {
        logDebug( "purchase. itemSku=" + sku );

        // This is false only after a non-successful user-data response, since the flag starts
        // true.
        if( !mBillingSupported )
        {
            logDebug( "purchase. billing not supported" );
            sendUnityErrorMessage( "OnPurchaseError", "BillingNotSupported", "Billing is not supported" );
            return;
        }

        // Returns a request id at once; the outcome arrives later in onPurchaseResponse.
        final RequestId requestId = PurchasingService.purchase( sku );

        // Recorded so that an error response for this request can report which SKU failed.
        mRequestIdToItemSkuMap.put( requestId, sku );

        Map<String, String> extraPurchaseEntries = new HashMap<String, String>();
        extraPurchaseEntries.put( "requestId", requestId.toString() );
        extraPurchaseEntries.put( "itemSku", sku );
        extraPurchaseEntries.put( "variantCode", productType );
        extraPurchaseEntries.put( "additionalProperties", resultPayload );
        extraPurchaseEntries.put( "tracking_id", tracking_id );

        sendUnityMessage( "OnPurchaseInitiated", extraPurchaseEntries );
    }

    @Override
    public void closePurchase( String transactionIdentifier, String skuId, String resultPayload, String version )
    {
        // Only logs the arguments; nothing is sent to the store here.
        logDebug( "closePurchase. transactionIdentifier=" + transactionIdentifier + " notificationId=" + skuId + " signedData=" + resultPayload + " signature=" + version );
    }

    @Override
    public void onConsumptionResult( final String token, final int resultCode )
    {
        logDebug( "onConsumptionResult. receiptId=" + token + " result=" + resultCode );
        // Result codes map to store fulfilment: 0 reports FULFILLED, 1 reports UNAVAILABLE, 2
        // sends nothing, and any other value is only logged.
        switch( resultCode )
        {
            case 0:
                PurchasingService.notifyFulfillment( token, FulfillmentResult.FULFILLED );
                break;
            case 1:
                PurchasingService.notifyFulfillment( token, FulfillmentResult.UNAVAILABLE );
                break;
            case 2:
                // NO-OP
                break;
            default:
                logError( "onConsumptionResult: unsupported result=" + resultCode );
                break;
        }
    }

    //-----------------------------------------------------------------------------------------RESTORE_PURCHASES

    @Override
    public void restorePurchases()
    {
        restorePurchases( false );
    }

    private void restorePurchases( boolean ignoreOngoingRestore )
    {
        logDebug( "restorePurchases. ignoreOngoignRestore=" + ignoreOngoingRestore );

        // A public call while a restore is running is refused with OnPurchaseRestoreError; paging
        // calls pass true to continue the same restore.
        if( mIsRestoring && !ignoreOngoingRestore )
        {
            sendUnityErrorMessage( "OnPurchaseRestoreError", "FailedToRestore", "A restore is already in progress" );
            return;
        }

        mIsRestoring = true;
        // With false, the store returns purchase updates since the last request rather than the
        // full history, and the results arrive in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates( false );
        sendUnityMessage( "OnPurchaseRestoreInitiated" );
    }

    //-----------------------------------------------------------------------------------------ITEM

    @Override
    public void fetchItemInfo( final String itemSkus )
    {
        logDebug( "fetchItemInfo. itemSku=" + itemSkus );

        // Splits on commas along with any surrounding whitespace, so "gem , coin" gives gem and
        // coin; the set below removes duplicates.
        final List<String> itemList = Arrays.asList( itemSkus.split( "\\s*,\\s*" ) );
        if( itemList.isEmpty() )
        {
            logDebug( "No items to update prices." );
            return;
        }

        final Set<String> skuSet = new HashSet<String>( itemList );
        // Asynchronous; the results arrive in onProductDataResponse.
        PurchasingService.getProductData( skuSet );
    }

    //-----------------------------------------------------------------------------------------UTIL

    private void processPurchaseResponse( final PurchaseResponse response )
    {
        logDebug( "processPurchaseResponse: status=" + response.getRequestStatus() );

        // Successful and already-purchased responses both report their receipt. Error statuses
        // return early, so their SKU mapping is kept.
        switch( response.getRequestStatus() )
        {
            case SUCCESSFUL:
            case ALREADY_PURCHASED:
                final Receipt receipt = response.getReceipt();
                processReceipt( response.getRequestId(), response.getUserData().getUserId(), receipt );
                break;
            case NOT_SUPPORTED:
                sendPurchaseErrorMessage( response.getRequestId(),
                        mRequestIdToItemSkuMap.get( response.getRequestId() ),
                        "BillingNotSupported", "Unsupported call" );
                return;
            case FAILED:
                sendPurchaseErrorMessage( response.getRequestId(),
                        mRequestIdToItemSkuMap.get( response.getRequestId() ),
                        "UnknownError", "An unknown error occurred or the user pressed cancel" );
                return;
            case INVALID_SKU:
                sendPurchaseErrorMessage( response.getRequestId(),
                        mRequestIdToItemSkuMap.get( response.getRequestId() ),
                        "InvalidSku", "Invalid SKU or otherwise invalid transaction" );
                return;
            default:
                // Unexpected statuses send a plain error without a request id or SKU.
                sendUnityErrorMessage( "OnPurchaseError", "ServerCommunicationError", "Response status was unexpected" );
                break;
        }
        mRequestIdToItemSkuMap.remove( response.getRequestId() );
    }

    private void processReceipt( RequestId requestId, final String userId, final Receipt receipt )
    {
        logDebug( "processReceipt. requestId=" + requestId.toString() + " userId=" + userId + " sku=" + receipt.getSku() + " receiptId=" + receipt.getReceiptId() + " cancelled=" + receipt.isCanceled() );

        Map<String, String> extraRestoreEntries = new HashMap<String, String>();
        // Both branches send the same fields and differ only in the message name, which depends on
        // the receipt's cancelled flag.
        if( receipt.isCanceled() )
        {
            extraRestoreEntries.put( "requestId", requestId.toString() );
            extraRestoreEntries.put( "itemSku", receipt.getSku() );
            extraRestoreEntries.put( "purchaseToken", receipt.getReceiptId() );
            extraRestoreEntries.put( "userId", userId );
            sendUnityMessage( "OnPurchaseCancelled", extraRestoreEntries );
        }
        else
        {
            extraRestoreEntries.put( "requestId", requestId.toString() );
            extraRestoreEntries.put( "itemSku", receipt.getSku() );
            extraRestoreEntries.put( "purchaseToken", receipt.getReceiptId() );
            extraRestoreEntries.put( "userId", userId );
            sendUnityMessage( "OnPurchaseSuccess", extraRestoreEntries );
        }
    }

    private void sendPurchaseErrorMessage( RequestId requestId, String itemSku, String errorCode, String errorMessage )
    {
        Map<String, String> messageBody = new HashMap<String, String>();
        messageBody.put( "requestId", requestId.toString() );
        // A request id with no SKU mapping, such as the Unknown id used for a null response, is
        // reported with itemSku Unknown.
        messageBody.put( "itemSku", itemSku == null ? "Unknown" : itemSku );
        messageBody.put( "errorCode", errorCode );
        messageBody.put( "errorMessage", errorMessage );
        sendUnityMessage( "OnPurchaseError", messageBody );
    }
}
