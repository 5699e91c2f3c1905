/*
 * Connects one billing client per bridge to the activity Unity is running when the bridge is
 * built. Purchase updates, consume results and acknowledgements all go to the same
 * GooglePlayBillingListener. The constructor starts the connection at once and only logs how setup
 * ends. getGooglePlayVersion gives a number that BillingUtils.isOldPlayStore can compare.
 */
package inapppurchase.meldelix.com.androidbillingpluginlibrary;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.unity3d.player.UnityPlayer;

/**
 * Unity's entry to the Play Billing plug-in: connects a billing client whose results go to a
 * GooglePlayBillingListener for the named Unity object, and starts purchases and consumes for Unity.
 */
public class GooglePlayBillingBridge {
    private static final String LOG_TAG = "GooglePlayBillingBridge";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Activity mActivity;
    private final GooglePlayBillingListener mListener;
    private final BillingClient mBillingClient;

    public GooglePlayBillingBridge(String gameObjectName, String publicKey) {
        // The activity is captured once. Purchases launch against it, and getGooglePlayVersion
        // reads its package manager.
        mActivity = UnityPlayer.currentActivity;
        // The listener gets a back reference to this bridge, the Unity object name and the public
        // key string, plus a fresh BillingUtils.
        mListener = new GooglePlayBillingListener(this, gameObjectName, publicKey, new BillingUtils());
        // This listener receives purchase updates; the consume and acknowledge calls below pass it
        // again for their own callbacks.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(mListener).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup result is only logged; nothing is sent to Unity from here.
                Log.d(LOG_TAG, "onBillingSetupFinished, response code = " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; nothing here reconnects the client.
                Log.w(LOG_TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /** The result arrives at the listener; requestId comes back as the purchase's request_id. */
    public void purchase(String productId, String requestId) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductId(productId).setObfuscatedAccountId(requestId).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    public void consumePurchase(String purchaseToken) {
        // The token picks the purchase to consume; the listener receives the consume result.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), mListener);
    }

    public void acknowledgeUserPurchase(AcknowledgePurchaseParams acknowledgePurchaseParams) {
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mListener);
    }

    /** The Play Store's version code, 0 when it is not installed. */
    public int getGooglePlayVersion() {
        try {
            // Uses the int versionCode field of the store's package info.
            return mActivity.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing store gives 0, and isOldPlayStore treats 0 as old, since 0 < 80000000.
            return 0;
        }
    }
}
