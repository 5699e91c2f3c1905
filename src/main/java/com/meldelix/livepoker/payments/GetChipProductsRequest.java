package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.presentation.customviews.BuyChipsPopupView;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//=============================================================================
// FILE: GetChipProductsRequest.java
// TYPE: class
// Purpose: This class defines a server request to download chip product data
// from the server.
//=============================================================================
public class GetChipProductsRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener {
    private GetChipProductsRequestListener mRequestListener = null;
    /**
     * Packages pile up across onSuccess calls and nothing here clears the list. One instance
     * should therefore handle one response, or a second response appends duplicates.
     */
    private ArrayList<ChipPackage> mPackageArray = new ArrayList<ChipPackage>();
    
    //results field
    static final String TABLET_RESOLUTION = "3";
	/**
	 * This value is sent verbatim as &resolution=1 on every products request.
	 */
	static final String PHONE_RESOLUTION = "1";
    private static final String OBJECT_NAME_RES = "res";
    private static final String OBJECT_NAME_ERR = "err";
    private static final String OBJECT_NAME_CHIP_PRODUCTS = "CHIP_PRODUCTS";
    private static final String OBJECT_VALUE_SUCESS = "1";
    private static final String OBJECT_NAME_PRODUCTS_ARRAY = "products";
    private static final String OBJECT_NAME_PID = "pid";
    private static final String OBJECT_NAME_NAME = "name";
    private static final String OBJECT_NAME_PRICE = "price";
    private static final String OBJECT_NAME_CHIPS = "chips";
    private static final String OBJECT_NAME_IMG = "img";
    
    static final String TAG = "GetChipProductsRequest";
    
    //========================================================================
    // METHOD: Constructor
    // Purpose: instantiates a GetChipProductsRequest 
    //========================================================================
    public GetChipProductsRequest(GetChipProductsRequestListener requestListener) {
        mRequestListener = requestListener;
    }
    
    //========================================================================
    // METHOD: connect
    // Purpose: creates the responder URL and null post body, sends the request
    //          to the server
    //========================================================================    
    public void connect()
    {
        String url = getChipProductsRequestURL(); 
        HTTPRequestForJSON request = new HTTPRequestForJSON(url, null, true);
        request.send(this);
    }
    
    //========================================================================
    // METHOD: onSuccess
    // Purpose: this is a callback fired upon the request finishing. This is a 
    //          successful request meaning we got an HTTP response
    // Details: We have a JSONObject result from the get chip products api.
    //          We now parse that into an arraylist of packageArrays then notify
    //          the controller
    //========================================================================
    @Override
    public void onSuccess(HTTPRequestForJSON request,
            JSONObject jsonObject) {
    	
        // An exception part-way through the array keeps the packages already added. If at least
        // one was added, the listener still gets that partial list.
        try {
            if(jsonObject != null)
            {
                Log.d(TAG, jsonObject.toString());
                // Access the main object that wraps all above values
                JSONObject responseObject = JSONHelper.getJSONObject(jsonObject, OBJECT_NAME_CHIP_PRODUCTS);
                
                if (responseObject != null)
                {
                    // Result field
                    String errResult = JSONHelper.getString(responseObject, OBJECT_NAME_ERR);
                    
                    // Check if it succeeded
                    if (errResult != null && errResult.compareTo(OBJECT_VALUE_SUCESS) == 0)
                    {
                        JSONObject subObject = JSONHelper.getJSONObject(responseObject, OBJECT_NAME_RES);
                        if(subObject != null)
                        {
                            JSONArray array = JSONHelper.getJSONArray(subObject, OBJECT_NAME_PRODUCTS_ARRAY);
                            if (array != null)
                            {
                                for (int i = 0; i < array.length(); i++)
                                {
                                	// Only entries that JSONHelper yields as objects become
                                	// packages. Individual fields are not checked, so a package
                                	// holds whatever getString returns for a missing key.
                                	JSONObject arrayObject = JSONHelper.getJSONObject(array, i);
                                	if (arrayObject != null)
                                	{
                                        String pid = JSONHelper.getString(arrayObject, OBJECT_NAME_PID);
                                        String name = JSONHelper.getString(arrayObject, OBJECT_NAME_NAME);
                                        String chips = JSONHelper.getString(arrayObject, OBJECT_NAME_CHIPS);
                                        String price = JSONHelper.getString(arrayObject, OBJECT_NAME_PRICE);
                                        String img = JSONHelper.getString(arrayObject, OBJECT_NAME_IMG);
                                        // img arrives relative to the server. formatUrl turns it
                                        // into an absolute URL before ChipPackage parses it.
                                        img = formatUrl(img);
                                        
                                        //make a new object
                                        ChipPackage package1 = new ChipPackage(pid, img, name, chips, price);  
                                        Log.v(TAG, "Chips: " + pid + " " + img);
                                                                                
                                        //add to arraylist of packages
                                        mPackageArray.add(package1);
                                	}
                                }
                            }
                         }
                    }
                }
            }
        } catch (Exception e) {
            //JSON exception thrown
            e.printStackTrace();
        }
        
        if(mRequestListener != null) {
            // An empty list, whether from err not being "1", from no products or from an early
            // exception, is reported as the error-message variant. The listener never receives an
            // empty list.
            if (mPackageArray.size() > 0) {
                mRequestListener.notifyGetChipProductsRequestFinished(mPackageArray);
            } else {
                mRequestListener.notifyGetChipProductsRequestFinished(
                        LivePokerApplication.getContext().getString(R.string.get_chip_products_error),
                        BuyChipsPopupView.PopupMessage.DEFAULT_ERROR);
            }
        }
    }
    
    //========================================================================
    // METHOD: onFailure
    // Purpose: This is a callback fired upon the request failing to an HTTP
    // response being received. Connection may even be down.
    //========================================================================
    @Override
    public void onFailure(HTTPRequestForJSON request,
            HTTPRequestForJSON.JSONRequestException jsonException) {
        // This sends the same message and DEFAULT_ERROR as an empty result, so the listener cannot
        // tell an HTTP failure from a bad response.
        Log.e(TAG, jsonException.toString());
        mRequestListener.notifyGetChipProductsRequestFinished(
                LivePokerApplication.getContext().getString(R.string.get_chip_products_error),
                BuyChipsPopupView.PopupMessage.DEFAULT_ERROR);
    }
    
    //========================================================================
    // METHOD: formatUrl
    // Purpose: formats the returned URL for downloading the chip image
    //========================================================================
    private String formatUrl(String url){
    	// A null img is returned unchanged. ChipPackage then logs it as malformed and stores a
    	// null image URL.
    	if (url != null)
    	{
    		try {
    			String base = BuildSettings.SERVER.getServerBaseURL();
    			
                url = base + "/" + url;
                // If this throws, the joined but undecoded string is returned.
                url = URLDecoder.decode(url,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
    		
    	}
        return url;
    }
    
    //========================================================================
    // METHOD: getChipProductsRequestURL
    // Purpose: Creates a URL for the request to the get chip products api.
    // Details: This always requests the phone resolution.
    //========================================================================
    private String getChipProductsRequestURL() 
    {
    	String resolutionStr = PHONE_RESOLUTION;
    	
        String accessToken = PokerFacebookClient.getInstance().getEncodedAccessToken();

        // The resulting query is the CHIP_PRODUCTS root followed by
        // &access_token=<token>&resolution=1.
        String url = URLHelper.getURLRoot(OBJECT_NAME_CHIP_PRODUCTS);
        url = url.concat("&access_token=").
                concat(accessToken).
                concat("&resolution=").
                concat(resolutionStr);
        return url;
    }
}
