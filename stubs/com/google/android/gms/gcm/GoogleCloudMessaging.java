// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), a push service,
// not the library: register hands out one registration id per app and sender, kept in the app's
// preferences; pushes reach the app as the c2dm RECEIVE broadcast that the system (or a test) sends.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging( Context context )
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance( Context context )
    {
        if( instance == null )
            instance = new GoogleCloudMessaging( context );
        return instance;
    }

    /** The registration id of this app for these senders; blocks like the real call. */
    public String register( String... senderIds ) throws IOException
    {
        if( senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty() )
            throw new IOException( "INVALID_SENDER" );
        String key = "regId." + String.join( ",", senderIds );
        SharedPreferences prefs = context.getSharedPreferences( "com.google.android.gcm", Context.MODE_PRIVATE );
        String regId = prefs.getString( key, null );
        if( regId == null )
        {
            regId = "gcm-" + UUID.randomUUID();
            prefs.edit().putString( key, regId ).commit();
        }
        return regId;
    }

    /** "gcm" (or the message_type extra) for a received push, null for any other intent. */
    public String getMessageType( Intent intent )
    {
        if( intent == null || !ACTION_RECEIVE.equals( intent.getAction() ) )
            return null;
        String type = intent.getStringExtra( "message_type" );
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
