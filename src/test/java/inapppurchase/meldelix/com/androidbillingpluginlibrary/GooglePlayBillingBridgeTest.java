/*
 * Checks under Robolectric how GooglePlayBillingBridge answers Unity in two cases: when the
 * billing client stub bills nothing, and when a test marks it paid. Each test builds a bridge for
 * the Unity object BillingObject with a key, and runs the main looper so anything the constructor
 * posted is handled. It then makes one call and reads the single reply through onlyMessage. The
 * stub's paid flag is static, so tearDown clears it after each test.
 */
package inapppurchase.meldelix.com.androidbillingpluginlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingBridgeTest {

    private GooglePlayBillingBridge bridge;

    @Before
    public void setUp() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        UnityPlayer.sentMessages.clear();
        bridge = new GooglePlayBillingBridge("BillingObject", "store-listing-key");
        // Handles whatever the bridge's construction posted to the main looper before a test calls
        // into it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // paid is static in the stub and would otherwise make the next test's purchases paid.
        BillingClient.paid = false;
    }

    /**
     * Runs the looper so the billing answers posted there reach the bridge. It then requires
     * exactly one message, sent to BillingObject with the given method, and returns its JSON body.
     * Removing that message leaves the list empty for the next check.
     */
    private static JSONObject onlyMessage(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.remove(0);
        assertEquals("BillingObject", message[0]);
        assertEquals(method, message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void purchasesAndConsumesAreAnsweredUnpaid() throws Exception {
        bridge.purchase("chips_100", "request-1");
        JSONObject purchase = onlyMessage("OnIAPPurchaseCallback");
        assertFalse(purchase.getBoolean("success"));
        // The stub's unpaid purchase flow answers BILLING_UNAVAILABLE, and the bridge passes that
        // code on.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, purchase.getInt("errorCode"));
        // no Play Store on this device counts as an old one
        assertTrue(purchase.getJSONObject("data").getBoolean("OLD_GOOGLE_PLAY_VERSION"));

        bridge.consumePurchase("token-1");
        // The stub answers every consume with ITEM_NOT_OWNED, and the bridge echoes the consumed
        // token under data.
        JSONObject consume = onlyMessage("OnIAPFinishPurchaseCallback");
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, consume.getInt("errorCode"));
        assertEquals("token-1", consume.getJSONObject("data").getString("token"));
    }

    @Test
    public void aPurchaseWhoseSignatureFailsIsReportedAs10004() throws Exception {
        // Paid purchases from the stub carry an empty signature, so the bridge's check against the
        // key fails and it reports 10004.
        BillingClient.paid = true;
        bridge.purchase("chips_100", "request-1");
        JSONObject purchase = onlyMessage("OnIAPPurchaseCallback");
        assertFalse(purchase.getBoolean("success"));
        assertEquals(10004, purchase.getInt("errorCode"));
        // In this failure data is a string, not an object: it names the key and then gives the
        // purchase JSON.
        assertTrue(purchase.getString("data").startsWith("PublicKey: store-listing-key, PurchaseData: {"));
    }
}
