// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), not the
// services: it cannot install or update them, so the task succeeds only when they are installed.
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return instance;
    }

    public Task< Void > makeGooglePlayServicesAvailable( Activity activity )
    {
        if( GooglePlayServicesUtil.isGooglePlayServicesAvailable( activity ) == ConnectionResult.SUCCESS )
        {
            return new Task< Void >( null, null );
        }
        return new Task< Void >( null, new IllegalStateException( "Google Play services are missing" ) );
    }
}
