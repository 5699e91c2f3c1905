package com.meldelix.livepoker.payments;

/**
 * One purchase as the store reported it. It travels with the chip purchase request, so the
 * answer can be told apart from the purchase it belongs to.
 */
public class VerifiedPurchase {
    public Consts.PurchaseState purchaseState;
    public String productId;
    public String orderId;
    public long purchaseTime;
    public String developerPayload;

    public VerifiedPurchase(Consts.PurchaseState purchaseState, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
