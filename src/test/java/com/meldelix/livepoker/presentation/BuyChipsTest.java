/*
 * Drives the lobby's chip store through a Robolectric lobby. buyFirstPackage opens the store as a
 * Facebook user, checks the listed packages, notes the balance and taps the first buy button. Each
 * test then checks what follows from one answer, given either by the billing service or by
 * StandIns.web. The store's answer lives in BillingService's static sAnswer field, which
 * storeAnswers sets by reflection. tearDown puts CANCELED back so that a PURCHASED set by one test
 * cannot carry into the next.
 */
package com.meldelix.livepoker.presentation;

import static com.meldelix.livepoker.StandIns.until;
import static com.meldelix.livepoker.presentation.FriendsTest.requested;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.payments.BillingService;
import com.meldelix.livepoker.payments.Consts;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buy chips from the lobby's menu bar as a Facebook user: the packages, the risk check, and the
 * billing stand-in's answer (unpaid; paid only where this test sets it).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyChipsTest extends ScreenTests {

    private LobbyActivity lobby;
    /**
     * The balance read just before the buy button is tapped. The paid test expects exactly this
     * plus 90000 afterwards, and the unpaid test expects it unchanged.
     */
    private long points;

    @After
    public void tearDown() throws Exception {
        storeAnswers(Consts.PurchaseState.CANCELED);
    }

    /** What the billing stand-in's store answers to a purchase. */
    private static void storeAnswers(Consts.PurchaseState answer) throws Exception {
        Field field = BillingService.class.getDeclaredField("sAnswer");
        // sAnswer is private and static, so the field is opened with setAccessible and set with a
        // null receiver.
        field.setAccessible(true);
        field.set(null, answer);
    }

    /** Whether the screen shows a view with this text. */
    private static boolean shows(View view, String text) {
        // A view counts only if it is a TextView that isShown, so its ancestors are visible too,
        // and its whole text equals the string; "90,000 chips" does not match a label reading
        // "200,000 chips".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Searches depth-first through the children. A view that is not a group ends the loop at
        // once, and the first match returns true.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private boolean shows(String text) {
        return shows(lobby.getWindow().getDecorView(), text);
    }

    private static long points() {
        return Device.getInstance().getService().getLoginInfo().getPoints();
    }

    /** The lobby's chips button, then the buy button of the first package. */
    private void buyFirstPackage() throws Exception {
        lobby = openLobby("fbtoken");
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        // The package text is the sign that the product list has arrived; the other two labels are
        // then checked on the same screen.
        until(() -> shows("90,000 chips"));
        assertTrue(shows("$4.99") && shows("200,000 chips"));
        points = points();
        GridView packages = lobby.findViewById(R.id.BuyChipsPopup_content);
        packages.getChildAt(0).findViewById(R.id.buyChipsListItem_buttonBuy).performClick();
        // A risk check with amount=4.99 shows that the first package costs $4.99 and that the risk
        // check goes out before any payment.
        until(() -> requested("cmd=CHIP_RISKAPI", "amount=4.99"));
    }

    @Test
    public void unpaidPurchaseSaysSoAndChipsStay() throws Exception {
        buyFirstPackage();
        until(() -> shows(lobby.getString(R.string.chip_purchase_error)));
        // With the store left at CANCELED, the purchase is never reported to the back end, so the
        // balance must not move.
        assertEquals(points, points());
        assertFalse(requested("CHIP_PURCHASE"));
    }

    @Test
    public void refusedRiskCheckSaysSo() throws Exception {
        // A res of reject on the risk check stops the buy before the store is reached, with a
        // message of its own.
        StandIns.web.answer("CHIP_RISKAPI", "{\"err\":\"1\",\"res\":\"reject\"}");
        buyFirstPackage();
        until(() -> shows(lobby.getString(R.string.chip_zverify_error)));
    }

    @Test
    public void paidPurchaseVerifiedCreditsChips() throws Exception {
        storeAnswers(Consts.PurchaseState.PURCHASED);
        // Once the store reports the purchase as paid, the back end's CHIP_PURCHASE answer decides
        // the credit: the balance must grow by the amount 90000.
        StandIns.web.answer("CHIP_PURCHASE", "{\"err\":\"1\",\"res\":{\"amount\":\"90000\"}}");
        buyFirstPackage();
        until(() -> points() == points + 90000);
        assertTrue(requested("cmd=CHIP_PURCHASE", "transaction="));
        assertTrue(shows(lobby.getString(R.string.chip_purchase_success, "90,000")));
        String chips = ((TextView) lobby.findViewById(R.id.MenuBar_txtChipCount)).getText().toString();
        // All non-digits are stripped from the label. With 25000 before the buy, a shown
        // "$115,000" compares as "115000".
        assertEquals(String.valueOf(points + 90000), chips.replaceAll("\\D", ""));
    }

    @Test
    public void storeNotAllowedByExperimentShowsError() throws Exception {
        StandIns.web.answer("EXP_VAR2", "{\"err\":\"1\",\"variant\":\"[{\\\"n\\\":\\\"android_poker_in_app_billing\\\",\\\"v\\\":1}]\"}");
        lobby = openLobby("fbtoken");
        // The tap waits for the EXP_VAR2 request so the variant is in place when the chips button
        // is handled; the store then refuses without ever asking for products.
        until(() -> requested("cmd=EXP_VAR2"));
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        assertTrue(shows(lobby.getString(R.string.get_chip_products_error)));
        assertFalse(requested("CHIP_PRODUCTS"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletsClosedStoreLeavesTheScreen() throws Exception {
        // The xlarge-land qualifier gives a tablet layout, where a second tap on the chips button
        // closes the store and its package grid leaves the view tree.
        lobby = openLobby("fbtoken");
        View chips = lobby.findViewById(R.id.MenuBar_btnGetChips);
        chips.performClick();
        until(() -> shows("90,000 chips"));
        chips.performClick();
        until(() -> lobby.findViewById(R.id.BuyChipsPopup_content) == null);
    }

    @Test
    public void guestGetsNoStore() throws Exception {
        // A null token opens the lobby as a guest: the chips button shows no store and asks the
        // back end for nothing.
        lobby = openLobby(null);
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        assertNull(lobby.findViewById(R.id.BuyChipsPopup_content));
        assertFalse(requested("CHIP_PRODUCTS"));
    }

    @Test
    public void tableShortOfChipsEarnMoreOpensTheStoreInTheLobby() throws Exception {
        LivePokerGameActivity table = LivePokerGameActivityTest.tableFromList(false);
        // Setting 300 points and running notifyJoinedToRoom again makes the table check the
        // balance against the room once more; the popup's second button is then tapped.
        Device.getInstance().getService().getLoginInfo().setPoints(300);
        table.notifyJoinedToRoom(Device.getInstance().getService(), table.getRoomJoined());
        table.findViewById(R.id.GamePopup_Button2).performClick();
        Intent store;
        // startedIntent is asked again and again, skipping any earlier LobbyActivity intent that
        // lacks the showBuyChips extra.
        do {
            store = startedIntent(LobbyActivity.class);
        } while (!store.hasExtra("showBuyChips"));
        // The lobby built from that intent opens the store by itself, with no tap on the chips
        // button.
        lobby = Robolectric.buildActivity(LobbyActivity.class, store).setup().get();
        until(() -> shows("90,000 chips"));
    }
}
