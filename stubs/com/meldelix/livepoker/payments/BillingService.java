// Stand-in for the client of the store's in-app billing service (Market billing v2), which can't be
// had here. It takes every purchase request and answers it unpaid: the purchase is cancelled. Only a
// test may make it answer paid, by setting sAnswer from code that lies among the tests.
package com.meldelix.livepoker.payments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {
    /** The store's answer to each purchase. */
    static Consts.PurchaseState sAnswer = Consts.PurchaseState.CANCELED;
    private static int sStartId;
    private Context mContext;

    public static class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** The store is there and takes requests. */
    public boolean checkBillingSupported() {
        return true;
    }

    /**
     * Answers like the store: first the request is taken, then the purchase's state, with its
     * signed data, arrives.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        final RequestPurchase request = new RequestPurchase(productId);
        final int startId = ++sStartId;
        final long time = System.currentTimeMillis();
        final VerifiedPurchase purchase = new VerifiedPurchase(sAnswer, productId,
                "order." + startId, time, developerPayload);
        final String signedData = "{\"orders\":[{\"orderId\":\"" + purchase.orderId
                + "\",\"packageName\":\"" + mContext.getPackageName() + "\",\"productId\":\""
                + productId + "\",\"purchaseTime\":" + time + ",\"purchaseState\":"
                + sAnswer.ordinal() + "}]}";
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
                ResponseHandler.purchaseStateChanged(startId, purchase, signedData, "");
            }
        });
        return true;
    }
}
