/*
 * Builds player records from a server message already split into a String array of fields, and
 * keeps them for later reads. Sit and init-tournament messages carry repeated per-player blocks of
 * 23 fields with one shared layout. Both factory methods for those messages compute where a block
 * starts and pass that start to one parser, which reads each field at a fixed offset from it.
 * Sit-joined messages carry a single player at absolute positions instead. After construction only
 * chips, points, status and gift number can change, through their setters.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.URLHelper;

import java.net.URL;

public class ZPlayer {
	private int seatNumber;
	private String name;
	private long totalChips;  
	private URL pictureURL;
	private String id; // a.k.a. fbId
	private long totalPoints;
	private int rank;
	private String network;
	private int tourneyState;
	private URL largePictureURL;
	private int achievementRank;
	private int socialNetworkID;
	private URL profileURL;
	private int giftNumber;

	/**
	 * Only the sit-joined parser fills userID, so players parsed from sit or init-tournament
	 * blocks keep 0.
	 */
	private int userID;
	
	/**
	 * No parser sets status, so it stays null until setStatus is called.
	 */
	private Status status;
	
	public enum Status {
		FOLDED, CALLED, CHECKED, RAISED, ALL_IN, ALL_IN_WAR, JOINED, PLAYING, WON, BLIND, OTHER, SAT_IN, SAT_OUT, LOSE, NONE;
	}
         /**
	 * KEYS
	 */
	 private static final int kSitStructure_SeatNumberItem = 0;
	 /**
	  * Offsets inside one player's block in sit and init-tournament messages.
	  */
	 private static final int kSitStructure_PlayerNameItem = 1;
	 private static final int kSitStructure_TotalChipsItem = 2;
	 private static final int kSitStructure_PlayerPictureURLItem = 3;
	 private static final int kSitStructure_FaceBookIDItem = 4;
	 private static final int kSitStructure_TotalPointsItem = 5;
	 private static final int kSitStructure_RankItem = 6;
	 private static final int kSitStructure_NetworkItem = 7;
	 private static final int kSitStructure_TourneyStateItem = 8;
	 private static final int kSitStructure_PlayerLargePictureURLItem = 9;
	 private static final int kSitStructure_AchievementRankItem = 10;
	 private static final int kSitStructure_SNIDItem = 11;
	 private static final int kSitStructure_ProfileURLItem = 12;
	 private static final int kSitStructure_GiftNumber = 13;
	
	 /**
	  * These are absolute indexes into a sit-joined message, not offsets, and they are not in
	  * field order: the name is at 4 and the seat at 7. Rank, network, tourney state, large
	  * picture, social network ID and profile URL have no index here, so they keep their defaults
	  * of 0 or null.
	  */
	 private static final int kSitJoinedStructure_SeatNumberItem = 7;
	 private static final int kSitJoinedStructure_PlayerNameItem = 4;
	 private static final int kSitJoinedStructure_TotalChipsItem = 6;
	 private static final int kSitJoinedStructure_PlayerPictureURLItem = 8;
	 private static final int kSitJoinedStructure_FaceBookIDItem = 9;
	 private static final int kSitJoinedStructure_TotalPointsItem = 10;
	 private static final int kSitJoinedStructure_UserID = 5;
	 private static final int kSitJoinedStructure_GiftNumber = 18;
	 private static final int kSitJoinedStructure_AchievementRankItem = 15;
	 
	 /**
	  * This is the stride between player blocks. The parser reads only offsets 0 to 13, so the
	  * remaining fields of each block are skipped.
	  */
	 static final int kSitStructure_NumItemsPerPlayer = 23;
	
	 static ZPlayer createFromSitStructureMessageParts(String[] messageParts, int user) {
	    	// Sit messages have 4 leading fields before the first block, so user 2 starts at
	    	// 2*23+4 = 50 and its name is at 51.
	    	int userStart = (user*kSitStructure_NumItemsPerPlayer)+4;
	        return createFromMessageParts(messageParts, user, userStart);
	}
	
	    public static ZPlayer createFromInitTournamentMessageParts(String[] messageParts, int user) {
	    	// Init-tournament messages have one more leading field, so user 0 starts at 5 and user
	    	// 1 at 28.
	    	int userStart = (user*kSitStructure_NumItemsPerPlayer)+5;
	        return createFromMessageParts(messageParts, user, userStart);
		}
	    
		private static ZPlayer createFromMessageParts(String[] messageParts, int user, int userStart) {
			ZPlayer player = new ZPlayer();
			// Each number is parsed as a double and then truncated, so "3.0" gives seat 3. Seat,
			// chips, points and social network ID have no fallback. A non-numeric value there
			// throws NumberFormatException to the caller, and a short array throws
			// ArrayIndexOutOfBoundsException.
			player.seatNumber = Double.valueOf(messageParts[userStart+kSitStructure_SeatNumberItem]).intValue();
			player.name = PokerUtil.decodeString(messageParts[userStart+kSitStructure_PlayerNameItem]);
			player.setTotalChips(Double.valueOf(messageParts[userStart+kSitStructure_TotalChipsItem]).longValue());
			player.pictureURL = URLHelper.createURL(messageParts[userStart+kSitStructure_PlayerPictureURLItem]);
			player.id = messageParts[userStart+kSitStructure_FaceBookIDItem];
			player.totalPoints = Double.valueOf(messageParts[userStart+kSitStructure_TotalPointsItem]).longValue();
			// Rank, tourney state, achievement rank and gift number fall back to 0 when their
			// field is empty or not numeric. A bad value in one of these fields does not abort the
			// whole player.
			try{
				player.rank = Double.valueOf(messageParts[userStart+kSitStructure_RankItem]).intValue();
			}catch(NumberFormatException e){
				player.rank = 0;
			}
			player.network = messageParts[userStart+kSitStructure_NetworkItem];
			try{
				player.tourneyState = Double.valueOf(messageParts[userStart+kSitStructure_TourneyStateItem]).intValue();
			}catch(NumberFormatException e){
				player.tourneyState = 0;
			}
			player.largePictureURL = URLHelper.createURL(messageParts[userStart+kSitStructure_PlayerLargePictureURLItem]);
			try{
				player.achievementRank = Double.valueOf(messageParts[userStart+kSitStructure_AchievementRankItem]).intValue();
			}catch(NumberFormatException e){
				player.achievementRank = 0;
			}
			player.socialNetworkID = Double.valueOf(messageParts[userStart+kSitStructure_SNIDItem]).intValue();
			player.profileURL = URLHelper.createURL(messageParts[userStart+kSitStructure_ProfileURLItem]);
			try{
				player.giftNumber = Double.valueOf(messageParts[userStart+kSitStructure_GiftNumber]).intValue();
			}catch(NumberFormatException e){
				player.giftNumber = 0;
			}
			return player;
		}

		/**
		 * Reads one player from fixed positions. None of the numeric fields here has a fallback,
		 * including gift number and achievement rank, so any non-numeric one throws
		 * NumberFormatException.
		 */
		public static ZPlayer createFromSitJoinedMessageParts(
				String[] messageParts) {
			ZPlayer player = new ZPlayer();
			player.seatNumber = Double.valueOf(messageParts[kSitJoinedStructure_SeatNumberItem]).intValue();
			player.id = messageParts[kSitJoinedStructure_FaceBookIDItem];
			player.name = PokerUtil.decodeString(messageParts[kSitJoinedStructure_PlayerNameItem]);
			player.setTotalChips(Double.valueOf(messageParts[kSitJoinedStructure_TotalChipsItem]).longValue());
			player.pictureURL = URLHelper.createURL(messageParts[kSitJoinedStructure_PlayerPictureURLItem]);
			player.totalPoints = Double.valueOf(messageParts[kSitJoinedStructure_TotalPointsItem]).longValue();
			player.userID = Double.valueOf(messageParts[kSitJoinedStructure_UserID]).intValue();
			player.giftNumber = Double.valueOf(messageParts[kSitJoinedStructure_GiftNumber]).intValue();
			player.achievementRank = Double.valueOf(messageParts[kSitJoinedStructure_AchievementRankItem]).intValue();
			return player;
		}
    
	public int getSeatNumber() {
		return seatNumber;
	}

	public String getName() {
		return name;
	}

	public long getTotalChips() {
		return totalChips;
	}
	
	/**
	 * The parsers use this setter, and callers can use it to update the chip count later.
	 */
	public void setTotalChips(long totalChips) {
		this.totalChips = totalChips;
	}	

	public URL getPictureURL() {
		return pictureURL;
	}

	public String getId() {
		return id;
	}
	
	public long getTotalPoints() {
		return totalPoints;
	}
	
	public void setTotalPoints(long totalPoints) {
		this.totalPoints = totalPoints;
	}

	public int getRank() {
		return rank;
	}

	public String getNetwork() {
		return network;
	}

	public int getTourneyState() {
		return tourneyState;
	}

	public URL getLargePictureURL() {
		return largePictureURL;
	}

	public int getAchievementRank() {
		return achievementRank;
	}

	public int getSocialNetworkID() {
		return socialNetworkID;
	}

	public URL getProfileURL() {
		return profileURL;
	}

	public int getGiftNumber() {
		return giftNumber;
	}

	public int getUserID() {
		return userID;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}

}
