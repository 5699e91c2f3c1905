package com.meldelix.livepoker.payments;

/**
 * The states of a purchase and the answer codes of a billing request, as the billing service
 * reports them to the registered PurchaseObserver.
 */
public class Consts {
    /**
     * The state of a purchase; the store numbers them in this order.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED
    }

    /**
     * The billing service's answer to a request.
     */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
    }
}
