package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;

import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//=============================================================================
// FILE: ChipPurchaseRequest.java
// TYPE: class
// Purpose: This class defines an object facilitating communication with
//          Meldelix's chip purchase responder class.
//=============================================================================
public class ChipPurchaseRequest implements
		HTTPRequestForJSON.HTTPRequestForJSONListener {
	/**
	 * The product info is wrapped once, in the constructor, as a "productInfo" form pair.
	 */
	private BasicNameValuePair mPostBody;
	private ChipPurchaseRequestListener mRequestListener = null;
	private String mAccessToken; // access token needed to communicate with the
									// server
	private int mStartId;
	private VerifiedPurchase mPurchase;
	private String mSignature;

	static final String TAG = "ChipPurchaseRequest";
	private static final String HTTP_PARAM_PRODUCT_INFO = "productInfo";
	private static final String HTTP_PARAM_TRANSACTION = "&transaction=";

	private static final String OBJECT_NAME_CHIP_PURCHASE = "CHIP_PURCHASE";
	private static final String OBJECT_NAME_ERR = "err";
	private static final String OBJECT_VALUE_SUCESS = "1";
	private static final String OBJECT_NAME_RES = "res";
	private static final String OBJECT_NAME_AMOUNT = "amount";

	public ChipPurchaseRequest(ChipPurchaseRequestListener requestListener,
			int startId, VerifiedPurchase purchase, String postBody,
			String signature) {
		super();
		mPostBody = new BasicNameValuePair(HTTP_PARAM_PRODUCT_INFO, postBody);
		// The signature is URL-encoded once here because it is concatenated straight into the
		// query string.
		mSignature = URLEncoder.encode(signature);
		mPurchase = purchase;
		mStartId = startId;
		mRequestListener = requestListener;
	}

	// ========================================================================
	// METHOD: connect
	// Purpose: Makes an HTTP request to meldelix's chip purchase api
	// Details: The request URL carries the access token and the URL-encoded
	// transaction signature; the product info is sent as the post body.
	public void connect() {
		// get the access token
		try {
			// If this throws or yields null, and no token was fetched before, connect sends
			// nothing and the listener gets no callback at all.
			mAccessToken = PokerFacebookClient.getInstance()
					.getEncodedAccessToken();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// check that we can make a request
		if (mAccessToken != null) {
			String url = getChipPurchaseRequestURL();
			Log.i(TAG, "Making a ChipPurchaseRequest");
			// The start id and purchase are copied onto the request, so the callbacks read them
			// from the request rather than from this object.
			BillingHttpRequestForJSON request = new BillingHttpRequestForJSON(
					url, mStartId, mPurchase, mPostBody);
			request.send(this);
		}
	}

	// ========================================================================
	// METHOD: onSuccess
	// Purpose: a callback that is executed upon the URL request finishing
	// Details: we have received a JSONobject from meldelix's chip api. We parse
	// the object. Finally, depending on the result of parsing the object, we
	// either notify the controller there was a success or failure.

	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject jsonObject) {
		// The cast holds because connect only ever sends a BillingHttpRequestForJSON with this
		// object as its listener.
		BillingHttpRequestForJSON billingRequest = (BillingHttpRequestForJSON) request;

		if (mRequestListener != null) {
			// amount stays null unless CHIP_PURCHASE.err is exactly "1" and res.amount is present.
			// Any other shape, a null body or a JSON exception is reported as a failure.
			String amount = null;
			try {
				if (jsonObject != null) {
					Log.d(TAG, jsonObject.toString());
					// Access the main object that wraps all JSON return values
					JSONObject responseObject = JSONHelper.getJSONObject(
							jsonObject, OBJECT_NAME_CHIP_PURCHASE);
					if (responseObject != null) {
						// Result field
						String errResult = JSONHelper.getString(
								responseObject, OBJECT_NAME_ERR);

						// Check if it succeeded
						if (errResult != null
								&& errResult.compareTo(OBJECT_VALUE_SUCESS) == 0) {
							// Access the sub object
							JSONObject subObject = JSONHelper.getJSONObject(
									responseObject, OBJECT_NAME_RES);
							if (subObject != null) {
								// Plain getString throws when "amount" is missing. The catch below
								// then turns that into the failure callback.
								amount = subObject.getString(OBJECT_NAME_AMOUNT);
							}
						}
					}
				}

			} catch (Exception e) {
				// JSON exception thrown
				e.printStackTrace();
			}

			if (amount != null) {
				mRequestListener.notifyChipPurchaseRequestSuccess(
						billingRequest.getStartId(), amount,
						billingRequest.getPurchase());
			} else {
				mRequestListener.notifyChipPurchaseRequestFailure(
						billingRequest.getStartId(),
						billingRequest.getPurchase());
			}
		}

	}

	// ========================================================================
	// METHOD: onFailure
	// Purpose: A callback that is executed if the HTTP request fails
	// Details: Calls the connection error notification on the controller
	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException jsonException) {
		BillingHttpRequestForJSON billingRequest = (BillingHttpRequestForJSON) request;
		mRequestListener.notifyChipPurchaseRequestConnectionError(
				billingRequest.getStartId(), billingRequest.getPurchase());
	}

	// ========================================================================
	// METHOD: getChipPurchaseRequestURL
	// Purpose: Creates a URL for issuing an HTTP request to meldelix's chip api
	// Details: appends the access token and the transaction signature as
	//          url parameters
	private String getChipPurchaseRequestURL() {
		// The resulting query is the CHIP_PURCHASE root followed by
		// &access_token=<token>&transaction=<signature>.
		String url = URLHelper.getURLRoot(OBJECT_NAME_CHIP_PURCHASE);
		url = url.concat("&access_token=");
		url = url.concat(mAccessToken).concat(HTTP_PARAM_TRANSACTION);
		url = url.concat(mSignature);
		return url;
	}
}
