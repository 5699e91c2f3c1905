/*
 * Plays through the poker table screen against StandIns.game, which answers the client's messages,
 * records each one as received and pushes table messages through send. playNow and tableFromList
 * bring up a seated or seatable table from the lobby. They wait on the player, the gift shop or
 * the joined room before a test starts. me reads the current player from the service and is null
 * until a seat is taken. Most tests feed a hand or an event as %xt% messages, wait for the view to
 * reach a state and run delayed animations with play. They then check both the views and the
 * client messages that sent finds.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.Suit;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.giftshop.GiftShop;
import com.meldelix.livepoker.presentation.customviews.CardView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.GiftCellView;
import com.meldelix.livepoker.presentation.customviews.MyPlayerView;
import com.meldelix.livepoker.presentation.customviews.PlayerView;
import com.meldelix.livepoker.presentation.customviews.PotView;
import com.meldelix.livepoker.presentation.customviews.RaiseSelectorView;
import com.meldelix.livepoker.util.PokerUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifier gives every test here the same landscape screen size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LivePokerGameActivityTest extends ScreenTests {

    /** From the lobby's Play Now: the table of the room, where the player sits at once (seat 0, 6666 chips), its gift shop loaded. */
    static LivePokerGameActivity playNow() throws Exception {
        // The login answer's 25000 becomes 20000. tellsAPlayerWithTooFewChipsForTheTable sets the
        // same figure to 100, and the table then refuses a seat.
        StandIns.game.answer("login", StandIns.game.lines("login").replace(">25000<", ">20000<"));
        LobbyActivity lobby = openLobby(null);
        lobby.playNowButtonOnClick(null);
        LivePokerGameActivity table = (LivePokerGameActivity) started(LivePokerGameActivity.class);
        // Gift shop categories 4 and 11 must be loaded as well as the player seated, since
        // buysAGiftForAPlayerAndAddsABuddy opens the gift list at once.
        StandIns.until(() -> me() != null && GiftShop.getInstance().getCategories() != null
                && GiftShop.getInstance().findCategory(4).isLoadingComplete() && GiftShop.getInstance().findCategory(11).isLoadingComplete());
        return table;
    }

    static ZPlayer me() {
        return Device.getInstance().getService().getPlayer();
    }

    /** Hands the stand-in server's messages to the table. */
    static void send(String... messages) throws Exception {
        for (String message : messages) {
            // Messages are handed over one at a time in the given order, so a hand's events reach
            // the table in sequence.
            StandIns.game.send(message);
        }
    }

    /** Lets the animations of the next milliseconds run. */
    static void play(long millis) {
        // idleFor advances the main looper's clock by millis and runs every task due in that time,
        // such as delayed animation steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean sent(String fragment) {
        // True when any message the game server received contains the fragment. Fragments are
        // matched as raw text, including quotes and attribute order.
        return StandIns.game.received().stream().anyMatch(m -> m.contains(fragment));
    }

    static PlayerView seat(LivePokerGameActivity table, int seatView) {
        // Each seat container holds its PlayerView as its first child.
        return (PlayerView) ((ViewGroup) table.findViewById(seatView)).getChildAt(0);
    }

    static String label(Object view, int id) {
        // Accepts the activity itself or a view inside it, so a label can be read from the whole
        // table or from one seat.
        if (view instanceof LivePokerGameActivity) {
            return ((TextView) ((LivePokerGameActivity) view).findViewById(id)).getText().toString();
        }
        return ((TextView) ((View) view).findViewById(id)).getText().toString();
    }

    @Test
    public void playNowSeatsThePlayerAtTheRoomsTable() throws Exception {
        LivePokerGameActivity table = playNow();
        // Play Now sits the player at seat 0 with a buy-in of 6666, which the main seat's label
        // shows as $6,666.
        assertTrue(sent("<var n='cmd' t='s'>sit</var><obj t='o' o='param'><var n='sitNo' t='n'>0</var><var n='buyIn' t='n'>6666</var>"));
        assertEquals(0, me().getSeatNumber());
        assertEquals("$6,666", label(seat(table, R.id.LivePokerGame_PlayerMainBG), R.id.PlayerView_PlayerMoneyLabel));
        assertEquals("Alice", label(seat(table, R.id.LivePokerGame_Player2BG), R.id.PlayerView_PlayerNameLabel));
        assertEquals("Bob Baker", label(seat(table, R.id.LivePokerGame_Player5BG), R.id.PlayerView_PlayerNameLabel));
    }

    @Test
    public void showsTheHandTheServerPlays() throws Exception {
        LivePokerGameActivity table = playNow();
        // The hand sent to the table. The river's tooltip text is the sign that all of it was
        // handled before the cards and pot are checked.
        send("%xt%turnChanged%5%2%", "%xt%postBlind%5%5%100%5900%", "%xt%postBlind%5%0%200%6466%",
                "%xt%dealHoles%5%0%14%1%13%1%", "%xt%markTurn%5%2%", "%xt%call%5%2%200%3800%", "%xt%fold%5%5%",
                "%xt%makePot%5%500%", "%xt%flop%5%12%1%11%1%10%1%", "%xt%allin%5%2%3800%0%",
                "%xt%call%5%0%3800%2666%", "%xt%allinwar%5%0%14%1%13%1%2%9%2%9%3%", "%xt%makePot%5%8100%",
                "%xt%street%5%2%0%", "%xt%river%5%3%3%");
        StandIns.until(() -> label(table, R.id.ToolTipView_TipLabel).equals("THE RIVER"));
        // The card and pot animations are given three seconds to finish.
        play(3000);
        // The first hole card, dealt as 14, reads back with rank 1. The first flop card, dealt as
        // 12 with suit 1, reads back as rank 12 of hearts.
        assertEquals(1, ((MyPlayerView) seat(table, R.id.LivePokerGame_PlayerMainBG)).getCardViews()[0].getCard().getRank());
        CardView flop = table.findViewById(R.id.LivePokerGame_Flop1Image);
        assertEquals(12, flop.getCard().getRank());
        assertEquals(Suit.HEARTS, flop.getCard().getSuit());
        // The pot shows 8100, the amount of the last makePot.
        assertEquals(8100, ((PotView) table.findViewById(R.id.LivePokerGame_TablePotLoc)).getAmount());
        assertEquals(R.id.LivePokerGame_Player2TokenLoc, ((View) table.findViewById(R.id.LivePokerGame_DealerTokenImage).getParent()).getId());
        CardView aliceCard = seat(table, R.id.LivePokerGame_Player2BG).getWinnerCardViews()[1];
        assertEquals(Suit.CLUBS, aliceCard.getCard().getSuit());

        send("%xt%winners%5%0%0%0%10766%14%1%13%1%RoyalFlush:Ah Kh Qh Jh Th%", "%xt%updateChips%5%2%0%46000%");
        // After winners and updateChips, the player's stack is 10766 and Alice's at seat 2 is 0;
        // once the animation has run, the main seat's name label reads Winner.
        StandIns.until(() -> me().getTotalChips() == 10766 && table.getRoomJoined().getPlayer(2).getTotalChips() == 0);
        play(2000);
        assertEquals("Winner", label(seat(table, R.id.LivePokerGame_PlayerMainBG), R.id.PlayerView_PlayerNameLabel));
        send("%xt%clear%5%");
        // clear ends the hand, and the pot view is hidden while keeping its place in the layout.
        StandIns.until(() -> table.findViewById(R.id.LivePokerGame_TablePotLoc).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void actsOnItsTurnAndCarriesOutAPreselection() throws Exception {
        LivePokerGameActivity table = playNow();
        View check = table.findViewById(R.id.LivePokerGame_CheckActionButton);
        send("%xt%turnChanged%5%2%", "%xt%postBlind%5%5%100%5900%", "%xt%postBlind%5%2%200%3800%",
                "%xt%dealHoles%5%0%14%1%13%1%", "%xt%callOption%5%200%", "%xt%markTurn%5%0%");
        // With callOption 200 the check button turns into Call. Taking it costs 200 of the 6666
        // bought in, leaving 6466.
        StandIns.until(() -> check.isEnabled() && label(check, R.id.LivePokerGame_CheckActionButton).equals("Call"));
        check.performClick();
        StandIns.until(() -> me().getTotalChips() == 6466);

        send("%xt%makePot%5%600%", "%xt%flop%5%12%1%11%1%10%1%", "%xt%markTurn%5%2%");
        View checkOrFold = table.findViewById(R.id.LivePokerGame_CheckOrFoldActionButton);
        StandIns.until(checkOrFold::isEnabled);
        // Check-or-fold is picked while seat 2 is to act. When the turn comes back, the client
        // sends the c action by itself, with no further tap.
        checkOrFold.performClick();
        send("%xt%call%5%2%0%3600%", "%xt%callOption%5%0%", "%xt%markTurn%5%0%");
        StandIns.until(() -> sent("<var n='action' t='s'>c</var><var n='chips' t='s'>20</var>"));

        View bet = table.findViewById(R.id.LivePokerGame_BetActionButton);
        send("%xt%markTurn%5%2%");
        // After markTurn for seat 2 the bet button is disabled; raiseOption followed by markTurn
        // for seat 0 enables it again.
        StandIns.until(() -> !bet.isEnabled());
        send("%xt%raiseOption%5%0%200%6466%", "%xt%markTurn%5%0%");
        StandIns.until(bet::isEnabled);
        bet.performClick();
        RaiseSelectorView selector = (RaiseSelectorView) ((ViewGroup) table.findViewById(R.id.LivePokerGame_RaiseHolder)).getChildAt(0);
        // The selector opens at 200 and tops out at 6466, the two amounts in the raiseOption
        // message.
        assertEquals(200L, (long) selector.getSelectedValue());
        // the knob dragged from the bottom of the gauge to its top: the whole stack
        View knob = selector.getSlider();
        // The press starts at the gauge height minus the knob height plus one, and the move ends
        // at 1, a drag across the whole gauge.
        float bottom = selector.findViewById(R.id.RaiseSliderGauge).getLayoutParams().height - knob.getLayoutParams().height + 1;
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bottom, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1, 0));
        assertEquals(6466L, (long) selector.getSelectedValue());
        bet.performClick();
        // Raising the whole stack leaves 0 chips and sends r with 6466.
        StandIns.until(() -> me().getTotalChips() == 0);
        assertTrue(sent("<var n='action' t='s'>r</var><var n='chips' t='s'>6466</var>"));
    }

    @Test
    public void chatsWithTheTableAndShowsDealerLinesWhenAsked() throws Exception {
        LivePokerGameActivity table = playNow();
        table.findViewById(R.id.LivePokerGame_ChatButton).performClick();
        ((EditText) table.findViewById(R.id.ChatView_ChatText)).setText("hello café & <b>");
        // The text mixes an accented letter, an ampersand and angle brackets. The chat line, the
        // bubble and the history must all show it unchanged.
        table.findViewById(R.id.ChatView_SendChatButton).performClick();
        StandIns.until(() -> label(table, R.id.LivePokerGame_chat_textview).equals("Player: hello café & <b>"));
        TextView bubble = table.findViewById(R.id.LivePokerGame_PlayerMainChat);
        assertEquals("hello café & <b>", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        TextView history = (TextView) ((ViewGroup) table.findViewById(R.id.ChatView_ChatHistory)).getChildAt(0);
        send("%xt%fold%5%5%");
        StandIns.until(() -> label(seat(table, R.id.LivePokerGame_Player5BG), R.id.PlayerView_PlayerNameLabel).equals("Fold"));
        // Bob's fold came before dealer chat was turned on and must not appear in the history.
        // Alice's fold comes after it and shows as [Alice folded.] after the chat line.
        Settings.getInstance(table).setDealerChatEnabled(true);
        send("%xt%fold%5%2%");
        StandIns.until(() -> history.getText().toString().contains("[Alice folded.]"));
        assertTrue(history.getText().toString().startsWith("Player: hello café & <b>\n"));
        assertFalse(history.getText().toString().contains("Bob"));
    }

    @Test
    public void buysAGiftForAPlayerAndAddsABuddy() throws Exception {
        LivePokerGameActivity table = playNow();
        PlayerView alice = seat(table, R.id.LivePokerGame_Player2BG);
        alice.getPlayerButton().performClick();
        table.findViewById(R.id.InfoPopupView_BuyGiftButton).performClick();
        ViewGroup firstGifts = table.findViewById(R.id.BuyGiftView_GiftListTopRow);
        StandIns.until(() -> firstGifts.getChildCount() > 0);
        // a gift picked before the tab changes is not bought
        firstGifts.getChildAt(0).findViewById(R.id.GiftCellView_GiftButton).performClick();
        // The first gift of the starting tab was picked, then the drinks tab is opened. The wait
        // for a first gift other than 21 shows that the tab really changed, and Buy then sends
        // nothing for Alice, 1:101.
        table.findViewById(R.id.BuyGiftView_DrinksButton).performClick();
        StandIns.until(() -> firstGifts.getChildCount() > 0 && ((GiftCellView) firstGifts.getChildAt(0)).getGift().getId() != 21);
        table.findViewById(R.id.BuyGiftView_BuyButton).performClick();
        assertFalse(sent("<var n='toZid' t='s'>1:101</var>"));

        table.findViewById(R.id.InfoPopupView_BuyGiftButton).performClick();
        ViewGroup gifts = table.findViewById(R.id.BuyGiftView_GiftListTopRow);
        StandIns.until(() -> gifts.getChildCount() > 0);
        gifts.getChildAt(0).findViewById(R.id.GiftCellView_GiftButton).performClick();
        // Picking the first gift again and buying sends gift 21 of category 11 to Alice and costs
        // 500 points; after its animation, the gift shows at her seat.
        table.findViewById(R.id.BuyGiftView_BuyButton).performClick();
        StandIns.until(() -> table.getRoomJoined().getPlayer(2).getGiftNumber() == 21);
        assertTrue(sent("<var n='toZid' t='s'>1:101</var><var n='giftId' t='n'>21</var><var n='categoryId' t='n'>11</var>"));
        assertEquals(25000 - 500, me().getTotalPoints());
        play(1500);
        StandIns.until(() -> alice.getGiftImage().getDrawable() != null);

        alice.getPlayerButton().performClick();
        table.findViewById(R.id.InfoPopupView_AddBuddyButton).performClick();
        StandIns.until(() -> sent("<var n='cmd' t='s'>addBuddy</var>") && sent("<var n='zid' t='s'>1:101</var>"));
        // Adding a buddy sends addBuddy with Alice's id and closes the info popup.
        assertNull(table.findViewById(R.id.InfoPopupView_Background));
    }

    @Test
    public void confirmsABuddyRequest() throws Exception {
        LivePokerGameActivity table = playNow();
        // A buddyRequest from Dan, 1:300, opens the add-buddy popup. Confirming sends acceptBuddy
        // and shows a popup message naming Dan.
        send("%xt%buddyRequest%5%0%1:300%Dan%");
        StandIns.until(() -> table.findViewById(R.id.AddBuddyPopup_Message) != null);
        assertEquals("Dan wants to be your buddy.", label(table, R.id.AddBuddyPopup_Message));
        table.findViewById(R.id.AddBuddyPopup_Confirm).performClick();
        StandIns.until(() -> sent("<var n='cmd' t='s'>acceptBuddy</var>"));
        assertTrue(label(table, R.id.GamePopup_MessageLabel).contains("Dan"));
    }

    @Test
    public void leavesTheTableForTheLobby() throws Exception {
        LivePokerGameActivity table = playNow();
        table.findViewById(R.id.LivePokerGame_backButton).performClick();
        // The back button asks first, and its second button confirms leaving. That finishes the
        // table, starts the lobby and sends the room leave message.
        table.findViewById(R.id.GamePopup_Button2).performClick();
        started(LobbyActivity.class);
        assertTrue(table.isFinishing());
        StandIns.until(() -> sent("<room id='1' pwd='undefined' spec='0' leave='1' old='5' />"));
    }

    @Test
    public void tellsWhenTheConnectionIsLost() throws Exception {
        LivePokerGameActivity table = playNow();
        // The server is stopped and the connection dropped, and the table then shows the
        // failed-to-connect menu.
        StandIns.game.stop();
        StandIns.game.drop();
        StandIns.until(() -> popup(table) == GamePopupType.FAILED_TO_CONNECT_MENU);
    }

    /** The popup the table shows on top, if any. */
    static GamePopupType popup(LivePokerGameActivity table) {
        ViewGroup root = table.findViewById(R.id.LivePokerGame_TableBackground);
        // Children are scanned from the last one back, so the popup drawn on top wins when several
        // are shown; the result is null when none is shown.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof GamePopupView) {
                return ((GamePopupView) root.getChildAt(i)).getPopupType();
            }
        }
        return null;
    }

    /** Opens the first table of the Hold'em list (a Facebook player's) or the Sit'n'Go list (a guest's) from the lobby. */
    static LivePokerGameActivity tableFromList(boolean tournament) throws Exception {
        // Makes the same login change as playNow.
        StandIns.game.answer("login", StandIns.game.lines("login").replace(">25000<", ">20000<"));
        // A tournament opens as a guest with a null token, and a Hold'em table as a Facebook user.
        LobbyActivity lobby = openLobby(tournament ? null : "fbtoken");
        if (tournament) {
            lobby.sitNGoTournamentButtonOnClick(null);
        } else {
            lobby.holdEmTablesButtonOnClick(null);
        }
        Activity list = started(tournament ? TournamentTableSelectionActivity.class : ChallengeTableSelectionActivity.class);
        list.findViewById(R.id.tableSelector_playNowBtn).performClick();
        LivePokerGameActivity table = (LivePokerGameActivity) started(LivePokerGameActivity.class);
        // the seat after the watched seat 0: the first of nine, or of five
        int sit = tournament ? R.id.LivePokerGame_Player2SitOnButton : R.id.LivePokerGame_Player1SitOnButton;
        // The sit button turning visible means the room was joined and the seat can be taken.
        StandIns.until(() -> table.getRoomJoined() != null && table.findViewById(sit).getVisibility() == View.VISIBLE);
        return table;
    }

    @Test
    public void sitsDownAtAHoldemTableWithTheChosenBuyIn() throws Exception {
        LivePokerGameActivity table = tableFromList(false);
        assertNull(popup(table));
        // the middle of 21 amounts from the room's minimum to its maximum, then one step up
        long min = table.getRoomJoined().getMinBuyIn();
        long max = table.getRoomJoined().getMaxBuyIn();
        table.findViewById(R.id.LivePokerGame_Player1SitOnButton).performClick();
        // Opening the buy-in picker sets it to the middle step, and one plus step goes one
        // twentieth further. With a minimum of 1000 and a maximum of 3000, that is 2000, then 1000
        // + 2000 * 11 / 20 = 2100.
        assertEquals(PokerUtil.formatAmount(min + (max - min) / 2), label(table, R.id.table_buyin_value_text_view));
        table.findViewById(R.id.table_buyin_plus_button).performClick();
        table.findViewById(R.id.table_buyin_buy_into_game_button).performClick();
        StandIns.until(() -> me() != null);
        assertEquals(1, me().getSeatNumber());
        assertEquals(min + (max - min) * 11 / 20, me().getTotalChips());
        assertTrue(sent("<var n='sitNo' t='n'>1</var><var n='buyIn' t='n'>" + me().getTotalChips() + "</var>"));
        assertEquals(View.GONE, table.findViewById(R.id.LivePokerGame_Player3SitOnButton).getVisibility());
    }

    @Test
    public void tellsWhenTheSeatIsTaken() throws Exception {
        // The sit answer is a sitTaken line with ${r} and ${sitNo} placeholders. The player stays
        // unseated, and a SEAT_TAKEN popup appears.
        StandIns.game.answer("sit", "%xt%sitTaken%${r}%${sitNo}%");
        LivePokerGameActivity table = tableFromList(false);
        table.findViewById(R.id.LivePokerGame_Player1SitOnButton).performClick();
        table.findViewById(R.id.table_buyin_buy_into_game_button).performClick();
        StandIns.until(() -> popup(table) == GamePopupType.SEAT_TAKEN);
        assertNull(me());
    }

    @Test
    public void tellsAPlayerWithTooFewChipsForTheTable() throws Exception {
        // With 100 in place of 25000, the table shows NOT_ENOUGH_CHIPS and no sit is ever sent.
        StandIns.game.answer("login", StandIns.game.lines("login").replace(">25000<", ">100<"));
        openLobby(null).playNowButtonOnClick(null);
        LivePokerGameActivity table = (LivePokerGameActivity) started(LivePokerGameActivity.class);
        StandIns.until(() -> popup(table) == GamePopupType.NOT_ENOUGH_CHIPS);
        assertFalse(sent("<var n='cmd' t='s'>sit</var>"));
    }

    @Test
    public void playsASitNGoFromWelcomeToElimination() throws Exception {
        LivePokerGameActivity table = tableFromList(true);
        // A Sit'n'Go logs in to the PokerSitNGo zone.
        assertTrue(sent("<login z='PokerSitNGo'>"));
        table.findViewById(R.id.LivePokerGame_Player2SitOnButton).performClick();
        StandIns.until(() -> popup(table) == GamePopupType.WELCOME_TOURNY);
        assertEquals("Entry fee: 1000 chips. Host fee: 100 chips.", label(table, R.id.GamePopup_MessageLabel));
        // After bC, a blind-increase popup shows and the small blind is 20. After tover, the
        // elimination popup's Button2 returns to the lobby.
        send("%xt%bC%7%40%");
        StandIns.until(() -> popup(table) == GamePopupType.BLIND_INCREASE_TOURNY);
        assertEquals(20, table.getRoomJoined().getSmallBlind());
        send("%xt%tover%7%2%0%");
        StandIns.until(() -> popup(table) == GamePopupType.ELIMINATION_TOURNY);
        table.findViewById(R.id.GamePopup_Button2).performClick();
        started(LobbyActivity.class);
    }

    @Test
    public void joinsAFriendsTableFromTheLobby() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        // The wait covers the friend card appearing after the lobby opens. Tapping it joins room
        // 101 directly, where seat 5 is held by Bob Baker.
        StandIns.until(() -> lobby.findViewById(R.id.online_friend_card) != null);
        lobby.findViewById(R.id.online_friend_card).performClick();
        LivePokerGameActivity table = (LivePokerGameActivity) started(LivePokerGameActivity.class);
        StandIns.until(() -> table.getRoomJoined() != null);
        assertEquals(101, table.getRoomJoined().getNumber());
        assertEquals("Bob Baker", table.getRoomJoined().getPlayer(5).getName());
        assertNull(popup(table));
    }

    @Test
    public void rejoinsItsSeatAtLogin() throws Exception {
        // The login answer's rejoinRoom goes from -1 to 5, and findRoom's sitStructure gains a row
        // that the test then finds as the player at seat 7 with 3000. Login itself then opens the
        // table, with no tap in the lobby.
        StandIns.game.answer("login", StandIns.game.lines("login").replace("rejoinRoom' t='n'>-1<", "rejoinRoom' t='n'>5<"));
        StandIns.game.answer("findRoom", StandIns.game.lines("findRoom").replace("%xt%sitStructure%${room}%",
                "%xt%sitStructure%${room}%7%Player%3000%%2:4711%25000%0%iPhone%0%%0%2%%0%0%0%0%0%0%0%0%0%0%"));
        login(null, null);
        LivePokerGameActivity table = (LivePokerGameActivity) started(LivePokerGameActivity.class);
        // Once replayState is sent, the player sits at seat 7 with $3,000, and room 5 was joined
        // with the password foo.
        StandIns.until(() -> sent("<var n='cmd' t='s'>replayState</var>"));
        assertEquals(7, me().getSeatNumber());
        assertEquals("$3,000", label(seat(table, R.id.LivePokerGame_PlayerMainBG), R.id.PlayerView_PlayerMoneyLabel));
        assertTrue(sent("<room id='5' pwd='foo'"));
    }

    @Test
    public void offersFacebookToAGuestAtTheChipLimit() throws Exception {
        LivePokerGameActivity table = playNow();
        // updateChips gives seat 0 25000 chips, and the guest is offered Facebook in the popup
        // frame. Confirming starts LoadingActivity and leaves room 1.
        send("%xt%updateChips%5%0%25000%25000%");
        ViewGroup popups = table.findViewById(R.id.LivePokerGame_popup_frame);
        StandIns.until(() -> popups.getChildCount() == 1);
        popups.findViewById(R.id.playWithFBPopup_buttonConfirm).performClick();
        startedIntent(LoadingActivity.class);
        StandIns.until(() -> sent("<room id='1' pwd='undefined'"));
    }
}
