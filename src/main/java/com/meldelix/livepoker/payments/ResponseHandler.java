package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.util.Log;

/**
 * Hands the billing service's responses to the registered {@link PurchaseObserver}. A paid
 * purchase is first verified by the game's server (CHIP_PURCHASE), which answers the chips to
 * credit.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Only the last registered observer gets the responses.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * The billing service's answer to a purchase request.
     */
    public static void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * The store's new state of a purchase. A paid purchase is credited only once the server has
     * verified its signed data; any other state goes straight to the observer.
     */
    public static void purchaseStateChanged(int startId, VerifiedPurchase purchase,
            String signedData, String signature) {
        if (purchase.purchaseState == Consts.PurchaseState.PURCHASED) {
            new ChipPurchaseRequest(sVerificationListener, startId, purchase, signedData, signature)
                    .connect();
        } else {
            purchaseResponse(purchase);
        }
    }

    private static void purchaseResponse(VerifiedPurchase purchase) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchase.purchaseState, purchase.productId,
                    1, purchase.purchaseTime, purchase.developerPayload);
        }
    }

    private static ChipPurchaseRequestListener sVerificationListener = new ChipPurchaseRequestListener() {
        public void notifyChipPurchaseRequestSuccess(int startId, String amount,
                VerifiedPurchase purchase) {
            purchaseResponse(purchase);
            if (sPurchaseObserver != null) {
                try {
                    sPurchaseObserver.postChipAmountUpdate(Long.parseLong(amount));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "bad chip amount: " + amount);
                    sPurchaseObserver.sendZPurchaseVerificationFailure();
                }
            }
        }

        public void notifyChipPurchaseRequestFailure(int startId, VerifiedPurchase purchase) {
            if (sPurchaseObserver != null) {
                sPurchaseObserver.sendZPurchaseVerificationFailure();
            }
        }

        public void notifyChipPurchaseRequestConnectionError(int startId,
                VerifiedPurchase purchase) {
            notifyChipPurchaseRequestFailure(startId, purchase);
        }
    };
}
