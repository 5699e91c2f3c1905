// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging): a push message, its sender and
// its data, read from the extras of the push intent.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    private final Bundle extras;

    public RemoteMessage( Bundle extras )
    {
        this.extras = extras;
    }

    public String getFrom()
    {
        return extras.getString( "from" );
    }

    public Map< String, String > getData()
    {
        Map< String, String > data = new HashMap< String, String >();
        for( String key : extras.keySet() )
        {
            if( !key.equals( "from" ) && extras.get( key ) instanceof String )
            {
                data.put( key, extras.getString( key ) );
            }
        }
        return data;
    }

    @Override
    public String toString()
    {
        return "RemoteMessage from " + getFrom() + " " + getData();
    }
}
