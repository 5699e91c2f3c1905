/*
 * Turns split table messages into model objects, choosing each product by the message type in part
 * 2 and by part counts derived from the array length. Cards, winners and updaters keep a reference
 * to the same array and read their fields from it when they are queried. Types that a method does
 * not handle give null rather than an empty result. Gift-shop categories and items are built from
 * JSON arrays instead, and JSON errors are rethrown as RuntimeException.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.SitStructure;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.util.URLHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePokerObjectFactory
{
    public static SitStructure createSitStructure(String[] messageParts)
    {
        SitStructure sitStructure = null;

        // Any message type other than the two handled here leaves the result null.
        String messageType = messageParts[2];

        if (messageType.equals("sitStructure"))
        {
            sitStructure = SitStructure.createFromSitStructureMessageParts(messageParts);
        }
        else if (messageType.equals("initTourney"))
        {
            // Handle tournaments
            sitStructure = SitStructure.createFromInitTournamentMessageParts(messageParts);
        }

        return sitStructure;

    }

    public static Collection<AllInWarPlayer> createAllinWar(String[] messageParts, Room room)
    {
		// After four leading parts, each all-in player takes five parts. A length of 14 gives (14
		// - 4) / 5 = 2 players, starting at parts 4 and 9. Leftover parts are dropped by the
		// integer division.
		int numPlayers = (messageParts.length - 4) / 5;
		
		if (numPlayers <= 0)
		{
			// Callers get null, not an empty collection, when the message holds no player.
			return null;
		}
		
        Collection<AllInWarPlayer> allinPlayers = new LinkedList<AllInWarPlayer>();
		for (int i = 0; i < numPlayers; ++i) {
			allinPlayers.add(new AllInWarPlayer(messageParts, 4 + i * 5, room));
		}
		
		return allinPlayers;
	}
	
	/**
	 * Seat numbers run from part 4 through the second-to-last part. A length of 8 gives parts 4 to
	 * 6, which is three seats. The array size is end_idx - 3, so fewer than five parts gives a
	 * negative size.
	 */
	public static int[] createPlayersInHand(String[] messageParts) {
		final int base_idx = 4;
		// The last message part is not a seat number.
		final int end_idx = messageParts.length - 2;
		
		int[] ret = new int[end_idx - base_idx + 1];
		for (int i = base_idx; i <= end_idx; ++i) {
			ret[i - base_idx] = Integer.parseInt(messageParts[i]);
		}
		return ret;
	}

    public static Collection<Card> createHoleCards(String[] messageParts)
    {
        // Both hole cards use the HoleCard layout, so they read parts 5–6 and 7–8.
        Collection<Card> holeCards = new LinkedList<Card>();
        holeCards.add(new HoleCard(messageParts, 0));
        holeCards.add(new HoleCard(messageParts, 1));
        return holeCards;
    }

    public static Collection<Card> createFlop(String[] messageParts)
    {
        Collection<Card> flop = new LinkedList<Card>();
        // Replay messages give cards marked as replayed, but both branches read the flop from the
        // same pairs starting at part 4.
        if(messageParts[2].equals("replayCards")){
			flop.add(new ReplayedFlopCard(messageParts, 0));
	        flop.add(new ReplayedFlopCard(messageParts, 1));
	        flop.add(new ReplayedFlopCard(messageParts, 2));
        }else{
			flop.add(new FlopCard(messageParts, 0));
	        flop.add(new FlopCard(messageParts, 1));
	        flop.add(new FlopCard(messageParts, 2));
        }
        return flop;
    }

	public static Card createStreet(String[] messageParts) {
		Card street = null;

		String messageType = messageParts[2];
		
		if (messageType.equals("street")) {
			street = new StreetCard(messageParts); 
		} else if (messageType.equals("replayCards")) {
			// A replay message counts its rank/suit pairs after four leading parts. The street is
			// the fourth card (pair index 3), so at least four pairs are needed. A length of 12
			// gives four pairs and a street at parts 10 and 11, while fewer pairs leave the result
			// null.
			int remainingTokens = (messageParts.length - 4) / 2;
			if (remainingTokens >= 4) {
				street = new ReplayedStreetCard(messageParts);
			}
		}

		return street;
	}

	public static Card createRiver(String[] messageParts) {
		Card river = null;

		String messageType = messageParts[2];
		
		if (messageType.equals("river")) {
			river = new RiverCard(messageParts);
		} else if (messageType.equals("replayCards")) {
			// The river is the fifth replayed card (pair index 4), so five pairs are needed. A
			// length of 14 gives five pairs and a river read from parts 12 and 13.
			int remainingTokens = (messageParts.length - 4) / 2;
			if (remainingTokens >= 5) {
				river = new ReplayedRiverCard(messageParts);
			}
		}

		return river;
	}

    public static Collection<Winner> createWinners(String[] messageParts, Room room)
    {
        Collection<Winner> winners = null;

        String messageType = messageParts[2];

        if (messageType.equals("winners"))
        {
            winners = new LinkedList<Winner>();

            // Each winner takes seven parts after seven others. A length of 21 gives (21 - 7) / 7
            // = 2 winners, whose blocks SimpleWinner starts at parts 6 and 13.
            int num_winners = (messageParts.length - 7) / 7;

            for (int i = 0; i < num_winners; ++i)
            {
                winners.add(new SimpleWinner(messageParts, i, room));
            }
        }
        else if (messageType.equals("defaultWinner"))
        {
            // A defaultWinner message always gives exactly one winner, read from part 4.
            winners = new LinkedList<Winner>();

            winners.add(new DefaultWinner(messageParts, room));
        }

        return winners;
    }

    public static Collection<PlayerUpdater> createPlayerUpdaters(final String messageParts[], final Room room)
    {
        // A single message can produce several updaters. Message types not listed below give null.
        Collection<PlayerUpdater> playerUpdaters = null;

        String messageType = messageParts[2];

        if (messageType.equals("updateChips"))
        {
            playerUpdaters = new LinkedList<PlayerUpdater>();

            // After five parts, each player takes three. A length of 11 gives (11 - 5) / 3 = 2
            // updaters, whose blocks start at parts 4 and 7.
            int numChipPlayerUpdaters = (messageParts.length - 5) / UpdateChipsPlayerUpdater.kUpdateChipsStructure_NumItemsPerPlayer;

            for (int index = 0; index < numChipPlayerUpdaters; ++index)
            {
                playerUpdaters.add(new UpdateChipsPlayerUpdater(messageParts, index, room));
            }
        }
        else if (messageType.equals("postBlind") || messageType.equals("call") || messageType.equals("raise") || messageType.equals("allin"))
        {
            playerUpdaters = new LinkedList<PlayerUpdater>();

            playerUpdaters.add(new BetPlayerUpdater(messageParts, room));
        }
        else if (messageType.equals("winners"))
        {
            playerUpdaters = new LinkedList<PlayerUpdater>();

            // This uses the same count as createWinners, so winner i and updater i read the same
            // block of parts.
            int num_winners = (messageParts.length - 7) / 7;

            for (int win_idx = 0; win_idx < num_winners; ++win_idx)
            {
                playerUpdaters.add(new SimpleWinnerPlayerUpdater(messageParts,
                                                                 win_idx,
                                                                 room));
            }
        }
        else if (messageType.equals("defaultWinner"))
        {
            playerUpdaters = new LinkedList<PlayerUpdater>();

            playerUpdaters.add(new DefaultWinnerPlayerUpdater(messageParts, room));
        }

        return playerUpdaters;
    }

    public static Collection<GiftCategory> createGiftShopCategories(final JSONArray jsonCategories)
    {
        try
        {
            // A category that lacks "id" or "name", or an entry that is not an object, throws
            // JSONException. That aborts the whole list, because the exception is rethrown
            // unchecked.
            Collection<GiftCategory> categories = new LinkedList<GiftCategory>();

            for (int categoryIndex = 0; categoryIndex < jsonCategories.length(); ++categoryIndex)
            {
                JSONObject jsonCategory = jsonCategories.getJSONObject(categoryIndex);

                int id = jsonCategory.getInt("id");
                String name = jsonCategory.getString("name");


                GiftCategory category = new GiftCategory(id, name);

                categories.add(category);
            }
            return categories;
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static Collection<Gift> createGiftShopItems(JSONArray jsonGiftItems)
	{
		try
		{
			Collection<Gift> giftItems = new LinkedList<Gift>();

            // Items with these ids are fully built but never added to the result.
            Integer[] FILTERED_ITEMS = new Integer[] { 314, 197, 201, 211 };
            List<Integer> excludedItems = Arrays.asList(FILTERED_ITEMS);

			for (int itemIndex = 0; itemIndex < jsonGiftItems.length(); ++itemIndex)
			{
				JSONObject jsonItem = jsonGiftItems.getJSONObject(itemIndex);

                // Only "id" is read with a throwing getter. The other fields use opt* reads, which
                // fall back to defaults when a key is missing.
                int id = jsonItem.getInt("id");
				String name = jsonItem.optString("name");
                String pictureURLString;
                // The "picIphoneUrl" key is preferred whenever it is present, and "picSmallUrl" is
                // used otherwise. Either value is trimmed.
                if (jsonItem.has("picIphoneUrl")) {
                    pictureURLString = jsonItem.optString("picIphoneUrl").trim();
                } else {
                    pictureURLString = jsonItem.optString("picSmallUrl").trim();
                }
				int price = jsonItem.optInt("price");
                boolean greyOut = jsonItem.optBoolean("greyOut");
                String unlockLevel = jsonItem.optString("unlock_level");

				Gift giftItem = new Gift(id);
				giftItem.setName(name);

				if (pictureURLString != null && pictureURLString.startsWith("http://"))
				{
					giftItem.setPictureURL(URLHelper.createURL(pictureURLString));
				}

				giftItem.setPrice(price);
				giftItem.setGreyOut(greyOut);

                if (unlockLevel != null && unlockLevel.length() > 0)
                {
                    // An unlock level that is not numeric throws NumberFormatException, which the
                    // JSONException handler does not catch.
                    giftItem.setUnlockLevel(Integer.valueOf(unlockLevel));
                }

                if (!excludedItems.contains(giftItem.getId()))
                {
								giftItems.add(giftItem);
				}

            }

			return giftItems;
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

}
