// Stand-in for the ADM SDK's handler base (com.amazon.device.messaging.ADMMessageHandlerBase), an
// IntentService: it turns the ADM intents into the callbacks the app implements.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
    protected ADMMessageHandlerBase( String className )
    {
        super( className );
    }

    protected abstract void onMessage( Intent intent );

    protected abstract void onRegistrationError( String error );

    protected abstract void onRegistered( String registrationId );

    protected abstract void onUnregistered( String registrationId );

    @Override
    protected final void onHandleIntent( Intent intent )
    {
        if( ADM.ACTION_RECEIVE.equals( intent.getAction() ) )
            onMessage( intent );
        else if( intent.getStringExtra( "error" ) != null )
            onRegistrationError( intent.getStringExtra( "error" ) );
        else if( intent.getStringExtra( "unregistered" ) != null )
            onUnregistered( intent.getStringExtra( "unregistered" ) );
        else
            onRegistered( intent.getStringExtra( ADM.EXTRA_REGISTRATION_ID ) );
    }
}
