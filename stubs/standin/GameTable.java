// Stand-in for the table part of the game server (not rebuilt): the room and table commands of
// GameServer. It seats the player, echoes each act with its amounts, broadcasts chat, serves the
// gift shop from data/game files and answers a leave with the lobby. It plays no poker: a run or a
// test hands the hand itself (GameServer.send: a dealt hand, a flop, winners). The amount of a
// call is the last callOption/raiseOption handed that way.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameTable {

    private static final Pattern USER = Pattern.compile("\"user\":\"([^\"]*)\"");
    private static final Pattern ACTION = Pattern.compile("<var n='action' t='s'>([^<]*)</var>");
    private static final Pattern CALL_OPTION = Pattern.compile("^%xt%(callOption|raiseOption)%[^%]*%(-?\\d+)%");

    private final GameServer server;
    private final Map<GameServer.Client, long[]> seats = new HashMap<>(); // seat, chips
    private final Map<String, String> zidSeats = new HashMap<>();
    private long callAmount;

    GameTable(GameServer server) {
        this.server = server;
        server.on("findRoom", this::joinRoom);
        server.on("joinRoom", this::joinRoom);
        server.on("sit", this::sit);
        server.on("act", this::act);
        server.on("pubMsg", (client, values) -> broadcast(server.lines("pubMsg"), values));
        server.on("getGiftPrices2", (client, values) -> client.sendLines(
                server.lines("-1".equals(values.get("category")) ? "giftCategories" : "giftPrices_" + values.get("category")), values));
        server.on("getGiftInfo2", this::giftInfo);
        server.on("buyGift2", this::buyGift);
    }

    /** Notes the amount to call of a server message that a run hands on. */
    void sent(String message) {
        Matcher option = CALL_OPTION.matcher(message);
        if (option.find()) {
            callAmount = Long.parseLong(option.group(2));
        }
    }

    /**
     * findRoom and joinRoom: the lobby for room 1, else the room of the game type asked, with the
     * blinds asked, else (Play Now, a room by id) a big blind of 200.
     */
    private void joinRoom(GameServer.Client client, Map<String, String> values) throws IOException {
        if ("1".equals(values.get("id"))) {
            seats.remove(client);
            client.sendLines(server.lines("lobby"), values);
            return;
        }
        boolean tournament = "Tournament".equals(values.get("gameType"));
        long buyIn = Long.parseLong(values.getOrDefault("buyin", "-1"));
        if (Long.parseLong(values.getOrDefault("bigBlind", "-1")) <= 0) {
            values.put("bigBlind", "200");
            values.put("smallBlind", "100");
        }
        long bigBlind = Long.parseLong(values.get("bigBlind"));
        values.put("room", values.containsKey("id") ? values.get("id") : tournament ? "7" : "5");
        values.put("maxBuyin", String.valueOf(bigBlind * 100));
        values.put("entryFee", String.valueOf(buyIn > 0 ? buyIn : 1000));
        client.sendLines(server.lines(tournament ? "findRoomTournament" : "findRoom"), values);
    }

    /** sit: the player (whose zid the login gave) joins the seat with the chips asked. */
    private void sit(GameServer.Client client, Map<String, String> values) throws IOException {
        String zid = "";
        for (String message : server.received()) {
            Matcher user = USER.matcher(URLDecoder.decode(message, "UTF-8"));
            if (message.contains("action='login'") && user.find()) {
                zid = user.group(1);
            }
        }
        values.put("zid", zid);
        zidSeats.put(zid, values.get("sitNo"));
        seats.put(client, new long[] {Long.parseLong(values.get("sitNo")), Long.parseLong(values.get("buyIn"))});
        broadcast(server.lines("sit"), values);
    }

    /** act: fold, check (chips "20"), call (chips -1: the amount to call) or raise (the chips), all-in when the chips run out. */
    private void act(GameServer.Client client, Map<String, String> values) throws IOException {
        long[] seat = seats.getOrDefault(client, new long[] {0, 0});
        String room = values.get("r");
        // the act's own action var (values' "action" is the body's, xtReq)
        List<String> received = server.received();
        Matcher var = ACTION.matcher(received.get(received.size() - 1));
        String action = var.find() ? var.group(1) : "";
        if ("f".equals(action)) {
            broadcast("%xt%fold%" + room + "%" + seat[0] + "%", values);
            return;
        }
        long amount = "r".equals(action) ? Long.parseLong(values.get("chips"))
                : "20".equals(values.get("chips")) ? 0 : callAmount;
        amount = Math.min(amount, seat[1]);
        seat[1] -= amount;
        String act = seat[1] == 0 ? "allin" : "r".equals(action) ? "raise" : "call";
        broadcast("%xt%" + act + "%" + room + "%" + seat[0] + "%" + amount + "%" + seat[1] + "%", values);
    }

    /** getGiftInfo2: the gift's line of data/game/gifts.txt, its pictures on the web back end (${BASE}). */
    private void giftInfo(GameServer.Client client, Map<String, String> values) throws IOException {
        for (String gift : server.lines("gifts").split("\n")) {
            if (gift.contains("\"id\":" + values.get("giftId") + ",")) {
                String info = gift.trim().replace("${BASE}", System.getProperty("livepoker.server", ""));
                client.send("%xt%giftInfo2%" + values.get("r") + "%[" + info + "]%");
            }
        }
    }

    /** buyGift2: the gift goes from the buyer's seat to the seat of toZid (the players of the findRoom data and the seated), or to every seat. */
    private void buyGift(GameServer.Client client, Map<String, String> values) throws IOException {
        for (String line : server.lines("findRoom").split("\n")) {
            String[] parts = line.trim().split("%");
            for (int i = 4; line.contains("%sitStructure%") && i + 4 < parts.length; i += 23) {
                zidSeats.put(parts[i + 4], parts[i]);
            }
        }
        long from = seats.getOrDefault(client, new long[] {0})[0];
        for (Map.Entry<String, String> seat : zidSeats.entrySet()) {
            if ("all".equals(values.get("toZid")) || seat.getKey().equals(values.get("toZid"))) {
                broadcast("%xt%boughtGift2%" + values.get("r") + "%{\"giftId\":" + values.get("giftId")
                        + ",\"fromSit\":" + from + ",\"toSit\":" + seat.getValue() + "}%", values);
            }
        }
    }

    /** Sends each non-empty line, its ${name} replaced by the value of that name, to every client. */
    private void broadcast(String lines, Map<String, String> values) throws IOException {
        for (String line : lines.split("\n")) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                line = line.replace("${" + value.getKey() + "}", String.valueOf(value.getValue()));
            }
            if (!line.trim().isEmpty()) {
                server.send(line.trim());
            }
        }
    }
}
