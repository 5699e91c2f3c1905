/*
 * Popup showing the player's saved stats: best hand name, hands played, biggest pot won, the five
 * winning cards and the friend count. onInitializeOutlets caches the text and image views, so
 * populateData must run after it, or those fields are still null. Stats come from the PlayerStats
 * singleton and the friend count from the ZFriends object held by Device.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.PlayerStats;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZFriends;

public class PlayerStatsPopupView extends CustomView {

	private TextView mBestHand;
	private TextView mHandsPlayed;
	private TextView mFriends;
	private TextView mBiggestWin;
	private ImageView mCard1;
	private ImageView mCard2;
	private ImageView mCard3;
	private ImageView mCard4;
	private ImageView mCard5;
	
	public PlayerStatsPopupView(Context context) {
		super(context);
	}
	
	public PlayerStatsPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.stats_popup;
	}
	
	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();
		
		mBestHand = (TextView)this.findViewById(R.id.statsPopup_bestHand);
		mHandsPlayed = (TextView)this.findViewById(R.id.statsPopup_handsPlayed);
		mFriends = (TextView)this.findViewById(R.id.statsPopup_pokerFriends);
		mBiggestWin = (TextView)this.findViewById(R.id.statsPopup_biggestWin);
		mCard1 = (ImageView)this.findViewById(R.id.statsPopup_card1);
		mCard2 = (ImageView)this.findViewById(R.id.statsPopup_card2);
		mCard3 = (ImageView)this.findViewById(R.id.statsPopup_card3);
		mCard4 = (ImageView)this.findViewById(R.id.statsPopup_card4);
		mCard5 = (ImageView)this.findViewById(R.id.statsPopup_card5);
		
	}
	
	public void populateData() {
		mBestHand.setText(PokerUtil.convertBestHandStat(PlayerStats.getInstance(getContext()).getCardHandName()));
		mHandsPlayed.setText(String.format("%d ", PlayerStats.getInstance(getContext()).getPlayedHands()));
		mBiggestWin.setText(String.format("$%d ", PlayerStats.getInstance(getContext()).getMaxWonPot()));
		
		// Expects at least five entries, each a drawable name; indices 0 to 4 fill the card slots
		// in order.
		String cards[] = PlayerStats.getInstance(getContext()).getWinningCards();
		int imageResource = 0;
		
		// getIdentifier searches this package's drawables by name and returns 0 when nothing
		// matches.
		imageResource = getResources().getIdentifier(cards[0], "drawable", "com.meldelix.livepoker");
		mCard1.setImageResource(imageResource);
		imageResource = getResources().getIdentifier(cards[1], "drawable", "com.meldelix.livepoker");
		mCard2.setImageResource(imageResource);
		imageResource = getResources().getIdentifier(cards[2], "drawable", "com.meldelix.livepoker");
		mCard3.setImageResource(imageResource);
		imageResource = getResources().getIdentifier(cards[3], "drawable", "com.meldelix.livepoker");
		mCard4.setImageResource(imageResource);
		imageResource = getResources().getIdentifier(cards[4], "drawable", "com.meldelix.livepoker");
		mCard5.setImageResource(imageResource);

		// A null friends list means it has not loaded yet, so a loading string shows instead of a
		// count; calling populateData again later replaces it with the number.
		final ZFriends zfriends = Device.getInstance().getZContent().getZFriends();
		if(zfriends.getFriends() == null)
			mFriends.setText(R.string.loading);
		else
			mFriends.setText(String.valueOf(zfriends.getFriendCount()));
	}
}
