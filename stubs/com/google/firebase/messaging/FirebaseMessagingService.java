// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), a push service, not
// the service: a started Service that hands each push intent (action com.google.firebase.MESSAGING_EVENT,
// the data as string extras) to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if( intent != null && MESSAGING_EVENT.equals( intent.getAction() ) && intent.getExtras() != null )
        {
            onMessageReceived( new RemoteMessage( intent.getExtras() ) );
        }
        stopSelf( startId );
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    public void onMessageReceived( RemoteMessage remoteMessage )
    {
    }

    public void onNewToken( String token )
    {
    }
}
