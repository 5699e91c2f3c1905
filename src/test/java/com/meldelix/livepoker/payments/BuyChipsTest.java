package com.meldelix.livepoker.payments;

import static com.meldelix.livepoker.presentation.FriendsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.LoadingActivity;
import com.meldelix.livepoker.presentation.LobbyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buy chips from the lobby's menu bar as a Facebook user: the packages, the risk check, and the
 * billing stand-in's answer (unpaid; paid only where a test sets it).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyChipsTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns.start();
        System.setProperty("facebook.authorize", "fbtoken");
    }

    @After
    public void tearDown() throws Exception {
        BillingService.sAnswer = Consts.PurchaseState.CANCELED;
        StandIns.stop();
    }

    /** Whether the screen shows a view with this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static long points() {
        return Device.getInstance().getService().getLoginInfo().getPoints();
    }

    private LobbyActivity lobby;
    private long points;

    /** The lobby's chips button, then the buy button of the first package. */
    private void buyFirstPackage() throws Exception {
        lobby = openLobby();
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        waitFor(() -> shows(lobby, "90,000 chips"));
        assertTrue(shows(lobby, "$4.99") && shows(lobby, "200,000 chips"));
        points = points();
        GridView packages = lobby.findViewById(R.id.BuyChipsPopup_content);
        packages.getChildAt(0).findViewById(R.id.buyChipsListItem_buttonBuy).performClick();
        waitFor(() -> requested("cmd=CHIP_RISKAPI", "amount=4.99"));
    }

    @Test
    public void unpaidPurchaseSaysSoAndChipsStay() throws Exception {
        buyFirstPackage();
        waitFor(() -> shows(lobby, lobby.getString(R.string.chip_purchase_error)));
        assertEquals(points, points());
        assertFalse(requested("CHIP_PURCHASE"));
    }

    @Test
    public void refusedRiskCheckSaysSo() throws Exception {
        StandIns.web.answer("CHIP_RISKAPI", "{\"err\":\"1\",\"res\":\"reject\"}");
        buyFirstPackage();
        waitFor(() -> shows(lobby, lobby.getString(R.string.chip_zverify_error)));
    }

    @Test
    public void paidPurchaseVerifiedCreditsChips() throws Exception {
        BillingService.sAnswer = Consts.PurchaseState.PURCHASED;
        StandIns.web.answer("CHIP_PURCHASE", "{\"err\":\"1\",\"res\":{\"amount\":\"90000\"}}");
        buyFirstPackage();
        waitFor(() -> points() == points + 90000);
        assertTrue(requested("cmd=CHIP_PURCHASE", "transaction="));
        assertTrue(shows(lobby, lobby.getString(R.string.chip_purchase_success, "90,000")));
        assertEquals(((TextView) lobby.findViewById(R.id.MenuBar_txtChipCount)).getText().toString().replaceAll("\\D", ""),
                String.valueOf(points + 90000));
    }

    @Test
    public void storeNotAllowedByExperimentShowsError() throws Exception {
        StandIns.web.answer("EXP_VAR2", "{\"err\":\"1\",\"variant\":\"[{\\\"n\\\":\\\"android_poker_in_app_billing\\\",\\\"v\\\":1}]\"}");
        LobbyActivity lobby = openLobby();
        waitFor(() -> requested("cmd=EXP_VAR2"));
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        assertTrue(shows(lobby, lobby.getString(R.string.get_chip_products_error)));
        assertFalse(requested("CHIP_PRODUCTS"));
    }

    @Test
    public void guestGetsNoStore() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> loading.findViewById(R.id.guest_login_button).getVisibility() == View.VISIBLE);
        loading.guestLoginButtonOnClick(null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LobbyActivity lobby = started(LobbyActivity.class);
        lobby.findViewById(R.id.MenuBar_btnGetChips).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requested("CHIP_PRODUCTS"));
        assertNull(lobby.findViewById(R.id.BuyChipsPopup_content));
    }
}
