package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;

import org.json.JSONObject;

//=============================================================================
// FILE: ChipRiskRequest.java
// TYPE: class
// Purpose: This class defines an interface to communicate with Meldelix's
//          risk api to verify that a transaction is valid.
//=============================================================================

public class ChipRiskRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener{
	
	private ChipRiskListener mRequestListener = null;
	private String mAmount = null;
	private String mPid = null;
	
	private static final String TAG = "ChipRiskRequest";
		
	// Result field
	private static final String OBJECT_NAME_CHIP_RISKAPI = "CHIP_RISKAPI";
	private static final String OBJECT_NAME_ERR = "err";
	private static final String OBJECT_VALUE_SUCESS = "1";
	private static final String OBJECT_NAME_RES = "res";
	// Response values
	private static final String OBJECT_VALUE_ACCEPT = "accept";
	
	public ChipRiskRequest(ChipRiskListener requestListener, String pid, String amount) {
		super();
		mRequestListener = requestListener;		
		mAmount = amount;
		mPid = pid;
	}
	
	//========================================================================
	// METHOD: connect
	// Purpose: Makes an HTTP request to meldelix's chip risk api
	// Details: Defines an interface into meldelix's chip verification api and the 
	// response received when communicating with the server.
	//========================================================================	
	public void connect()
	{
		// With no listener, amount or pid, connect does nothing: no request is made and no
		// callback fires.
		if ((mRequestListener == null) || (mAmount == null) || (mPid == null)) {
			return;
		}
		
		String url = getChipRiskRequestURL(); 
		HTTPRequestForJSON request = new HTTPRequestForJSON(url, null, true);
		request.send(this);        
	}
	
	//========================================================================
	// METHOD: onSuccess
	// Purpose: a callback that is executed upon the URL request finishing  
	// Details: We have received a JSONobject. We parse it, then notify 
	//			the controller whether the result was an accept or a reject. 
	//========================================================================	
	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject jsonObject) {
		// result stays null unless CHIP_RISKAPI.err is exactly "1". A null body, a missing wrapper
		// or a JSON exception all lead to REJECT rather than to the failure callback.
		String result = null;
		try {
			if (jsonObject != null) {
				Log.d(TAG, jsonObject.toString());
				// Access the main object that wraps all JSON return values
				JSONObject responseObject = JSONHelper.getJSONObject(
						jsonObject, OBJECT_NAME_CHIP_RISKAPI);
				if (responseObject != null) {
					// Result field
					String errResult = JSONHelper.getString(responseObject,
							OBJECT_NAME_ERR);

					// Check if it succeeded
					if (errResult != null
							&& errResult.compareTo(OBJECT_VALUE_SUCESS) == 0) {
						result = JSONHelper.getString(responseObject, OBJECT_NAME_RES);					
					}
				}
			}

		} catch (Exception e) {
			// JSON exception thrown
			e.printStackTrace();
		}
		
		if (mRequestListener != null) {
			// The comparison is exact and case-sensitive. Only "accept" passes, and any other res
			// value, such as "Accept", is treated as REJECT.
			if ((result != null) && (result.compareTo(OBJECT_VALUE_ACCEPT) == 0)) {
				mRequestListener.notifyChipRiskRequestSuccess(ChipRiskListener.RiskCheckResult.ACCEPT, mPid);
			} else {
				mRequestListener.notifyChipRiskRequestSuccess(ChipRiskListener.RiskCheckResult.REJECT, mPid);
			}
		}
		
	}
	
	//========================================================================
	// METHOD: onFailure
	// Purpose: A callback that is executed if the HTTP request fails 
	// Details: We notify the contoller that the request failed.
	//========================================================================	
	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException jsonException) {
		// Notify the controller that the request failed.
		mRequestListener.notifyChipRiskRequestFailure();	
	}	
	
	//========================================================================
	// METHOD: getChipRiskRequestURL
	// Purpose: Creates a URL for issuing an HTTP request to meldelix's chip api 
	// Details: appends the amount and the access token as url parameters
	private String getChipRiskRequestURL() 
	{
		String accessToken = PokerFacebookClient.getInstance().getEncodedAccessToken();
		
		// The "&amount=" parameter name is passed inside the getURLRoot argument. mAmount is
		// concatenated directly after whatever that call returns, then the token follows as
		// &access_token=.
		String url = URLHelper.getURLRoot("CHIP_RISKAPI&amount=");
		url = url.concat(mAmount).concat("&access_token=").concat(accessToken);
		
		return url;
	}
}
