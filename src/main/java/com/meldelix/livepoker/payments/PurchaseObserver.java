package com.meldelix.livepoker.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.meldelix.livepoker.util.Log;

import java.lang.reflect.Method;

/**
 * A {@link PurchaseObserver} is used to get callbacks about in app billing events.
 * <p>
 * {@link PurchaseObserver} is an abstract class. A real implementation could know about UI
 * details.  This abstract class can be stubbed out for testing.
 * <p>
 * The post methods of this class deliver their callbacks through the handler.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    /**
     * These are the parameter types of Activity.startIntentSender: the IntentSender, the fill-in
     * Intent, then flagsMask, flagsValues and extraFlags. getMethod needs this exact list to find
     * it.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    private final Activity mActivity;
    private final Handler mHandler;
    private Method mStartIntentSender;
    /**
     * This one array is reused by every startBuyPageActivity call. Calls from more than one thread
     * at once would overwrite each other's arguments.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Constructs a PurchaseObserver which will live activity, for call backs
     * and handler
     * @param activity that will handle in-app purchase call backs
     * @param handler used to post messages back to this activity's UI thread
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        // The reflective lookup is done once, here, not on each purchase.
        initCompatibilityLayer();
    }

    private void initCompatibilityLayer() {
        try {
            // Reflection lets this run on Android releases whose Activity lacks startIntentSender.
            // A null result selects the PendingIntent.send fallback below.
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }
    
    /**
     * Starts the activity to buy an item. Activity.startIntentSender is
     * called through reflection when it is available.
     * @param pendingIntent  pending intent to start
     * @param intent The intent to add the given flags to
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (mStartIntentSender != null) {
            // The in-app buy page activity is started on the activity stack
            // of the application.
            try {
                // Invokes startIntentSender on the activity with the pending
                // intent's sender, the intent and zero flags.
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // The three zeros fill flagsMask, flagsValues and extraFlags, so the fill-in
                // intent changes no flags.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // Failures are only logged. The caller gets no sign that the buy page did not
                // open.
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // Without startIntentSender, send the pending intent directly.
            try {
                // The activity serves as the Context and 0 as the result code. A cancelled
                // PendingIntent is only logged.
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * Posts the result of a purchase state change to the handler
     * @param purchaseState Returns a result of purchase state
     * @param itemId The itemId this purchase state is for
     * @param quantity The quantity for this state
     * @param purchaseTime Purchase time in milliseconds
     * @param developerPayload The developer payload that was originally sent when
     *  this purchase was initiated.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        // The callback runs later on the handler's thread, not inside this call. The arguments are
        // final so that the Runnable can capture them.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }
    
    /**
     * Posts the result of a chip amount update to the handler
     * @param amount The amount by which to update the existing chip balance
     */
    void postChipAmountUpdate(final long amount) {
    	// The amount is delivered through the handler, like the purchase state change above, so
    	// onChipAmountUpdate runs on the handler's thread.
    	mHandler.post(new Runnable(){
			@Override
			public void run() {
				onChipAmountUpdate(amount);
			}
    	});
    }
    
    /**
     * Notifies the observer through the handler that purchase verification failed
     */
    public void sendZPurchaseVerificationFailure() {
    	// Unlike the package-private post methods, this one is public, so code outside the package
    	// can report a verification failure.
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				onZVerifyPurchaseFailure();
			}
    		
    	});
    }

    /**
     * This is called to update the status about whether in app billing
     * is supported or not.
     * @param supported true if in app billing is supported.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * Called when an in-app billing request has been completed.
     * <p>
     * Implementations should handle the case where the response code does not
     * signal success (meaning the in app billing request failed somehow).
     * @param request the request that was completed.
     * @param responseCode the response code for the completed request.
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * Called when the state of a purchase has changed.
     * @param purchaseState the new state of the purchase.
     * @param itemId the itemId that has changed
     * @param quantity the quantity at this time for this item
     * @param purchaseTime when this state was set
     * @param devPayload the optional developer payload originally passed in
     *        with the purchase request, unmodified.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String devPayload);

    /**
     * Called when the restore transactions request is acknowledged.
     * @param request the request that was completed.
     * @param responseCode the response code for the completed request.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
    
    /**
     * Called when chip amount has to be updated
     */
    public abstract void onChipAmountUpdate(long amount);
    
    /**
     * Called when Z purchase verification failed
     */
    public abstract void onZVerifyPurchaseFailure();
}
