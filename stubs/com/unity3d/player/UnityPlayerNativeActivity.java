// Stand-in for the older Unity UnityPlayerNativeActivity (com.unity3d.player), not the engine: a plain
// Activity that makes itself UnityPlayer.currentActivity, as the engine's activity does when it starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity
{
    @Override
    protected void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        UnityPlayer.currentActivity = this;
    }
}
