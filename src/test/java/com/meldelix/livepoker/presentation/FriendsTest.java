/*
 * Shared helpers and tests for the friends screens, reached from a Facebook user's lobby.
 * requested, rows, text and popup are static so that InviteFriendsTest and BuyChipsTest can import
 * them. requested searches the web requests, rows waits for a list's adapter and lays out its
 * rows, and popup finds a GamePopupView in a frame. openFriends waits for the ZMC_LIST request
 * before tapping the friends button, and openSendChips goes on from there to the send-chips
 * screen. The tests replace single back-end answers with StandIns.web.answer and then check both
 * the screen and the requests that went out.
 */
package com.meldelix.livepoker.presentation;

import static com.meldelix.livepoker.StandIns.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZFriends;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The friends screen as a Facebook user opens it from the lobby: the leaderboard, the chip gifts
 * received, and send chips to several friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends ScreenTests {

    /** Whether one request to the back end held all the parts. */
    static boolean requested(String... parts) {
        // All parts must occur in the same request. With no parts, any recorded request matches;
        // with no requests, the result is false.
        for (String request : StandIns.web.requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The lobby's friends button, once the chip gifts are known. */
    static FriendsActivity openFriends() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        // Waiting for ZMC_LIST means the gift list has been asked for before the friends screen
        // opens, so the requests tab and its badge can be checked at once.
        until(() -> requested("ZMC_LIST"));
        lobby.findViewById(R.id.MenuBar_btnFriends).performClick();
        return (FriendsActivity) started(FriendsActivity.class);
    }

    /** The list's rows, once it shows at least count of them. */
    static View[] rows(ListView list, int count) throws Exception {
        // The adapter can arrive later than the activity, so the wait also covers a null adapter.
        // count is a minimum, and more rows are allowed.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        // populateItems makes the shadow list create its child views, and the array is then filled
        // from them.
        shadowOf(list).populateItems();
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static GamePopupView popup(ViewGroup frame) {
        // Only direct children are searched, and the first popup found is returned; the result is
        // null when the frame holds none.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof GamePopupView) {
                return (GamePopupView) frame.getChildAt(i);
            }
        }
        return null;
    }

    static SendChipsActivity openSendChips() throws Exception {
        FriendsActivity friends = openFriends();
        friends.findViewById(R.id.friends_sendChipsButton).performClick();
        SendChipsActivity send = (SendChipsActivity) started(SendChipsActivity.class);
        // At least two friends must be listed before the screen is handed back, since the tests
        // select the first row twice.
        rows(send.findViewById(R.id.unselected_friends_list_view), 2);
        return send;
    }

    @Test
    public void leaderboardSortedWithBadgesSendsChipsToOneFriend() throws Exception {
        FriendsActivity friends = openFriends();
        friends.findViewById(R.id.FriendsTabControl_leaderboardTab).performClick();
        View[] rows = rows(friends.findViewById(R.id.FriendsTabControl_listView), 2);
        // Cy comes first and is the row with rank and badge shown; Bob follows in second place.
        assertEquals("Cy", text(rows[0], R.id.leaderboardListItem_friendName));
        assertEquals("$7,000", text(rows[0], R.id.leaderboardListItem_friendChips));
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.leaderboardListItem_friendRank).getVisibility());
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.leaderboardListItem_friendBadge).getVisibility());
        assertEquals("Bob", text(rows[1], R.id.leaderboardListItem_friendName));

        // with free chips notifications off, a gift offers them
        Settings.getInstance(friends).setNotifyFreeChips(false);
        // Bob's gift request carries to_id=200, and the no-gift marker turning visible is the sign
        // that the send went through.
        rows[1].findViewById(R.id.leaderboardListItem_sendChipsBtn).performClick();
        View sent = rows[1].findViewById(R.id.leaderboardListItem_noGiftToSend);
        until(() -> sent.getVisibility() == View.VISIBLE);
        assertTrue(requested("cmd=ZMC_SEND", "to_id=200"));
        assertNotNull(popup(friends.findViewById(R.id.friends)));
    }

    @Test
    public void aGiftTheServerRefusedCanBeSentAgain() throws Exception {
        // In these answers err 1 goes with success and err 0 with refusal. Here every send is
        // refused, so the send button returns and no gift to 1:200 is recorded.
        StandIns.web.answer("ZMC_SEND", "{\"err\":0}");
        FriendsActivity friends = openFriends();
        friends.findViewById(R.id.FriendsTabControl_leaderboardTab).performClick();
        View bob = rows(friends.findViewById(R.id.FriendsTabControl_listView), 2)[1];
        bob.findViewById(R.id.leaderboardListItem_sendChipsBtn).performClick();
        until(() -> requested("cmd=ZMC_SEND", "to_id=200"));
        until(() -> bob.findViewById(R.id.leaderboardListItem_sendChipsBtn).getVisibility() == View.VISIBLE);
        assertFalse(Device.getInstance().getGiftsData().hasAlreadySentChipGiftToFriend("1:200"));
    }

    @Test
    public void aFailedFriendsLoadLeavesNoLoadingDialog() throws Exception {
        // The feed answer points res at no_feed under ${BASE}, which this test expects to end the
        // load with an error.
        StandIns.web.answer("ZUSERFEED", "{\"res\":\"${BASE}/no_feed\"}");
        FriendsActivity friends = openFriends();
        List<String> heard = new ArrayList<>();
        // The listener is added after the friends screen opens but before the leaderboard tab
        // starts the load, so it hears this load's outcome.
        Device.getInstance().getZContent().getZFriends().addListener(new ZFriends.ZFriendsRequestListener() {
            @Override public void onComplete(ZFriends zfriends, Collection<ZFriend> list) { heard.add("complete"); }
            @Override public void onError(ZFriends zfriends, Exception exception) { heard.add("error"); }
        });
        friends.findViewById(R.id.FriendsTabControl_leaderboardTab).performClick();
        // the error shows, and no loading dialog stays over it
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> !(d instanceof ProgressDialog) && d.isShowing())
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // the load is told as failed, not also as complete
        until(() -> heard.contains("error"));
        // A late onComplete could come after onError. The pause and the looper run give it the
        // chance to arrive before the test asserts that it never did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.contains("complete"));
    }

    @Test
    public void requestsAcceptGiftBackDeleteWithBadgeCount() throws Exception {
        // There are two gifts, gift1 from 1:200 and gift2 from 1:201, so the badge starts at 2.
        StandIns.web.answer("ZMC_LIST", "{\"err\":1,\"res\":\"[{\\\"sender\\\":\\\"1:200\\\",\\\"id\\\":\\\"gift1\\\"},"
                + "{\\\"sender\\\":\\\"1:201\\\",\\\"id\\\":\\\"gift2\\\"}]\",\"poll\":120}");
        FriendsActivity friends = openFriends();
        ListView list = friends.findViewById(R.id.FriendsTabControl_listView);
        View badge = friends.findViewById(R.id.FriendsTabControl_requestsCounter);
        View[] rows = rows(list, 2);
        assertEquals("Bob sent you free chips!", text(rows[0], R.id.requestsListItem_description));
        assertEquals("2", text(badge, R.id.numberBadgeView_txtCounter));
        long points = Device.getInstance().getService().getLoginInfo().getPoints();

        rows[0].findViewById(R.id.requestsListItem_acceptBtn).performClick();
        // Accepting credits 1000 points and counts the badge down, while the row stays in the list
        // with new text; this is why the rows are read again.
        until(() -> Device.getInstance().getService().getLoginInfo().getPoints() == points + 1000);
        assertTrue(requested("cmd=ZMC_ACCEPT", "id=gift1"));
        assertEquals("1", text(badge, R.id.numberBadgeView_txtCounter));
        rows = rows(list, 2);
        assertEquals("You got 1,000 chips!", text(rows[0], R.id.requestsListItem_description));

        rows[0].findViewById(R.id.requestsListItem_giftBtn).performClick();
        View sentBack = rows[0].findViewById(R.id.requestsListItem_noGiftToSend);
        until(() -> sentBack.getVisibility() == View.VISIBLE);
        // Sending back carries the gift's id together with the sender's id, 200.
        assertTrue(requested("cmd=ZMC_SEND", "to_id=200", "id=gift1"));

        rows[1].findViewById(R.id.requestsListItem_deleteBtn).performClick();
        until(() -> requested("cmd=ZMC_IGNORE", "id=gift2"));
        // Deleting removes gift2's row and leaves the accepted one. The badge no longer counts
        // accepted gifts, so it is no longer visible once none are left.
        assertEquals(1, list.getAdapter().getCount());
        assertNotEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void sendFreeChipsToSeveralFriends() throws Exception {
        SendChipsActivity send = openSendChips();
        ListView unselected = send.findViewById(R.id.unselected_friends_list_view);
        ListView selected = send.findViewById(R.id.selected_friends_list_view);
        // Each click moves the row at position 0 to the selected list, so the second click at 0
        // picks the friend that moved up.
        unselected.performItemClick(null, 0, 0);
        unselected.performItemClick(null, 0, 0);
        assertEquals(0, unselected.getAdapter().getCount());
        assertEquals(2, selected.getAdapter().getCount());

        send.findViewById(R.id.action_button).performClick();
        // One ZMC_SEND goes out per friend. Once both have gone, the selected list empties and
        // both ids are saved in Settings as gifts sent.
        until(() -> requested("cmd=ZMC_SEND", "to_id=200") && requested("cmd=ZMC_SEND", "to_id=201"));
        until(() -> selected.getAdapter().getCount() == 0);
        String saved = Settings.getInstance(send).getGiftsSent();
        assertTrue(saved.contains("1:200") && saved.contains("1:201"));
    }

    @Test
    public void sendChipsFilterAndGiftLimits() throws Exception {
        SendChipsActivity send = openSendChips();
        ListView unselected = send.findViewById(R.id.unselected_friends_list_view);
        TextView filter = send.findViewById(R.id.filter_edit_text);
        // The filter ignores case: "c" keeps only Cy and drops Bob, and clearing it brings both
        // back.
        filter.setText("c");
        assertEquals(1, unselected.getAdapter().getCount());
        assertEquals("Cy", unselected.getAdapter().getItem(0).toString());
        filter.setText("");
        assertEquals(2, unselected.getAdapter().getCount());
        unselected.performItemClick(null, 0, 0);
        unselected.performItemClick(null, 0, 0);

        // 59 of the 60 gifts a day already sent
        List<String> sent = Device.getInstance().getGiftsData().getZMCGiftsSent();
        // The list returned by getZMCGiftsSent is filled directly, with 2: ids that match no
        // friend, so only the count matters. 59 sent plus two selected exceeds 60, leaving room
        // for 1.
        for (int i = 0; i < 59; i++) {
            sent.add("2:" + i);
        }
        ViewGroup frame = send.findViewById(R.id.friend_selector);
        send.findViewById(R.id.action_button).performClick();
        assertEquals("You can send 1 more gifts today.", text(popup(frame), R.id.GamePopup_PopupLabel));
        popup(frame).findViewById(R.id.GamePopup_closeButton).performClick();
        // The close is carried out on the main looper, so the looper runs before the test checks
        // that the popup is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(frame));

        // With 60 sent, the second try is refused outright, and neither try sent a ZMC_SEND.
        sent.add("2:59");
        send.findViewById(R.id.action_button).performClick();
        assertEquals("You cannot send more gifts today.", text(popup(frame), R.id.GamePopup_PopupLabel));
        assertFalse(requested("cmd=ZMC_SEND"));
    }
}
