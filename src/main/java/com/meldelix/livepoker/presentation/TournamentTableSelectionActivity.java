/*
 * Tournament variant of table selection. It always lists nine-seat tables, removes the seat-count
 * buttons, and for the selected table shows buy-in plus fee and the top three prizes. A table
 * counts as valid for the initial selection when its total cost is at most one twentieth of the
 * player's chips. Play Now is enabled whenever the chips cover the total cost; otherwise the texts
 * are greyed out and play is disabled.
 */
package com.meldelix.livepoker.presentation;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTable.NumberOfPlayers;
import com.meldelix.livepoker.zlib.ZUser;

public class TournamentTableSelectionActivity extends TableSelectionActivity {

	private TextView mBuyInFee;
	private TextView mFirstPlace;
	private TextView mSecondPlace;
	private TextView mThirdPlace;

	@Override
	protected int getLayoutResource() {
		return R.layout.tournament_tables;
	}

	@Override
	protected void onInitializeUIElements() {
		super.onInitializeUIElements();
		bgFrame = (FrameLayout) findViewById(R.id.popup_frame);
		mBuyInFee = (TextView) findViewById(R.id.tournamentTables_buyinfee);
		mFirstPlace = (TextView) findViewById(R.id.tournamentTables_firstPlace);
		mSecondPlace = (TextView) findViewById(R.id.tournamentTables_secondPlace);
		mThirdPlace = (TextView) findViewById(R.id.tournamentTables_thirdPlace);

		mTables.removePlayerButtons();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The nine-seat list is reloaded on every start.
		updateTablesWithMaximumNumberOfPlayers(NumberOfPlayers.NINE.getValue());
	}

	private void setPlacesPayout(int first, int second, int third) {
		mFirstPlace.setText(PokerUtil.formatAmountShort(first));
		mSecondPlace.setText(PokerUtil.formatAmountShort(second));
		mThirdPlace.setText(PokerUtil.formatAmountShort(third));
	}

	@Override
	protected void newTableSelected(ZTable table) {
		ZContent zcontent = Device.getInstance().getZContent();
		ZUser zuser = null;
		if (zcontent != null) {
			zuser = zcontent.getZUser();
		}
		if (table == null) {
			return;
		}
		if (zuser != null) {

			// Set the buy in and fee
			mBuyInFee.setText(PokerUtil.formatAmountShort(table.getBuyIn())
					+ " + "
					+ PokerUtil.formatAmountShort(table.getFee()));

			int buyIn = (int) table.getBuyIn();
			// Example: buy-in 100 with 9 seats gives a pool of 900, split into 450/270/180 for
			// registered players. Guests get 100 × 4.5/2.7/1.8, which is the same amounts, but
			// only for nine seats.
			int pool = buyIn * table.getMaximumNumberOfPlayers();

			if (!zuser.isGuest()) {
				// Place Payout
				setPlacesPayout((int) (pool * 0.50), (int) (pool * 0.30),
						(int) (pool * 0.20));
			} else {
				setPlacesPayout((int) (buyIn * 4.5), (int) (buyIn * 2.7),
						(int) (buyIn * 1.8));
			}
		}

		// Runs whenever a table is given, even with no user, so play is still gated on chips.
		checkLimit(table);

	}

	private void checkLimit(ZTable table) {

		// Check if the player can afford the buy in and fee
		if (getPlayerChipsAmount() < (table.getBuyIn() + table.getFee())) {

			// Grey out the payout texts and disable play
			int gray = getResources().getColor(R.color.gray);
			mBuyInFee.setTextColor(gray);
			mFirstPlace.setTextColor(gray);
			mSecondPlace.setTextColor(gray);
			mThirdPlace.setTextColor(gray);
			super.disablePlayNow();

		} else {
			mBuyInFee.setTextColor(Color.WHITE);
			mFirstPlace.setTextColor(Color.WHITE);
			mSecondPlace.setTextColor(Color.WHITE);
			mThirdPlace.setTextColor(Color.WHITE);
			super.enablePlayNow();
		}

	}

	@Override
	protected boolean validateTable(ZTable table) {
		// Integer division: 50,000 chips gives 2,500, so a 2,000 + 200 table passes and a 2,500 +
		// 250 table fails. Fewer than 20 chips gives 0.
		final long maxAffordableCost = (getPlayerChipsAmount() / 20);
		return (maxAffordableCost >= (table.getBuyIn() + table.getFee()));
	}

}
