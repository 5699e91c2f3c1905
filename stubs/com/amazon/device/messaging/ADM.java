// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), a push service, not the SDK:
// startRegister gives the app a registration id (kept in its preferences) and delivers it, as ADM does,
// by the REGISTRATION broadcast to the app's ADMMessageReceiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM
{
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM( Context context )
    {
        this.context = context.getApplicationContext();
    }

    public String getRegistrationId()
    {
        return context.getSharedPreferences( "com.amazon.device.messaging", Context.MODE_PRIVATE ).getString( EXTRA_REGISTRATION_ID, null );
    }

    public void startRegister()
    {
        String regId = getRegistrationId();
        if( regId == null )
        {
            regId = "adm-" + UUID.randomUUID();
            context.getSharedPreferences( "com.amazon.device.messaging", Context.MODE_PRIVATE ).edit()
                    .putString( EXTRA_REGISTRATION_ID, regId ).commit();
        }
        Intent intent = new Intent( ACTION_REGISTRATION ).setPackage( context.getPackageName() );
        intent.putExtra( EXTRA_REGISTRATION_ID, regId );
        context.sendBroadcast( intent );
    }
}
