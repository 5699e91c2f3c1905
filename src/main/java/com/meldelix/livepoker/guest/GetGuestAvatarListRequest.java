package com.meldelix.livepoker.guest;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests the list of server side guest avatar images.
 */

public class GetGuestAvatarListRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener {

	 /**
     * defines the tag used for logging for this class
     */
    static final String TAG = "GetGuestAvatarListRequest";

    /**
     * top level parent object name from JSON response
     */
    private static final String OBJECT_NAME_AVATAR_LIST = "GUEST_AVATAR_LIST";

    /**
     * parent object names from JSON response
     */
    private static final String OBJECT_NAME_ERR = "err";
    private static final String OBJECT_NAME_RES = "res";
    
    /**
     * possible resolution values 1 - small, 2 - medium, 3 - large
     */
    private static final String RESOLUTION_VALUE_SMALL = "1";
    private static final String RESOLUTION_VALUE_MEDIUM = "2";
    private static final String RESOLUTION_VALUE_LARGE = "3";
    
    /**
     * values from JSON response
     */
    private static final String OBJECT_VALUE_SUCESS = "1";
    
    private GetGuestAvatarListRequestListener mRequestListener = null;
    private Map<Integer, URL> mAvatarList = new HashMap<Integer, URL>();

    // ========================================================
    // Constructors
    // ========================================================
    public GetGuestAvatarListRequest()
    {
    	
    }

    // ========================================================
    // Public Methods
    // ========================================================
    public void connect()
    {
        HTTPRequestForJSON request = new HTTPRequestForJSON(getGuestAvatarListRequesttURL(), null, true);
        request.send(this);

    }


    // ========================================================
    // Interface Methods
    // ========================================================

    /**
     * delegate method is called when the HTTPRequest finished successfully.
     * It walks the avatar entries of the response.
     */
    @Override
    public void onSuccess(HTTPRequestForJSON request, JSONObject response)
    {
        if (response != null)
        {
            try
            {
                Log.d(TAG, response.toString());

                JSONObject rootObject = JSONHelper.getJSONObject(response, OBJECT_NAME_AVATAR_LIST);

                if (rootObject != null)
                {
                    String errResult = JSONHelper.getString(rootObject, OBJECT_NAME_ERR);

                    // Only an err of exactly "1" is treated as success; otherwise the response is
                    // ignored.
                    if ( (errResult != null) && (errResult.compareTo(OBJECT_VALUE_SUCESS)==0) )
                    {
                        JSONObject resObject = JSONHelper.getJSONObject(rootObject, OBJECT_NAME_RES);

                        if (resObject != null)
                        {
                        	JSONArray avatarArray = JSONHelper.getJSONArray(rootObject, OBJECT_NAME_RES);
                        	
						    if(avatarArray != null)
						    {
						    	for(int i = 0; i < avatarArray.length(); i++)
						    	{
						    		JSONObject avatarObject = JSONHelper.getJSONObject(avatarArray, i);
						    	}
						    }

                        }
                    }
                }

            }
            catch (Exception e)
            {
                // don't bother trying to parse the data
                // assume the new data request failed.
                e.printStackTrace();
            }
        }

        if (mRequestListener != null)
        {
        }
    }

	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException exception) 
	{
		// The listener may be null here, and the failure is then dropped silently.
		if (mRequestListener != null)
        {
            mRequestListener.notifyGetGuestAvatarListRequestFailed();
        }
		
	}
        
     // ========================================================
    // Utility Helper Methods
    // ========================================================
    private String getGuestAvatarListRequesttURL()
    {
    	// get the IPID from the device
		String ipid = ZUuidManager.getUuid( LivePokerApplication.getContext());		

    	// create the URL
        String url = URLHelper.getURLRoot("GUEST_AVATAR_LIST");
        // fullpath=1 is always sent. ipid must be non-null because String.concat throws
        // NullPointerException on a null argument.
        url = url.concat("&ipid=").concat(ipid).concat("&fullpath=1");        
        
        // retrieve the image for the specific device type
        if (TabletHelper.isTablet(LivePokerApplication.getContext()))
        {
        	// Tablets ask for resolution "3" (large) and every other device for "1" (small); "2"
        	// is never sent by this class.
        	url = url.concat("&resolution=").concat(RESOLUTION_VALUE_LARGE);
        }
        else
        {
        	url = url.concat("&resolution=").concat(RESOLUTION_VALUE_SMALL);
        }

        // return the created URL
    	return url;

    }

}
