// Stand-in for Firebase instance id (com.google.firebase.iid), a push service, not the service: it
// makes one random push token per run, as a fresh install gets, and answers it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace( "-", "" );

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    public Task< InstanceIdResult > getInstanceId()
    {
        return new Task< InstanceIdResult >( new InstanceIdResult( token ), null );
    }
}
