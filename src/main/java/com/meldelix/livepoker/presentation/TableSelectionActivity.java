/*
 * Base screen for choosing a poker table. It reads the game type from the Intent extras, restores
 * or fixes the table speed and seat count, and fills a TableSelectorView with tables of one seat
 * count. Subclasses decide which tables are valid (validateTable) and react to selection
 * (newTableSelected); the view's listener sends seat-count, speed and selection changes back here.
 * Play Now records tracking events, passes the table and game type to the game activity, and
 * finishes. For challenge games, speed and seat count are saved to preferences on destroy and read
 * back on the next create.
 */
package com.meldelix.livepoker.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.presentation.customviews.TableSelectorView;
import com.meldelix.livepoker.presentation.customviews.listeners.TableSelectorViewListener;
import com.meldelix.livepoker.util.IntentExtraDataHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTable.NumberOfPlayers;
import com.meldelix.livepoker.zlib.ZTable.TableSpeed;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public abstract class TableSelectionActivity extends MenuBarActivity {

	public static final long GUEST_TOURNAMENT_CHIP_LIMIT = 2500;
	private static final String PREFS_NAME = "TablePreferences";
	protected TableSelectorView mTables;
	/**
	 * Checked before playNow. disablePlayNow and enablePlayNow toggle it together with the button,
	 * and their guards make repeated calls do nothing.
	 */
	private boolean mPlayEnabled;
	private SharedPreferences tablePreferences;
	private GameType gameType;

	protected TableSpeed speed;
	protected NumberOfPlayers numberOfplayers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// May be null. A null type takes the preference branch below, lists tournament tables in
		// getTables, and saves nothing on destroy.
		gameType = (GameType) IntentExtraDataHelper.removeExtraData(
				getIntent(), "gameType");

		mPlayEnabled = true;
		tablePreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		rootViewId = R.id.table_back;

		super.onCreate(savedInstanceState);

		// Tournaments always use normal speed and nine seats, whatever is saved.
		if (gameType != null && gameType.equals(GameType.TOURNAMENT)) {
			speed = TableSpeed.NORMAL;
			numberOfplayers = NumberOfPlayers.NINE;
		} else {
			// valueOf throws IllegalArgumentException if the stored name matches no TableSpeed
			// constant.
			speed = TableSpeed.valueOf(tablePreferences.getString("speed",
					TableSpeed.NORMAL.name()));
			numberOfplayers = NumberOfPlayers.fromInt(tablePreferences.getInt(
					"numberOfPlayers", NumberOfPlayers.NINE.getValue()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the subclass refresh its display for the current selection on every resume.
		newTableSelected(getSelectedTable());

		Log.d("ScreenActivity", "Checking if user is at lobby");

		// If the service reports the user is not at the lobby, the current room is left, so no
		// room stays joined while this screen is shown.
		if (Device.getInstance().getService() != null
				&& !Device.getInstance().getService().checkAtLobby()) {

			Log.d("ScreenActivity", "Forcing leave room");

			Device.getInstance()
					.getService()
					.leaveRoom(
							Device.getInstance().getService()
									.getRoom());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (GameType.CHALLENGE.equals(gameType)) {
			SharedPreferences.Editor editor = tablePreferences.edit();
			editor.putString("speed", speed.name());
			editor.putInt("numberOfPlayers", numberOfplayers.getValue());
			// commit writes synchronously, so the values are stored before destruction continues.
			editor.commit();
		}

		// References are dropped, and the slider's bitmap and listener are cleared, so these views
		// are not kept after destroy.
		if (bgFrame != null) {
			bgFrame.removeAllViews();
			bgFrame = null;
		}

		if (mTables != null) {
			if (mTables.getmSlider() != null) {
				mTables.getmSlider().setmBitmap(null);
				mTables.getmSlider().setListener(null);
			}
			mTables.removeAllViews();
			mTables = null;
		}
	}

	@Override
	protected void onInitializeUIElements() {
		super.onInitializeUIElements();
		bgFrame = (FrameLayout) findViewById(R.id.popup_frame);

		mTables = (TableSelectorView) findViewById(R.id.tableSelection_tableSelector);
		mTables.setListener(new TableSelectorViewListener() {

			@Override
			public void onPlayNowPressed() {
				// The press is ignored while play is disabled or when nothing is selected.
				if (mPlayEnabled && getSelectedTable() != null) {
					playNow();
				}
			}

			@Override
			public void onSelectedTableChanged(ZTable table) {
				newTableSelected(table);
			}

			@Override
			public void onTableSizeChanged(int numberOfPlayers, int page,
					float offSet) {
				// The list is rebuilt and the selection reset. The list is then fetched again so
				// it can be re-positioned at the view's page and offset.
				numberOfplayers = NumberOfPlayers
						.fromInt(numberOfPlayers);
				updateTablesWithMaximumNumberOfPlayers(numberOfPlayers);
				List<ZTable> tables = getTablesWithMaximumNumberOfPlayers(numberOfPlayers);
				// The table list is reset at the given page only when the offset is positive and
				// the new list has that page.
				if (offSet > 0.0 && page < tables.size())
					mTables.setTables(tables, page, offSet);
			}

			@Override
			public void onTableSpeedChanged(TableSpeed speed) {
				// Qualified because the parameter shadows the field.
				TableSelectionActivity.this.speed = speed;
			}
		});
	}

	/**
	 * Returns 0 when there is no service or login info, so subclass checks treat the player as
	 * having no chips.
	 */
	protected long getPlayerChipsAmount() {
		long points = 0;
		if (Device.getInstance().getService() != null) {
			LoginInfo loginInfo = Device.getInstance().getService()
					.getLoginInfo();
			if (loginInfo != null) {
				points = loginInfo.getPoints();
			}
		}
		return points;
	}

	protected List<ZTable> getTables() {
		return (gameType == GameType.CHALLENGE) ? Device.getInstance()
				.getZContent().getChallengeTables() : Device.getInstance()
				.getZContent().getTournamentTables();

	}

	protected void playNow() {
		SoundManager.play(getApplication(), R.raw.button_click);

		Number players = getSelectedTable().getMaximumNumberOfPlayers();

		// The seat count is formatted with the default locale's number format; for example 9
		// becomes "9".
		ZTracker.getInstance().trackMain("play_and",
				NumberFormat.getNumberInstance().format(players), "table",
				"player_total", null, null, null, null, "count");

		ZTracker.getInstance().trackMain("table", "1", "holdem",
				"options_selected",
				NumberFormat.getNumberInstance().format(players), null,
				(speed != null) ? speed.toString() : TableSpeed.NORMAL
						.toString(), null, "count");

		Intent intent = new Intent(getApplicationContext(),
				LivePokerGameActivity.class);
		// The chosen speed is written onto the table object before it goes into the Intent, so the
		// game screen receives it.
		getSelectedTable().setSpeed(speed);
		IntentExtraDataHelper.putExtraData(intent, "table",
				getSelectedTable());
		IntentExtraDataHelper.putExtraData(intent, "gameType", gameType);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// here.
		finish();
	}

	protected ZTable getSelectedTable() {
		return mTables.getSelectedTable();
	}

	protected void updateTablesWithMaximumNumberOfPlayers(
			int maximumNumberOfPlayers) {

		List<ZTable> tables = getTablesWithMaximumNumberOfPlayers(maximumNumberOfPlayers);
		// Counts leading valid tables and stops at the first invalid one. Example: validity [true,
		// true, false, true] gives position 2, so index 1 is selected. If the first table fails,
		// -1 is passed.
		int tablePosition = 0;
		for (ZTable table : tables) {
			if (validateTable(table)) {
				tablePosition++;
			} else {
				break;
			}
		}
		// An empty list leaves the view as it was.
		if (tables != null && tables.size() > 0) {
			this.mTables.setTables(tables, tablePosition - 1);
		}
	}

	protected abstract void newTableSelected(ZTable table);

	protected abstract boolean validateTable(ZTable table);

	public List<ZTable> getTablesWithMaximumNumberOfPlayers(
			int maximumNumberOfPlayers) {
		// Any exception is logged, and whatever was collected so far is returned, so callers get a
		// possibly partial or empty list instead of an error.
		List<ZTable> tables = new LinkedList<ZTable>();
		try {

			ZContent zcontent = Device.getInstance().getZContent();

			ZUser zuser = null;
			if (zcontent != null) {
				zuser = zcontent.getZUser();
			}
			if (zuser != null) {
				zuser.isGuest();
			}

			for (ZTable table : getTables()) {
				if (table.getMaximumNumberOfPlayers() == maximumNumberOfPlayers) {
					tables.add(table);
				}
			}

		} catch (Exception e) {
			Log.e("ScreenActivity", "Error retrieving Table Info", e);
		}

		return tables;
	}

	public void disablePlayNow() {
		// disablePlayNow and enablePlayNow touch the button only on a real state change.
		if (mPlayEnabled) {
			mPlayEnabled = false;
			mTables.disablePlayNowButton();
		}
	}

	public void enablePlayNow() {
		if (!mPlayEnabled) {
			mPlayEnabled = true;
			mTables.enablePlayNowButton();
		}
	}

	public void backButtonOnClick(View v) {
		// Returns to the lobby, playing the click before the transition and the disappear sound
		// after finish.
		SoundManager.play(getApplication(), R.raw.button_click);
		Intent intent = new Intent(getApplicationContext(), LobbyActivity.class);
		startActivity(intent);
		overrideAnimationOnClose(mOverrideAnimation);
		finish();
		SoundManager.play(getApplication(), R.raw.screen_disappear);
	}

}
