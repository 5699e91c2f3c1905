package com.meldelix.livepoker;

import java.util.Map;

public class Room {

    public static final int NORMAL_TIMEOUT = 14;

    public static final int FAST_TIMEOUT = 7;

    private int number;
    
    private SitStructure _sitStructure;

    private long bigBlind;

    private long smallBlind;

    private long entryFee;

    private GameType gameType;

    private int numberOfPlayers;

    private int maxPlayers;

    private long maxBuyIn;

    private long hostFee;

    private Map<Integer, String> _userNamesById;

    private int turnTimeout;

    private TableType tableType;

    /**
     * Required keys missing from the map throw NullPointerException. hostFee and entryFee are read
     * only for tournaments and stay 0 otherwise. The names map is kept by reference, not copied.
     */
    public static Room createFromMap(int roomNumber, Map<String, Object> m, Map<Integer, String> userNamesById) {
        Room room = new Room();

        room.number = roomNumber;
        room.maxBuyIn = ((Number) m.get("maxBuyin")).longValue();
        room.maxPlayers = ((Number) m.get("maxPlayers")).intValue();
        room.gameType = GameType.fromString((String) m.get("gameType"));
        if (room.gameType == GameType.TOURNAMENT) {
            room.hostFee = ((Number) m.get("hostFee")).longValue();
            room.entryFee = ((Number) m.get("entryFee")).longValue();
        }
        room.bigBlind = ((Number) m.get("bigBlind")).longValue();
        room.numberOfPlayers = ((Number) m.get("numberOfPlayers")).intValue();
        room.tableType = TableType.fromString((String) m.get("tableType"));
        room.smallBlind = ((Number) m.get("smallBlind")).longValue();
        room._userNamesById = userNamesById;
        
        // TurnTimeout by default
        room.turnTimeout = NORMAL_TIMEOUT;
        
        // Only two timeouts exist: any server value up to 10 becomes 7, anything larger becomes
        // 14, and an absent key keeps 14.
        if (m.containsKey("turnTimeout")) {
            if (((Number) m.get("turnTimeout")).intValue() <= 10) {
                room.turnTimeout = FAST_TIMEOUT;
            } else {
                room.turnTimeout = NORMAL_TIMEOUT;
            }    
        }

        return room;
    }

    public int getNumber() {
        return number;
    }

    public long getMinBuyIn() {
        // Ten big blinds, for example big blind 200 gives 2000. setBigBlind changes this too.
        return getBigBlind() * 10;
    }

    public long getMaxBuyIn() {
        return maxBuyIn;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public GameType getGameType() {
        return gameType;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public long getHostFee() {
        return hostFee;
    }

    public long getEntryFee() {
        return entryFee;
    }

    public String getUserName(Integer userId) {
        return _userNamesById.get(userId);
    }

    public int getNumberOfPlayers() {
        // Once a sit structure is set, its count replaces the one read from the map.
        return (this._sitStructure != null) ? this._sitStructure.getNumberOfPlayers() : numberOfPlayers;
    }

    public TableType getTableType() {
        return tableType;
    }

    public long getSmallBlind() {
        return smallBlind;
    }

    public void setSitStructure(SitStructure sitStructure) {
        this._sitStructure = sitStructure;
    }

    public void setBigBlind(long amount) {
        this.bigBlind = amount;
    }

    public void setSmallBlind(long amount) {
        this.smallBlind = amount;
    }
    
    /**
     * @return the turnTimeout
     */
    public int getTurnTimeout() {
        return turnTimeout;
    }
    
    /**
     * @param turnTimeout
     *             the turnTimeout to set
     */
    public void setTurnTimeout(int turnTimeout) {
        this.turnTimeout = turnTimeout;
    }

    /**
     * Indicates if a room is full
     * @return
     *              true if there is no room for more players, false otherwise.
     */
    public boolean isFull() {
        // Uses equality, so a count above maxPlayers reports not full.
        return (getNumberOfPlayers() == getMaxPlayers());
    }

    /**
     * Returns a vacant seat number from the sit structure
     * 
     * @return the vacant seat number to use
     */
    public int getVacantSeatNumber() {
        // This method, removePlayer, findPlayer and findPlayerByUserId need setSitStructure to
        // have been called first; they do not check for null.
        return this._sitStructure.getVacantSeatNumber();
    }
    
    /**
     * Retrieves the player sitting in the provided seat number
     * 
     * @param seatNumber
     *              the seat number to check
     * @return  the Player sitting in that seat or null otherwise 
     */
    public ZPlayer getPlayer(int seatNumber) {
        ZPlayer player;
        
        try {
            // Any exception from the seat lookup is printed and turned into null.
            player = (this._sitStructure != null)? this._sitStructure.getPlayer(seatNumber) : null;     
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
        
        return player;
    }
    
    /**
     * Adds a new player to a seat identified by the Player instance provided
     * 
     * @param player the player to add
     */
    public void addPlayer(ZPlayer player) {
        // A null player, or no sit structure yet, is silently ignored.
        if (this._sitStructure != null && player != null) {
            this._sitStructure.addPlayer(player);
        }
    }
        
    /**
     * Makes a seat vacant removing the player sitting in it.
     * 
     * @param seatNumber
     *          the seatNumber where the player will leave
     */
    public void removePlayer(int seatNumber) {
        this._sitStructure.removePlayer(seatNumber);
    }
    
    public ZPlayer findPlayer(String playerId){
        return _sitStructure.findPlayer(playerId);
    }
    
    public ZPlayer findPlayerByUserId(int userId) {
        return this._sitStructure.findPlayerByUserId(userId);
    }
    
    /**
     * @param player the player to evaluate
     * @return boolean indicating if it is the turn of the given player
     */
    public boolean isTurnOfPlayer(ZPlayer player) {
        if (player == null) {
            throw new NullPointerException();
        }
        // Compares by reference, so only the same ZPlayer instance counts as in turn.
        return (this._playerInTurn == player);
    }
    
    /**
     * @param player the _playerInTurn to set
     */
    public void setPlayerInTurn(ZPlayer player) {
        this._playerInTurn = player;
    }
    
    /**
     * @return true if any player is currently making decisions
     */
    public boolean isSomeonesTurn() {
        return (this._playerInTurn != null);
    }
    
    private ZPlayer _playerInTurn;

    public void removeUser(Integer userId) {
        // Changes the map given to createFromMap, so its holder sees the removal.
        _userNamesById.remove(userId);
    }

    public void updateUserNames(Map<Integer, String> userNamesById) {
        // Names for ids already present are overwritten by the new map.
        _userNamesById.putAll(userNamesById);
    }

}
