/*
 * Checks under Robolectric that ObrorioManager sends offerwall messages to Unity only after a
 * target object and method are registered, and that each message carries the registered vic and
 * the session id set earlier. The one test calls the static manager in a fixed order: set the
 * session id and vic, open the offerwall with no target registered, register the target, open
 * again, run a balance check and withdraw. It then reads what was sent from UnityPlayer's recorded
 * message list.
 */
package com.obrorio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObrorioManagerTest {

    @Test
    public void offerwallMessagesGoToTheRegisteredUnityObject() throws Exception {
        // A Unity activity is set up and the recorded message list emptied, so only sends made by
        // this test are counted.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        UnityPlayer.sentMessages.clear();
        ObrorioManager.setSid("session-1");
        ObrorioManager.registerVic("store", "vic-7");
        // nothing is registered yet: the message is dropped
        ObrorioManager.openOfferwall("store");
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        ObrorioManager.registerUnitySendMessage("OfferwallObject", "OnOfferwallMessage");
        ObrorioManager.openOfferwall("store");
        ObrorioManager.initiateBalanceChecks();
        // Nothing has been earned, so withdrawing the store's balance returns 0.
        assertEquals(0, ObrorioManager.withdrawBalance("store"));

        // The dropped open sent nothing, so two messages remain: the open at index 0 and a message
        // with the balance at index 1.
        assertEquals(2, UnityPlayer.sentMessages.size());
        String[] opened = UnityPlayer.sentMessages.get(0);
        assertEquals("OfferwallObject", opened[0]);
        assertEquals("OnOfferwallMessage", opened[1]);
        // Each recorded message is object, method, then a JSON payload; for sdkVer only the prefix
        // is checked.
        JSONObject message = new JSONObject(opened[2]);
        assertEquals("vic-7", message.getString("vic"));
        assertEquals("session-1", message.getString("sid"));
        assertTrue(message.getString("sdkVer").startsWith("unity."));
        assertEquals(0, new JSONObject(UnityPlayer.sentMessages.get(1)[2]).getInt("balance"));
    }
}
