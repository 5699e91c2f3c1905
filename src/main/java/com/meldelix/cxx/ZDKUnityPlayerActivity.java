/*
 * Unity player activity that passes its creation and every activity result on to ZDK after the
 * Unity base class has handled them.
 */
package com.meldelix.cxx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class ZDKUnityPlayerActivity extends UnityPlayerActivity
{
    private static final String TAG = "ZDKUnityPlayerActivity";

    @Override
    protected void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );

        Log.d( TAG, "onCreate invoked" );

        // Called only after the base class has finished its own onCreate.
        ZDK.onCreateMainActivity( this );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Log.d( TAG, "onCreate onActivityResult invoked requestCode " + requestCode + " resultCode " + resultCode );
        ZDK.onActivityResult( requestCode, resultCode, data );
    }
}
