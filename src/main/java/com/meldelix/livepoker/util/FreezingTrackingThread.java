/*
 * Polls the service's connection, join and last-message times every 500 ms on a pool thread, and
 * sends tracking events when a table load or the network appears stalled. startTracking sets the
 * run flag and submits the loop; stopTracking clears the flag, which ends the loop after at most
 * one more pass. Each event fires once per episode: the load event rearms once a join time
 * appears, and the two timeout events rearm whenever a new last-message time is seen.
 */
package com.meldelix.livepoker.util;

import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZTracker;

public class FreezingTrackingThread implements Runnable {

    /**
     * Thresholds in milliseconds, compared against differences of System.currentTimeMillis: 40 s
     * without a join, then 30 s and 45 s without a received message.
     */
    public static final long TABLE_LOAD_FAIL     = 40000;
    public static final long NO_NETWORK_ACTIVITY_1 = 30000;
    public static final long NO_NETWORK_ACTIVITY_2 = 45000;
    
    private static final String TAG = "FreezingTrackingThread";
    /**
     * Volatile so the pool thread sees the write from stopTracking on its next check.
     */
    private volatile boolean mGO;
    private String mKingdom;

    public void startTracking()
    {
        Log.d(TAG, "Start Tracking");
        mGO = true;
        ThreadPoolHelper.executeOnThread(this);
        
        // Picks the label sent with every event: the CHALLENGE game type maps to sit_and_go, and
        // any other type maps to hold_em.
        if (Device.getInstance().getService().getGameType() == GameType.CHALLENGE)
            mKingdom = "sit_and_go";
        else
            mKingdom = "hold_em";
    }
    
    public void stopTracking() {
        Log.d(TAG, "Stop Tracking");
        mGO = false;
    }

    @Override
    public void run() {
        Log.d(TAG, "Tracking thread started");

        long        connectionTime;
        long        joinedTime;
        long        curTime;
        boolean     alreadySentFirstTrack = false;
        boolean     alreadySentSecondTrack = false;
        boolean     alreadySentLoadTrack = false;
        long        prevTime = 0;
        
        while(mGO)
        {   
            curTime = System.currentTimeMillis();
            connectionTime = Device.getInstance().getService().getTimeConnection();
            joinedTime = Device.getInstance().getService().getTimeJoined();
            
            // Fires only while the join time is still 0 and 40 s have passed since connection;
            // alreadySentLoadTrack limits it to one event until a join clears the flag.
            if (joinedTime == 0 && 
                (curTime - connectionTime) >= TABLE_LOAD_FAIL && !alreadySentLoadTrack)
            {
                Log.d(TAG, "Track TABLE_LOAD_FAIL");
                alreadySentLoadTrack = true;
                ZTracker.getInstance().trackMain("table", "1", mKingdom, "table_load_fail", null, null, null, null, null);
            }
            else
            if (joinedTime > 0 )
            {       
                alreadySentLoadTrack = false;
            }
           
            
            //If new message received reseting all Network activity trackers
            if (prevTime != Device.getInstance().getService().getTimeLastMessageReceived())
            {
                alreadySentFirstTrack = false;
                alreadySentSecondTrack = false;
            }
                
            prevTime = Device.getInstance().getService().getTimeLastMessageReceived();
            
            // The else allows at most one timeout event per pass. With the last message at time 0,
            // the 30 event goes out near 30000 ms and the 45 event near 45000 ms; if polling
            // starts with the gap already at 50000 ms, both fire on consecutive passes 500 ms
            // apart.
            if ((curTime - prevTime) >= NO_NETWORK_ACTIVITY_1 && !alreadySentFirstTrack)
            {
                Log.d(TAG, "Track NO_NETWORK_ACTIVITY_1");
                alreadySentFirstTrack = true;
                ZTracker.getInstance().trackMain("table", "1", mKingdom, "timeout", null, null, "30", null, "count");
            }
            else
            if ((curTime - prevTime) >= NO_NETWORK_ACTIVITY_2 && !alreadySentSecondTrack)
            {
                Log.d(TAG, "Track NO_NETWORK_ACTIVITY_2");
                alreadySentSecondTrack = true;
                ZTracker.getInstance().trackMain("table", "1", mKingdom, "timeout", null, null, "45", null, "count");
            }
            
            try {
                // An interruption is only printed and polling continues, so clearing mGO is the
                // only way to stop the loop.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                  
        }
        
        Log.d(TAG, "Tracking thread stoped");
    }
}
