/*
 * Saves a guest's chosen name and avatar on the server and, once the server confirms, applies them
 * to the current ZUser and reconnects the game context. save() builds a GUEST_SET_OPT query from
 * the device UUID plus whichever name and avatar are given, and sends it with the shared instance
 * as listener. onSuccess copies the name and avatar that the res object returns into the ZUser. It
 * then connects to a tournament if a last tournament server id is stored, otherwise to challenge.
 * A transport failure, or any response that does not reach an existing ZUser, ends in a long
 * failure toast.
 */
package com.meldelix.livepoker.guest;

import android.content.Context;
import android.widget.Toast;

import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Lazily created shared instance, see getInstance().
 */
public class GuestSettings implements HTTPRequestForJSON.HTTPRequestForJSONListener
{
    /**
     * Defines the tag used for logging for this class.
     */
    static final String TAG = "GetGuestAuthRequest";

    /**
     * Top level parent object name from JSON response.
     */
    private static final String OBJECT_NAME_GUEST_SET_OPT = "GUEST_SET_OPT";

    /**
     * Second level parent object name from JSON response.
     */
    private static final String OBJECT_NAME_ERR = "err";
    private static final String OBJECT_NAME_RES = "res";
    /**
     * As in the other requests, err must equal exactly "1" for the res object to be read.
     */
    private static final String OBJECT_VALUE_SUCESS = "1";
    
    /**
     * Object names from JSON response.
     */
    private static final String OBJECT_NAME_NAME = "name";
    private static final String OBJECT_NAME_AVATAR = "avatar";

    /**
     * Created by the first getInstance() call and then reused, so every save() shares one listener
     * object.
     */
    private static GuestSettings mInstance = null;

    // ========================================================
    // Instance Accessor
    // ========================================================  
    public static final GuestSettings getInstance()
    {
		if(mInstance == null)
		{
			mInstance = new GuestSettings();
		}

		return mInstance;
    }

    // ========================================================
    // Public Methods
    // ========================================================
    public void save(Integer avatarId, String userName)
    {
    	// Tracking runs only when an avatar id is passed; a name-only save sends the request
    	// untracked.
    	if (avatarId != null)
    	{
    		ZTracker.getInstance().trackSocial("options", "username", null, null);
    	}
    	
        // The request is sent even if both arguments are null, in which case the query carries
        // only ipid.
        HTTPRequestForJSON request = new HTTPRequestForJSON(getGuestSettingsRequestURL(avatarId, userName), null, true);
        request.send(this);
    }

    // ========================================================
    // Interface Methods
    // ========================================================
    /**
     * Delegate method is called when the HTTPRequest finished successfully.
     * It updates the current ZUser and reconnects to the game server.
     */
    @Override
    public void onSuccess(HTTPRequestForJSON request, JSONObject response)
    {
    	// Stays false unless a ZUser is found, so a null response, a bad err, a missing res or a
    	// thrown exception all lead to the toast.
    	boolean success = false;
        if (response != null)
        {
            try
            {
                Log.d(TAG, response.toString());

                JSONObject rootObject = JSONHelper.getJSONObject(response, OBJECT_NAME_GUEST_SET_OPT);

                if (rootObject != null)
                {
                    String errResult = JSONHelper.getString(rootObject, OBJECT_NAME_ERR);

                    if ( (errResult != null) && (errResult.compareTo(OBJECT_VALUE_SUCESS)==0) )
                    {
                        JSONObject resObject = JSONHelper.getJSONObject(rootObject, OBJECT_NAME_RES);

                        if (resObject != null)
                        {
                        	// Both ZContent and its ZUser may be absent; either one missing skips
                        	// all updates and leaves success false.
                        	ZContent zcontent = Device.getInstance().getZContent();
                        	ZUser zuser = null;
                        	if(zcontent != null)
                        	{
                        		zuser = zcontent.getZUser();
                        	}
                        		
                        	if(zuser != null)
                        	{
                        		// Set before the fields are applied, so an exception further down,
                        		// such as a non-numeric avatar, is caught without showing the
                        		// failure toast.
                        		success = true;
                        		
                        		// Each field is applied only if the response contains it; an
                        		// omitted one leaves the ZUser's current value unchanged.
                        		if (resObject.has(OBJECT_NAME_NAME))
                        		{
                        			String name = JSONHelper.getString(resObject, OBJECT_NAME_NAME);
                        			zuser.setName(name);
                        		}

                        		if (resObject.has(OBJECT_NAME_AVATAR))
                        		{
                        			Integer avatarId = Integer.parseInt(JSONHelper.getString(resObject, OBJECT_NAME_AVATAR));
                        			zuser.setAvatarId(avatarId);
                        		}
                        		
                        		// reconnect to the tournament server if one was used last, else to challenge
                        		int lastTourneyServerId = Device.getInstance().getLastTourneyServerId();
                                
                        		// Any id of 0 or below means no tournament server was used last.
                        		if (lastTourneyServerId > 0)
                        		{
                                    JSONObject smartFoxServers = Device.getInstance().getZContent().getSmartfoxServers();
                                    // Servers are keyed by the id as a string, so id 3 looks up
                                    // "3"; an unknown id yields "" through the optString default.
                                    String hostName = smartFoxServers.optString(String.valueOf(lastTourneyServerId),"");       	                                  	
                                    
                                    // Only a non-empty host name updates the ZUser's tournament
                                    // server id and host. Otherwise the earlier values stay and
                                    // the tournament connect still proceeds.
                                    if ( (hostName != null) && hostName.length() > 0)
                                    {
                                        Device.getInstance().getZContent().getZUser().setTournamentServerId(lastTourneyServerId);
                                        Device.getInstance().getZContent().getZUser().setTournamentsServerHostName(hostName);
                                    }
                        			
                        			LivePokerGameContext.getInstance().connect(GameType.TOURNAMENT);
                        		}
                        		else
                        		{
                        			LivePokerGameContext.getInstance().connect(GameType.CHALLENGE);
                        		}
                        	}
                        }
                    }
                }

            }
            catch (Exception e)
            {
                // Don't bother trying to parse the data.
                // Assume the new data request failed.
                e.printStackTrace();
            }
        }

        if(!success)
        {
            // A single failure path: the user sees the toast and no reconnect happens.
            notifyGuestSettingsFailure();
        }
    }
    
	@Override
	public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) 
	{
		notifyGuestSettingsFailure();		
	}
        
    // ========================================================
    // Utility Helper Methods
    // ========================================================
	private void notifyGuestSettingsFailure()
	{
        // Uses the application context, so the toast does not depend on any activity being alive.
        Context context = LivePokerApplication.getContext();
		Toast toast = 
        Toast.makeText(context, 
        		context.getResources().getString(R.string.GuestMode_Settings_Save_Failed), Toast.LENGTH_LONG);
		toast.show();
	}
	
    /**
     * Example: avatarId 5 and userName "Ann Lee" give the root URL followed by
     * "&ipid=<uuid>&name=Ann+Lee&avatar=5".
     */
    private String getGuestSettingsRequestURL(Integer avatarId, String userName)
    {
 		
		// get the IPID from the device
		String ipid = ZUuidManager.getUuid( LivePokerApplication.getContext());
		
		// Create the URL.
        String url = URLHelper.getURLRoot("GUEST_SET_OPT").concat("&ipid=").concat(ipid);
        
        // A null or empty name is left out of the query rather than sent as a blank value.
        if (userName != null && userName.length() > 0)
        {
    		// Form-encodes the name, so a space becomes "+" and "&" becomes "%26", and the name
    		// cannot split the query into extra parameters.
    		String name = URLEncoder.encode(userName);        	
            url = url.concat("&name=").concat(name);
        }
        
        // A null avatar is omitted; any Integer, including 0 or a negative, is sent as its decimal
        // text.
        if(avatarId != null)
        {
            url = url.concat("&avatar=");
            url = url.concat(avatarId.toString());
        }

        return url;
    }
}
