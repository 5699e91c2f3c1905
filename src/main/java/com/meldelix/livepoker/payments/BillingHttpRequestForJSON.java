package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.util.HTTPRequestForJSON;

import org.apache.http.message.BasicNameValuePair;

/*
 * The BillingHttpRequestForJSON class adds functionality on top of HTTPRequestForJSON
 * so that we can track what requests failed.
 */
public class BillingHttpRequestForJSON extends HTTPRequestForJSON {
    /**
     * The purchase and start id travel with the request, so a shared listener can tell from the
     * request object alone which purchase a callback belongs to.
     */
    private VerifiedPurchase mPurchase;
    private int mStartId;
    
	public BillingHttpRequestForJSON(String urlString, int startId,
			VerifiedPurchase purchase, BasicNameValuePair postBody) {
		super(urlString, null, true);
		mPurchase = purchase;
		mStartId = startId;
		// super is given a null body. The body is then stored in the inherited mPostBody field.
		mPostBody = postBody;
	}

	public int getStartId() {
		return mStartId;
	}

	public void setStartId(int startId) {
		mStartId = startId;
	}

	public VerifiedPurchase getPurchase() {
		return mPurchase;
	}

	public void setPurchases(VerifiedPurchase purchase) {
		mPurchase = purchase;
	}
    
}
