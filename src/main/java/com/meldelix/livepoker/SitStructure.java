/*
 * Holds the seated players of a table, keyed by seat number, built from a split network message.
 * The two factories differ only in how many leading parts they skip (4 or 5) and in which ZPlayer
 * parser reads each player's group of parts. Players can then be found by seat, by string id or by
 * numeric user id.
 */
package com.meldelix.livepoker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//object encapsulating what a sit-structure message passes over the net
public class SitStructure
{
    private Map<Integer, ZPlayer> players;

    public static SitStructure createFromSitStructureMessageParts(String[] messageParts)
    {
        SitStructure sitStructure = new SitStructure();
        sitStructure.players = new HashMap<Integer, ZPlayer>();

        // Integer division drops trailing parts that do not fill a whole player; a message with
        // fewer than four parts gives zero or a negative count, so the loop adds no one.
        int numberOfPlayers = (messageParts.length - 4) / ZPlayer.kSitStructure_NumItemsPerPlayer;

        for (int i = 0; i < numberOfPlayers ; i++)
        {
            ZPlayer player = ZPlayer.createFromSitStructureMessageParts(messageParts, i);
            sitStructure.addPlayer(player);
        }

        return sitStructure;
    }
    
    public static SitStructure createFromInitTournamentMessageParts(String[] messageParts)
    {
        SitStructure sitStructure = new SitStructure();
        sitStructure.players = new HashMap<Integer, ZPlayer>();

        int numberOfPlayers = (messageParts.length - 5) / ZPlayer.kSitStructure_NumItemsPerPlayer;

        for (int i = 0; i < numberOfPlayers ; i++)
        {
            ZPlayer player = ZPlayer.createFromInitTournamentMessageParts(messageParts, i);
            sitStructure.addPlayer(player);
        }

        return sitStructure;
    }

    /**
     * Returns the lowest seat number, counting from 0, that has no player; for seats 0, 1 and 3 it
     * returns 2. The loop always ends because the map holds a finite number of players.
     */
    public int getVacantSeatNumber()
    {
        int vacatSeat = 0;

        while (true)
        {
            if (getPlayer(vacatSeat) == null)
                return vacatSeat;
            else
                vacatSeat++;
        }
    }

    public int getNumberOfPlayers() {
        return players.size();
    }

    public ZPlayer getPlayer(int seatNumber) {
        return players.get(seatNumber);
    }

    void addPlayer(ZPlayer newPlayer)
    {
        // A second player with the same seat number replaces the first.
        players.put(newPlayer.getSeatNumber(), newPlayer);
    }

    void removePlayer(int seatNumber)
    {
        players.remove(seatNumber);
    }

    ZPlayer findPlayer(String playerID)
    {
        // HashMap order is unspecified, so if two players share an id, which one is returned is
        // not fixed; this also applies to findPlayerByUserId.
        for (ZPlayer player : players.values())
        {
            if (player.getId().equals(playerID))
                return player;
        }
        return null;
    }

    ZPlayer findPlayerByUserId(int userID)
    {
        for (ZPlayer player : players.values())
        {
            if (player.getUserID() == userID)
                return player;
        }
        return null;
    }
}
