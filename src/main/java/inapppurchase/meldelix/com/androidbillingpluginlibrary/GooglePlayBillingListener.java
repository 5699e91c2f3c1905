/*
 * Turns Google Play Billing callbacks for purchase updates, consumes and acknowledgements into
 * success or error messages, which UnityHelper sends to the object named at construction. On a
 * successful update, each purchased and unacknowledged item is first handed to the bridge for
 * acknowledgement. Then every purchase in the list is checked against the public key and reported
 * with its raw JSON and signature. Failed updates and failed consumes are logged by response code
 * and reported with that code. The bridge also supplies the Play Store version, which is reported
 * as an old-store flag. All fields are set once in the constructor and only read afterwards.
 */
package inapppurchase.meldelix.com.androidbillingpluginlibrary;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements three listener interfaces, so one instance can be registered for purchase updates,
 * consume results and acknowledge results alike.
 */
public class GooglePlayBillingListener implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    private static final String LOG_TAG = "GooglePlayBillingListen";

    /**
     * Supplies the callback names that the messages target, OnIAPPurchaseCallback for purchases
     * and OnIAPFinishPurchaseCallback for consumes.
     */
    private BillingUtils mBillingUtils;
    private GooglePlayBillingBridge mBillingBridge;
    /**
     * Receiver name passed with every message sent through UnityHelper.
     */
    private String mGameObjectName;
    /**
     * Key handed to BillingUtils.verifyPurchase for each purchase; a failed check turns that
     * purchase into an error message.
     */
    private String mPublicKey;

    public GooglePlayBillingListener(GooglePlayBillingBridge billingBridge,
                                     String gameObjectName,
                                     String publicKey,
                                     BillingUtils billingUtils) {
        mGameObjectName = gameObjectName;
        mPublicKey = publicKey;
        mBillingUtils = billingUtils;
        mBillingBridge = billingBridge;
    }

    /* Callback when a purchase is finished */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(LOG_TAG, "inside onPurchasesUpdated()");
        int responseCode = billingResult.getResponseCode();
        // An OK result with a null list falls through both branches, so neither a success nor an
        // error message is sent.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            /* Purchase success */
            if (null != purchases) {
                // Acknowledgement is only requested here; its result arrives later in
                // onAcknowledgePurchaseResponse, so reporting below does not wait for it.
                acknowledgeUserPurchases(purchases);
                processPurchases(responseCode, purchases);
            }
        } else {
            /* Purchase failed or was cancelled */
            Log.d(LOG_TAG, "inside onPurchasesUpdated(). Billing Response is not ok. Response code = " + responseCode);
            // Only logs; the error message to the receiver is built separately below.
            handleErrorResponse(responseCode);
            HashMap<String, Object> errorResponseMap = new HashMap<>();
            errorResponseMap.put("RESPONSE_CODE", responseCode);
            // Only the first purchase supplies request_id, and the key is left out when that
            // purchase has no account identifiers.
            if (purchases != null  && !purchases.isEmpty()) {
                Purchase purchase = purchases.get(0);
                if (purchase.getAccountIdentifiers() != null) {
                    errorResponseMap.put("request_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                }
            }
            errorResponseMap.put("OLD_GOOGLE_PLAY_VERSION", BillingUtils.isOldPlayStore(mBillingBridge.getGooglePlayVersion()));
            UnityHelper.UnitySendErrorMessage(mGameObjectName, mBillingUtils.OnIAPPurchaseCallback, responseCode, errorResponseMap);
        }
    }

    /* Callback for the consumePurchase Api call */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        Log.d(LOG_TAG, "onConsumeResponse: responseCode = " + responseCode + ", purchaseToken = " + purchaseToken);
        // The token is echoed in both outcomes so the receiver can match the result to the
        // purchase it finished.
        Map<String, Object> finishPurchaseData = new HashMap<>();
        finishPurchaseData.put("token", purchaseToken);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            UnityHelper.UnitySendSuccessMessage(mGameObjectName, mBillingUtils.OnIAPFinishPurchaseCallback, finishPurchaseData);
        } else {
            // Unlike onPurchasesUpdated, the error is sent before the code is logged.
            UnityHelper.UnitySendErrorMessage(mGameObjectName, mBillingUtils.OnIAPFinishPurchaseCallback, responseCode, finishPurchaseData);
            handleErrorResponse(responseCode);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // The result is not forwarded anywhere, so a failed acknowledgement shows up only in the
        // log.
        Log.d(LOG_TAG, "inside onAcknowledgePurchaseResponse(), response code = " + billingResult.getResponseCode());
    }

    private void acknowledgeUserPurchases(List<Purchase> purchases) {
        for (Purchase purchase :purchases) {
            // Pending purchases and ones already acknowledged are skipped; for example, a list of
            // one pending, one acknowledged and one new purchase gives a single acknowledge call.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingBridge.acknowledgeUserPurchase(acknowledgePurchaseParams);
            }
        }
    }

    /**
     * Public, so it can be reused for other purchase lists; the list must be non-null because
     * size() is called on it. Each purchase yields exactly one message, success or error, and an
     * empty list yields none.
     */
    public void processPurchases(int responseCode, List<Purchase> purchasesResult) {
        Log.d(LOG_TAG, "Inside process purchase. Purchases List size: " + purchasesResult.size());

        for (Purchase purchase : purchasesResult) {
            String purchaseData = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            Log.d(LOG_TAG, "processPurchases: currentItems: productIds = " + purchase.getProducts() + ", purchase Token = " + purchase.getPurchaseToken());

            // Verification runs on the original JSON and signature exactly as Play returned them.
            if (BillingUtils.verifyPurchase(mPublicKey, purchaseData, signature)){
                Log.d(LOG_TAG, "processPurchases: Purchase verified for items = " + purchase.getProducts());
                // Purchase verified
                Map<String, Object> successResponseData = new HashMap<>();
                // Activity.RESULT_OK is sent together with the billing response code, so the
                // receiver gets both values.
                successResponseData.put("RESULT_CODE", Activity.RESULT_OK);
                successResponseData.put("RESPONSE_CODE", responseCode);
                successResponseData.put("OLD_GOOGLE_PLAY_VERSION", BillingUtils.isOldPlayStore(mBillingBridge.getGooglePlayVersion()));
                if (purchase.getAccountIdentifiers() != null) {
                    successResponseData.put("request_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                }

                successResponseData.put("INAPP_PURCHASE_DATA", purchaseData);
                successResponseData.put("INAPP_DATA_SIGNATURE", signature);
                // No state filter is applied in this loop, so a verified purchase that is still
                // pending is also reported as a success, with its state included.
                successResponseData.put("INAPP_PURCHASE_STATE", purchase.getPurchaseState());
                UnityHelper.UnitySendSuccessMessage(mGameObjectName, mBillingUtils.OnIAPPurchaseCallback, successResponseData);
            } else {
                Log.d(LOG_TAG, "processPurchases: Something went wrong with the verification of purchase with productIds = " + purchase.getProducts());
                String error = String.format("PublicKey: %s, PurchaseData: %s, Signature: %s", mPublicKey, purchaseData, signature);
                // This path uses the fixed code 10004 instead of a billing response code, and its
                // payload is a formatted string rather than a map.
                UnityHelper.UnitySendErrorMessage(mGameObjectName, mBillingUtils.OnIAPPurchaseCallback, 10004, error);
            }
        }
    }

    /**
     * Logging only: no retry, reconnect or state change happens for any code.
     */
    private void handleErrorResponse(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.w(LOG_TAG, "handleErrorResponse: Feature Not supported. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Log.w(LOG_TAG, "handleErrorResponse: Billing client disconnected. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.w(LOG_TAG, "handleErrorResponse: User cancelled. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.w(LOG_TAG, "handleErrorResponse: Service unavailable. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.w(LOG_TAG, "handleErrorResponse: Billing Unavailable. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.w(LOG_TAG, "handleErrorResponse: Item Unavailable. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.w(LOG_TAG, "handleErrorResponse: Developer error. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                Log.w(LOG_TAG, "handleErrorResponse: Generic error. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w(LOG_TAG, "handleErrorResponse: Item Already owned. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.w(LOG_TAG, "handleErrorResponse: Item not owned. Response code = " + responseCode);
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                Log.w(LOG_TAG, "handleErrorResponse: Network error. Response code = " + responseCode);
                break;
            // Catches any response code not matched by the cases above.
            default:
                Log.w(LOG_TAG, "handleErrorResponse: Something went very wrong. Response code = " + responseCode);
        }
    }
}
