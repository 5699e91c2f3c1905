/*
 * Asks the server for guest credentials for this device and reports the outcome to a listener.
 * connect() builds a GUEST_AUTH query from the device UUID and the older device id and sends it,
 * with this object receiving the HTTP callbacks. onSuccess reads the GUEST_AUTH object: when err
 * is "1" it builds a Guest from the res fields, otherwise it turns an upgrade block, if present,
 * into a ZNews notice. It then makes one listener call: the Guest if one was built, else the
 * notice, else failed.
 */
package com.meldelix.livepoker.guest;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.ZNews;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import org.json.JSONObject;

public class GetGuestAuthRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener
{
	/**
	 * defines the tag used for logging for this class
	 */
	static final String TAG = "GetGuestAuthRequest";

    /**
     * top level parent object name from JSON response
     */
    private static final String OBJECT_NAME_GUEST_AUTH = "GUEST_AUTH";

    /**
     * second level parent object name from JSON response
     */
    private static final String OBJECT_NAME_ERR = "err";
    private static final String OBJECT_NAME_RES = "res";
    /**
     * Success means err equals exactly the string "1"; any other value, or a missing err, sends
     * parsing to the upgrade branch instead.
     */
    private static final String OBJECT_VALUE_SUCESS = "1";
    
    /**
     * object names from JSON response
     */
    private static final String OBJECT_NAME_SNID = "snid";
    private static final String OBJECT_NAME_NAME = "name";
    private static final String OBJECT_NAME_UID = "uid";
    private static final String OBJECT_NAME_HASH = "hash";
    private static final String OBJECT_NAME_AVATAR = "avatar";
    private static final String OBJECT_NAME_CHIP_LIMIT = "chip_limit";
    private static final String OBJECT_NAME_CREATED = "created";


    private static final String OBJECT_NAME_UPGRADE = "upgrade";
    private static final String OBJECT_NAME_UPGRADE_TITLE = "upgradeTitle";
    private static final String OBJECT_NAME_UPGRADE_TEXT = "upgradeText";
    private static final String OBJECT_NAME_UPGRADE_BUTTON = "upgradeButton";
    private static final String OBJECT_NAME_UPGRADE_URL = "upgradeUrl";

    
    /**
     * May be null; onSuccess then parses but tells no one.
     */
    private GetGuestAuthRequestListener mRequestListener = null;
    /**
     * mGuest and mNews are only ever assigned, never cleared, so a second onSuccess on the same
     * instance would still see results from the first.
     */
    private Guest mGuest = null;
    private ZNews mNews = null;

    // ========================================================
    // Constructors
    // ========================================================
    public GetGuestAuthRequest(GetGuestAuthRequestListener requestListener)
    {
        mRequestListener = requestListener;
    }

    // ========================================================
    // Public Methods
    // ========================================================
    public void connect()
    {
        // The URL is built when connect() runs, so the ids are read at send time, not at
        // construction.
        HTTPRequestForJSON request = new HTTPRequestForJSON(getGuestAuthRequesttURL(), null, true);
        request.send(this);

    }


    // ========================================================
    // Interface Methods
    // ========================================================

    /**
     * delegate method is called when the HTTPRequest finished successfully.
     * It will compile the data to objects and return it to the GetGuestAuthRequestListener
     */
    @Override
    public void onSuccess(HTTPRequestForJSON request, JSONObject response)
    {
        if (response != null)
        {
            try
            {
                Log.d(TAG, "Received GetGuestAuthRequest response.");

                JSONObject rootObject = JSONHelper.getJSONObject(response, OBJECT_NAME_GUEST_AUTH);

                if (rootObject != null)
                {
                    String errResult = JSONHelper.getString(rootObject, OBJECT_NAME_ERR);

                    // The null check comes first so a response without err does not throw;
                    // compareTo returning 0 means the strings are equal.
                    if ( (errResult != null) && (errResult.compareTo(OBJECT_VALUE_SUCESS)==0) )
                    {
                        JSONObject resObject = JSONHelper.getJSONObject(rootObject, OBJECT_NAME_RES);

                        if (resObject != null)
                        {
                            String snid = JSONHelper.getString(resObject, OBJECT_NAME_SNID);
                            String name = JSONHelper.getString(resObject, OBJECT_NAME_NAME);
                            String uid = JSONHelper.getString(resObject, OBJECT_NAME_UID);
                            String hash = JSONHelper.getString(resObject, OBJECT_NAME_HASH);
                            // All three numeric fields arrive as strings. For example, chip_limit
                            // "50000" becomes 50000L. A value that does not parse throws
                            // NumberFormatException, which is caught below, so mGuest stays null
                            // and the listener is told the request failed.
                            Long chipLimit = Long.parseLong(JSONHelper.getString(resObject, OBJECT_NAME_CHIP_LIMIT));
                            Integer avatarId = Integer.parseInt(JSONHelper.getString(resObject, OBJECT_NAME_AVATAR));
                            Integer created = Integer.parseInt(JSONHelper.getString(resObject, OBJECT_NAME_CREATED));

                            // Argument order must match the Guest constructor (snid, name, uid,
                            // hash, chipLimit, avatarId, created). The boxed created value is
                            // unboxed to int here.
                            mGuest = new Guest(snid, name, uid, hash, chipLimit, avatarId, created);
                        }
                    }
                    else if (rootObject.has(OBJECT_NAME_UPGRADE))
                    {
                        // The org.json getters used in this branch throw JSONException when a key
                        // is missing or has the wrong type, and the catch below absorbs it.
                        JSONObject upgradeObject = rootObject.getJSONObject(OBJECT_NAME_UPGRADE);
                        // mNews is assigned before its fields are filled. If a later getString
                        // throws, the notice still counts as set and is delivered with only the
                        // fields read so far.
                        mNews = new ZNews();
                        mNews.setTitle( upgradeObject.getString(OBJECT_NAME_UPGRADE_TITLE));
                        mNews.setText( upgradeObject.getString(OBJECT_NAME_UPGRADE_TEXT));
                        mNews.setButtonLabel( upgradeObject.getString(OBJECT_NAME_UPGRADE_BUTTON));
                        mNews.setButtonURL( upgradeObject.getString("upgradeURL"));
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

        // The checks run in order Guest, then notice, then failure. A null or unparsable response
        // reaches this point with both fields unset and so ends in failed.
        if (mRequestListener != null)
        {
        	if(mGuest != null)
        	{
        		Log.d(TAG, "Parsed GetGuestAuthRequest and sending Guest object to listener.");
        		mRequestListener.notifyGetGuestAuthRequestFinished(mGuest);
        	}
        	else if( mNews != null)
        	{
        		Log.d(TAG, "Parsed GetGuestAuthRequest and sending ZNews object to listener.");
        		mRequestListener.notifyGetGuestAuthRequestFinished(mNews);
        	}
        	else
        	{
        		Log.d(TAG, "GetGuestAuthRequest failed, Guest object is null.");
        		mRequestListener.notifyGetGuestAuthRequestFailed();
        	}
        }
    }

	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException exception) 
	{
		// The exception is only logged by tag; the listener gets no details, just the failed
		// callback.
		Log.d(TAG, "GetGuestAuthRequest failed.");
		
		mRequestListener.notifyGetGuestAuthRequestFailed();
	}
        
     // ========================================================
    // Utility Helper Methods
    // ========================================================
    private String getGuestAuthRequesttURL()
    {
 		
		// get the IPID from the device
		String ipid = ZUuidManager.getUuid( LivePokerApplication.getContext());

		// get the old device id as the oldipid
		String oldipid = Device.getInstance().getDeviceId();
		
    	// create the URL
        String url = URLHelper.getURLRoot("GUEST_AUTH").concat("&ipid=").concat(ipid).concat("&oldipid=").concat(oldipid);

        // return the created URL
    	return url;

    }

}
