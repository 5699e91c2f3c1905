// Stand-in for the Obrorio offerwall SDK's manager (com.obrorio.android.BaseObrorioManager), not the
// offerwall: it keeps the session id and touchpoints it is given and answers through
// _delegateMessage, as the SDK reports to its host. There is no offerwall service here, so opening
// it answers that it is unavailable and the balance is always 0.
package com.obrorio.android;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseObrorioManager
{
    private static final String SDK_VERSION = "standin.1.0";
    private static BaseObrorioManager instance;

    private String sid;
    private final Map<String, String> vics = new HashMap<>();

    /** The one manager of the class the host names; created on first use. */
    public static synchronized BaseObrorioManager getInstance( Class<? extends BaseObrorioManager> managerClass )
    {
        if( instance == null )
        {
            try
            {
                instance = managerClass.newInstance();
            }
            catch( Exception e )
            {
                throw new IllegalStateException( "Cannot create " + managerClass.getName(), e );
            }
        }
        return instance;
    }

    public abstract Activity getCurrentActivity();

    public abstract void _delegateMessage( String message );

    protected String _getSdkVer()
    {
        return SDK_VERSION;
    }

    public void _setSid( String sid )
    {
        this.sid = sid;
    }

    public void _registerVic( String touchpointName, String vic )
    {
        vics.put( touchpointName, vic );
    }

    public void _openOfferwall( String touchpointName )
    {
        report( "OfferwallUnavailable", touchpointName );
    }

    public void _initiateBalanceChecks()
    {
        report( "BalanceUpdated", null );
    }

    public int _withdrawBalance( String touchpointName )
    {
        return 0;
    }

    private void report( String event, String touchpointName )
    {
        try
        {
            JSONObject message = new JSONObject().put( "event", event ).put( "sdkVer", _getSdkVer() ).put( "sid", sid );
            if( touchpointName != null )
            {
                message.put( "touchpoint", touchpointName ).put( "vic", vics.get( touchpointName ) );
            }
            else
            {
                message.put( "balance", 0 );
            }
            _delegateMessage( message.toString() );
        }
        catch( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
