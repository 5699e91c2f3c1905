/*
 * Tests the storefront's Amazon backend and its Google Play refusal through the messages it sends
 * to the Unity object EconomyObject. setUp gives each test a Unity activity, an empty message list
 * and a catalog holding only chips_100 at $0.99. PurchasingService.paid decides whether a purchase
 * succeeds and is reset after each test. sent drains the main looper, returns the messages as
 * "Method json" strings and clears them, so each call covers only what happened since the previous
 * one. startAmazon calls register, getInstance, initialize and startup in that order.
 */
package com.meldelix.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeldelixEconomyTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        UnityPlayer.sentMessages.clear();
        PurchasingService.catalog.clear();
        PurchasingService.catalog.put("chips_100", new Product("chips_100", "$0.99", "100 chips", "A stack of chips"));
    }

    @After
    public void tearDown() {
        // paid is static: left true, it would make purchases in later tests succeed.
        PurchasingService.paid = false;
    }

    /** The messages sent to the storefront's Unity object since the last call, as "Method {json}". */
    private static List<String> sent() {
        // Idling first delivers the messages the storefront posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            // Every message must target EconomyObject; a message to any other object fails the
            // test here.
            assertEquals("EconomyObject", message[0]);
            sent.add(message[1] + " " + message[2]);
        }
        UnityPlayer.sentMessages.clear();
        return sent;
    }

    private static MeldelixEconomy startAmazon(Activity activity) {
        MeldelixEconomy.registerForAmazon(activity);
        MeldelixEconomy economy = MeldelixEconomy.getInstance();
        economy.initialize("EconomyObject", "amazon");
        economy.startup();
        return economy;
    }

    @Test
    public void amazonStorefrontFetchesPricesAndAnswersPurchasesUnpaid() throws Exception {
        MeldelixEconomy economy = startAmazon(activity);
        // Startup on its own sends nothing to Unity.
        assertTrue(sent().isEmpty());

        // chips_gone is not in the catalog and is left out of the answer, so itemSkus holds only
        // chips_100.
        economy.fetchItemInfo("chips_100, chips_gone");
        List<String> info = sent();
        assertEquals(1, info.size());
        assertTrue(info.get(0).startsWith("OnItemInfoFetchCompleted "));
        // substring(25) skips "OnItemInfoFetchCompleted " (24 letters plus the space). itemSkus is
        // itself a JSON string, with one JSON string per SKU inside it.
        JSONObject skus = new JSONObject(new JSONObject(info.get(0).substring(25)).getString("itemSkus"));
        assertEquals(1, skus.length());
        assertEquals("$0.99", new JSONObject(skus.getString("chips_100")).getString("localizedPrice"));

        // Unpaid, the purchase answers OnPurchaseInitiated with the tracking id, then
        // OnPurchaseError with UnknownError naming chips_100.
        economy.purchase("chips_100", "consumable", "payload", activity, "track-1");
        List<String> purchase = sent();
        assertEquals(2, purchase.size());
        assertTrue(purchase.get(0).startsWith("OnPurchaseInitiated "));
        assertTrue(purchase.get(0).contains("\"tracking_id\":\"track-1\""));
        assertTrue(purchase.get(1).startsWith("OnPurchaseError "));
        assertTrue(purchase.get(1).contains("\"errorCode\":\"UnknownError\""));
        assertTrue(purchase.get(1).contains("\"itemSku\":\"chips_100\""));

        economy.restorePurchases();
        List<String> restore = sent();
        assertEquals(2, restore.size());
        assertTrue(restore.get(0).startsWith("OnPurchaseRestoreInitiated "));
        assertTrue(restore.get(1).startsWith("OnPurchaseRestoreCompleted "));
    }

    @Test
    public void googleStorefrontRefusesToStartWithoutThePublicKey() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> MeldelixEconomy.registerForGooglePlay(activity));
        assertTrue(refused.getMessage().contains("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY"));
    }

    @Test
    public void aPaidPurchaseIsSentWithItsReceiptAndRestoredOnce() {
        // Set before startup, so the purchase below succeeds with a receipt carrying the user id.
        PurchasingService.paid = true;
        MeldelixEconomy economy = startAmazon(activity);
        // Discards whatever startup sent, so the purchase's messages are read alone.
        sent();

        economy.purchase("chips_100", "consumable", "payload", activity, "track-1");
        List<String> purchase = sent();
        assertTrue(purchase.get(1).startsWith("OnPurchaseSuccess "));
        assertTrue(purchase.get(1).contains("\"userId\":\"standin-user\""));

        economy.restorePurchases();
        List<String> restore = sent();
        // The first restore sends three messages, with the paid purchase as OnPurchaseSuccess
        // between initiated and completed. The second restore sends only those two, so each
        // purchase is restored once.
        assertEquals(3, restore.size());
        assertTrue(restore.get(1).startsWith("OnPurchaseSuccess "));
        economy.restorePurchases();
        assertEquals(2, sent().size());
    }

    @Test
    public void aPurchaseAnsweredBeforeInitializeIsReplayedAtStartup() {
        MeldelixEconomy.registerForAmazon(activity);
        MeldelixEconomy economy = MeldelixEconomy.getInstance();
        // Made before initialize, the purchase's answer is held back, and nothing reaches Unity
        // yet.
        economy.purchase("chips_100", "consumable", "payload", activity, "track-1");
        assertTrue(sent().isEmpty());

        economy.initialize("EconomyObject", "amazon");
        economy.startup();
        // startup replays the held answer as a single OnPurchaseError; OnPurchaseInitiated is not
        // among the replayed messages.
        List<String> replayed = sent();
        assertEquals(1, replayed.size());
        assertTrue(replayed.get(0).startsWith("OnPurchaseError "));
    }

    @Test
    public void aSecondRestoreWhileOneRunsIsRefused() {
        MeldelixEconomy economy = startAmazon(activity);
        economy.restorePurchases();
        // Issued right after the first, before the looper runs. The refusal arrives as the second
        // message, and the first restore still ends with OnPurchaseRestoreCompleted.
        economy.restorePurchases();
        List<String> restore = sent();
        assertTrue(restore.get(1).startsWith("OnPurchaseRestoreError "));
        assertTrue(restore.get(1).contains("A restore is already in progress"));
        assertTrue(restore.get(restore.size() - 1).startsWith("OnPurchaseRestoreCompleted "));
    }
}
