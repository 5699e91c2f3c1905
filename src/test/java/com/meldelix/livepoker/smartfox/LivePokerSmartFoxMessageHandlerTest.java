/*
 * Drives LivePokerSmartFoxMessageHandler with raw server messages and checks the room held by a
 * shared LivePokerService and the calls a recording listener receives. The messages are either XML
 * system messages or %-delimited %xt% messages. Every test starts from the same join of room 5
 * with seats 2 and 5 filled. A new handler reads each message, so only the service carries state
 * from one message to the next.
 */
package com.meldelix.livepoker.smartfox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.LivePokerListener;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Suit;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.impl.AllInWarPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's messages as the table reads them: each reaches the listener as its call, with the values it carries. */
@RunWith(RobolectricTestRunner.class)
public class LivePokerSmartFoxMessageHandlerTest {

    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    private final LivePokerService service = new LivePokerService();
    /**
     * A dynamic proxy records each listener method's name in call order and keeps only the latest
     * arguments for each name, so a later call with the same name overwrites earlier ones.
     */
    private final LivePokerListener listener = (LivePokerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {LivePokerListener.class}, (proxy, method, values) -> {
                calls.add(method.getName());
                args.put(method.getName(), values);
                return null;
            });

    private void process(String... messages) {
        for (String message : messages) {
            new LivePokerSmartFoxMessageHandler(service, listener).process(message);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T arg(String call, int index) {
        // The cast is unchecked, so a wrong type parameter fails only where the value is used, and
        // a name that was never called throws a NullPointerException here.
        return (T) args.get(call)[index];
    }

    private static Card card(Iterator<Card> cards) {
        return cards.next();
    }

    @Before
    public void joinRoom() {
        // Room 5's join carries its limits and one user, id 7, named Alice. The sit structure then
        // fills seat 2 (Alice, 4000 chips, rank field x, gift 7) and seat 5 (Bob, 6000 chips).
        process("<msg t='sys'><body action='joinOK' r='5'><pid id='0'/><vars><var n='maxBuyin' t='n'>20000</var>"
                + "<var n='maxPlayers' t='n'>9</var><var n='gameType' t='s'>Challenge</var><var n='bigBlind' t='n'>200</var>"
                + "<var n='smallBlind' t='n'>100</var><var n='numberOfPlayers' t='n'>2</var><var n='tableType' t='s'>Public</var>"
                + "</vars><uLs r='5'><u i='7' m='0' s='0' p='0'><n><![CDATA[alice]]></n><vars><var n='fullname' t='s'>Alice</var>"
                + "</vars></u></uLs></body></msg>",
                "%xt%sitStructure%5%2%Alice%4000%%1:101%50000%x%iPhone%0%%0%1%%7%0%0%0%0%0%0%0%0%0%"
                + "5%Bob%6000%%1:102%80000%2%iPhone%0%%0%1%%0%0%0%0%0%0%0%0%0%0%");
    }

    @Test
    public void readsTheRoomFromItsJoinAndSitStructure() {
        Room room = service.getRoom();
        assertEquals(Arrays.asList("notifyJoinedToRoom"), calls);
        assertEquals(5, room.getNumber());
        // The join sends no minimum buy-in, yet the room reports 2000.
        assertEquals(2000, room.getMinBuyIn());
        assertEquals(20000, room.getMaxBuyIn());
        assertEquals("1:101", room.getPlayer(2).getId());
        assertEquals(0, room.getPlayer(2).getRank()); // unreadable, so 0
        assertEquals(7, room.getPlayer(2).getGiftNumber());
        assertEquals(6000, room.getPlayer(5).getTotalChips());
        assertEquals("Alice", room.getUserName(7));
        // whitespace between the elements of a server message, an entity in a value
        process("<msg t='sys'><body action='uER' r='5'>\n <u i='8' m='0' s='0' p='0'><n><![CDATA[bob]]></n>"
                + "<vars><var n='fullname' t='s'>Bob &amp; Co</var></vars></u>\n</body></msg>");
        // The newline runs between elements are skipped, and &amp; arrives decoded as &.
        assertEquals("Bob & Co", room.getUserName(8));
    }

    @Test
    public void readsEveryActOfAHand() {
        // Drops the join's notifyJoinedToRoom so only this hand's calls are compared.
        calls.clear();
        process("%xt%turnChanged%5%2%", "%xt%postBlind%5%5%100%5900%", "%xt%call%5%2%0%4000%", "%xt%call%5%5%-1%5900%",
                "%xt%raise%5%2%400%3600%", "%xt%call%5%5%300%5600%", "%xt%allin%5%2%3600%0%", "%xt%fold%5%5%",
                "%xt%callOption%5%300%", "%xt%raiseOption%5%300%600%3600%", "%xt%markTurn%5%5%");
        // Read against the messages, a call of 0 is reported as a check, a call of -1 only as a
        // player update, and a fold with no update. A raiseOption is reported as a call option
        // followed by a raise option.
        assertEquals(Arrays.asList("notifyHandStarted", "notifyBlindPosted", "notifyPlayerUpdated",
                "notifyPlayerChecked", "notifyPlayerUpdated", "notifyPlayerUpdated", "notifyPlayerRaised", "notifyPlayerUpdated",
                "notifyPlayerCalled", "notifyPlayerUpdated", "notifyPlayerAllIn", "notifyPlayerUpdated", "notifyPlayerFolded",
                "notifyCallOption", "notifyCallOption", "notifyRaiseOption", "notifyTurnChanged"), calls);
        Room room = service.getRoom();
        assertEquals(room.getPlayer(2), arg("notifyHandStarted", 2));
        assertEquals(400L, (long) arg("notifyPlayerRaised", 3));
        assertEquals(300L, (long) arg("notifyPlayerCalled", 3));
        // Each act's last value is the seat's remaining stack: the all-in leaves seat 2 at 0, and
        // seat 5 keeps the 5600 from its call because the fold changes nothing.
        assertEquals(0, room.getPlayer(2).getTotalChips());
        assertEquals(5600, room.getPlayer(5).getTotalChips());
        // The stored call option and the raise option both come from raiseOption's 300, 600 and
        // 3600, and the fourth argument is its last value.
        assertEquals(3600L, (long) arg("notifyRaiseOption", 3));
        assertEquals(room.getPlayer(5), arg("notifyTurnChanged", 2));
    }

    @Test
    public void readsCardsPotsAndAWinnerByFolds() {
        // Cards come as pairs of rank and suit code. As the checks show, rank 14 reads as rank 1,
        // suit code 1 as hearts and suit code 2 as spades.
        process("%xt%dealHoles%5%0%14%1%13%1%", "%xt%flop%5%12%1%11%1%2%3%", "%xt%river%5%10%2%",
                "%xt%makePot%5%500%300%", "%xt%allinwar%5%2%9%2%9%3%5%4%0%5%1%",
                "%xt%defaultWinner%5%5%6000%", "%xt%updateChips%5%2%1000%50100%5%2000%79000%");
        Iterator<Card> holes = this.<Collection<Card>>arg("notifyHoleCards", 2).iterator();
        assertEquals(1, card(holes).getRank());
        assertEquals(Suit.HEARTS, card(holes).getSuit());
        assertEquals(Suit.SPADES, this.<Card>arg("notifyRiverCard", 2).getSuit());
        assertEquals(11, new ArrayList<>(this.<Collection<Card>>arg("notifyFlopCards", 2)).get(1).getRank());

        Pot pot = arg("notifyPot", 2);
        // The pot is itself a list of its amounts, 500 and 300, which total 800.
        assertEquals(Arrays.asList(500L, 300L), pot);
        assertEquals(800, pot.getTotalAmount());
        assertEquals(2, this.<Collection<AllInWarPlayer>>arg("notifyAllInWar", 2).size());

        List<Winner> winners = new ArrayList<>(this.<Collection<Winner>>arg("notifyWinners", 2));
        assertEquals(1, winners.size());
        assertNull(winners.get(0).getHandCards());
        // A win by folds names seat 5 but carries no hand cards.
        assertEquals(service.getRoom().getPlayer(5), winners.get(0).getPlayer());
        // updateChips sets each listed seat's total to its first value, so seat 5 ends at 2000
        // even though it won 6000.
        assertEquals(1000, service.getRoom().getPlayer(2).getTotalChips());
        assertEquals(2000, service.getRoom().getPlayer(5).getTotalChips());
    }

    @Test
    public void readsTheWinnersHandWithItsSuits() {
        // Each winner is given as seat, new total and two hole cards as rank and suit code, then
        // its hand type and cards as text after a colon.
        process("%xt%winners%5%0%0%2%4300%9%2%9%3%TwoPair:9s 9c Qh Qd Ac%5%3700%4%0%5%1%Straight:Ah Kh Qh Jh Th%");
        List<Winner> winners = new ArrayList<>(this.<Collection<Winner>>arg("notifyWinners", 2));
        assertEquals(2, winners.size());
        assertEquals("TwoPair", winners.get(0).getHandType());
        Iterator<Card> hand = winners.get(0).getHandCards().iterator();
        // In the text a letter gives the suit, so 9s is spades and 9c is clubs, and the A of Ac
        // reads as rank 1.
        assertEquals(Suit.SPADES, card(hand).getSuit());
        Card nineOfClubs = card(hand);
        assertEquals(9, nineOfClubs.getRank());
        assertEquals(Suit.CLUBS, nineOfClubs.getSuit());
        card(hand);
        card(hand);
        assertEquals(1, card(hand).getRank());
        Iterator<Card> holes = winners.get(1).getHoleCards().iterator();
        assertEquals(4, card(holes).getRank());
        assertEquals(Suit.HEARTS, card(holes).getSuit());
        assertEquals(3700, service.getRoom().getPlayer(5).getTotalChips());
    }

    @Test
    public void readsChatSeatsGiftsBuddiesAndTheTournamentEnd() {
        // Drops the join's call so the list holds only the calls from these eight messages.
        calls.clear();
        process("<msg t='sys'><body action='pubMsg' r='5'><user id='7' /><txt><![CDATA[hi all]]></txt></body></msg>",
                "%xt%sitJoined%5%Cy%9%2500%3%%1:103%9000%0%0%0%0%4%0%0%22%", "%xt%sitTaken%5%3%", "%xt%userLost%5%3%",
                "%xt%buddyRequest%5%0%1:104%Dan%", "%xt%newBuddy%5%1:104%Dan%", "%xt%bC%5%400%", "%xt%tover%5%3%0%");
        assertEquals(Arrays.asList("notifyChatMessageReceived", "notifyPlayerSatIn", "notifySeatTaken", "notifyPlayerSatOut",
                "notifyBuddyRequestReceived", "notifyBuddyRequestAccepted", "notifyBlindsChanged", "notifyTournamentResult"), calls);
        // Arguments two to four are the sender's id, the name the join listed for id 7, and the
        // text.
        assertEquals(Arrays.asList(7, "Alice", "hi all"), Arrays.asList(args.get("notifyChatMessageReceived")).subList(2, 5));
        assertEquals(22, this.<com.meldelix.livepoker.ZPlayer>arg("notifyPlayerSatIn", 2).getGiftNumber());
        assertNull(service.getRoom().getPlayer(3));
        assertEquals("1:104", arg("notifyBuddyRequestReceived", 0));
        // A bC of 400 is notified as 200.
        assertEquals(200L, (long) arg("notifyBlindsChanged", 2));
        assertEquals(3, (int) arg("notifyTournamentResult", 2));
    }
}
