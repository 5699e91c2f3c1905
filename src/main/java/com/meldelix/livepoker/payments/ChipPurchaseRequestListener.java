/*
 * Callbacks through which a chip purchase request reports its outcome, each passing back the start
 * id and purchase so the receiver can tell which request finished.
 */
package com.meldelix.livepoker.payments;

/*
 * a public listener for the controller to get data
 */
public interface ChipPurchaseRequestListener {
	public enum PurchaseResult {
		SUCCESS, FAILURE, CONNECTION_ERROR
	}

	/**
	 * amount is the server's res amount string, sent only when the response's err field equals
	 * "1".
	 */
	public void notifyChipPurchaseRequestSuccess(int startId, String amount,
			VerifiedPurchase purchase);

	public void notifyChipPurchaseRequestFailure(int startId,
			VerifiedPurchase purchase);

	public void notifyChipPurchaseRequestConnectionError(int startId,
			VerifiedPurchase purchase);

}
