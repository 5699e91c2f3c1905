/*
 * Native Unity player activity that, like the plain player activity, hands creation and activity
 * results to ZDK. It also routes data from incoming intents to Unity: a JSON string under the
 * "userData" extra names a game object and a method, and the rest of that JSON is sent to them.
 */
package com.meldelix.cxx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZDKUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
    private static final String TAG = "ZDKUnityPlayerNativeActivity";
    /**
     * Extra key that holds the JSON text; the other two keys are read from inside that JSON and
     * name the message target.
     */
    private static final String USER_DATA = "userData";
    private static final String GAME_OBJECT = "gameObject";
    private static final String GAME_METHOD = "gameMethod";

    @Override
    protected void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );

        Log.d( TAG, "onCreate invoked" );

        ZDK.onCreateMainActivity( this );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Log.d( TAG, "onCreate onActivityResult invoked requestCode " + requestCode + " resultCode " + resultCode );
        ZDK.onActivityResult( requestCode, resultCode, data );
    }

    /* Forwards the user data carried by the intent to the named Unity game object and method */
    public void onNewIntent( Intent intent )
    {
        try
        {
            Bundle extras = intent.getExtras();

            if( extras != null && extras.containsKey( USER_DATA ) )
            {
                String userDataStr = extras.getString( USER_DATA );
                JSONObject userDataJson = new JSONObject( userDataStr );
                // Both routing keys must be present, otherwise the intent is ignored.
                if( userDataJson.has( GAME_OBJECT ) && userDataJson.has( GAME_METHOD ) )
                {
                    String gameObject = userDataJson.getString( GAME_OBJECT );
                    String gameMethod = userDataJson.getString( GAME_METHOD );
                    // The routing keys are removed so Unity receives only the remaining fields.
                    // For example {"gameObject":"Shop","gameMethod":"Open","id":"7"} sends
                    // {"id":"7"} to Shop.Open.
                    userDataJson.remove( GAME_OBJECT );
                    userDataJson.remove( GAME_METHOD );

                    UnityPlayer.UnitySendMessage( gameObject, gameMethod, userDataJson.toString() );
                }
            }
        }
        catch( JSONException jsonException )
        {
            // Malformed JSON, or any other failure, is only logged at debug level, and the intent
            // is otherwise dropped.
            Log.d( TAG, jsonException.toString() + jsonException.getMessage() );
        }
        catch( Exception exception )
        {
            Log.d( TAG, exception.toString() + exception.getMessage() );
        }
    }
}
