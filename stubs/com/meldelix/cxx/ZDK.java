// Stand-in for the native ZDK of the Unity client (com.meldelix.cxx.ZDK, the engine side of the cxx
// activities), not the SDK: it records the main activity and the activity results it is handed.
package com.meldelix.cxx;

import android.app.Activity;
import android.content.Intent;

public class ZDK
{
    public static Activity mainActivity;
    public static int[] lastActivityResult;
    public static Intent lastActivityResultData;

    public static void onCreateMainActivity( Activity activity )
    {
        mainActivity = activity;
    }

    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        lastActivityResult = new int[] { requestCode, resultCode };
        lastActivityResultData = data;
    }
}
