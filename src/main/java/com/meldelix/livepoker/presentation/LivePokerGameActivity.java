/*
 * Runs one live poker table screen: it binds the table views, joins or rejoins a room through the
 * poker service, and then redraws the table as game events arrive through the public notify*
 * methods (seating, blinds, cards, bets, pots, winners, gifts, chat). Seats are rotated for
 * display: setupPlayers puts the user's server seat in screen slot 0 and the others clockwise
 * after it, and getSeatForPlayer maps a server seat back to that slot index in every per-seat
 * array and in playerViewList. Betting state (callAmount, the raise bounds, isPlayingThisHand,
 * aloneAtTable, actionPerformed) is written by the event methods and read by availableActions,
 * which decides which action buttons show after each event. The per-seat view arrays are static,
 * so setupPlayers rebuilds them and destroyPlayers and onDestroy null them. Sound, vibration, the
 * wake lock, the freeze tracker and the network checker are switched on in onResume and off in
 * onPause.
 */
package com.meldelix.livepoker.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.PlayerAction;
import com.meldelix.livepoker.PlayerStats;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.ZPlayer.Status;
import com.meldelix.livepoker.animation.FlipAnimation;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.giftshop.GiftShop;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.presentation.ScreenActivity.TransitionAnimationType;
import com.meldelix.livepoker.presentation.customviews.AddBudyPopupView;
import com.meldelix.livepoker.presentation.customviews.BuyGiftView;
import com.meldelix.livepoker.presentation.customviews.BuyIntoGameView;
import com.meldelix.livepoker.presentation.customviews.CardView;
import com.meldelix.livepoker.presentation.customviews.ChatBubbleView;
import com.meldelix.livepoker.presentation.customviews.ChatMessageView.ChatMessageType;
import com.meldelix.livepoker.presentation.customviews.ChatView;
import com.meldelix.livepoker.presentation.customviews.ChipsView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.InfoPopupView;
import com.meldelix.livepoker.presentation.customviews.LoadingView;
import com.meldelix.livepoker.presentation.customviews.MyPlayerView;
import com.meldelix.livepoker.presentation.customviews.PlayButtonView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBTablePopupView;
import com.meldelix.livepoker.presentation.customviews.PlayerPotView;
import com.meldelix.livepoker.presentation.customviews.PlayerView;
import com.meldelix.livepoker.presentation.customviews.PotView;
import com.meldelix.livepoker.presentation.customviews.RaiseSelectorView;
import com.meldelix.livepoker.presentation.customviews.ToolTipView;
import com.meldelix.livepoker.presentation.customviews.listeners.AddBuddyAnimationListener;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.ProgressDialogListener;
import com.meldelix.livepoker.presentation.customviews.listeners.TableBuyinViewListener;
import com.meldelix.livepoker.table.listeners.GamePokerListener;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.FreezingTrackingThread;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.IntentExtraDataHelper;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.NetworkStatusChecker;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.SimpleAlertDialog;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.util.ThreadPoolHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;
import com.meldelix.livepoker.zlib.exceptions.ZServerConnectionException;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Player views report card-visibility changes through listenerSetCardsVisibility, because
 * setupPlayers hands this activity to each view with setListener.
 */
public class LivePokerGameActivity extends MenuBarActivity implements PlayerView.CardsVisibilityListener {

	private static final String TAG = "LivePokerGameActivity";

	/**
	 * Set only by returnToMenu when the user leaves a tournament through the popup; onDestroy then
	 * sends a quit_early tracking event.
	 */
	private boolean mLeftGameEarly = false;
	/**
	 * True between onPause and onResume; while true, notifyTurnChanged skips the vibration when
	 * the user's turn comes. The same flag is mirrored on the Device singleton.
	 */
	public boolean lockVibrate = false;
	/**
	 * True while the loading overlay or the buy-in popup covers the table. While it is true,
	 * clicks on chat, back, sit buttons and player info are ignored. removeLoadingView and
	 * unlockInteraction clear it.
	 */
	public boolean lockInteraction = false;
	/**
	 * Set by checkAloneAtTable when no other player is seated and cleared when anyone sits in.
	 * While true, availableActions returns null and every action button is hidden.
	 */
	private boolean aloneAtTable = false;
	/**
	 * Last big blind from notifyBlindsChanged. When positive it replaces the room's big blind as
	 * the step between slider values in createBetValuesList.
	 */
	private long localBigBlind = 0;
	/**
	 * True between onPause and onResume. If the user's own player sits out or folds while it is
	 * true, the activity finishes itself instead of staying at the table.
	 */
	private boolean wasPaused = false;
	/**
	 * Counts the user's folds while paused and is reset in onResume. notifyPlayerFolded finishes
	 * the activity once the count is above 1: the first two folds raise it to 1 and then 2, and
	 * the third finishes.
	 */
	private int foldCount = 0;
	/**
	 * True once the user has sent an action in the current turn. onBetButtonClicked ignores clicks
	 * while it is set, and notifyTurnChanged uses it to skip the vibration and sound, then clears
	 * it at its end.
	 */
	boolean actionPerformed;
	/**
	 * Set when a raise increases callAmount. The next availableActions call unchecks the
	 * check/call button, so a pre-selected check or call does not carry over to the larger amount.
	 */
	private boolean verifyPreCallChecked;
	/**
	 * Polls the network state between onResume and onPause and reports through netListener.
	 */
	private NetworkStatusChecker netcheck;
	private com.meldelix.livepoker.table.listeners.NetworkListener netListener;
	/**
	 * Watches for UI freezes; started in onResume, stopped in onPause, and dropped in onDestroy.
	 */
	private FreezingTrackingThread mTrackingThread;

	/**
	 * Forwards network checker callbacks to the activity through a weak reference, so the listener
	 * itself does not keep a finished activity alive.
	 */
	static class NetworkListener implements NetworkStatusChecker.NetworkStatusCheckerListener {
		private WeakReference<LivePokerGameActivity> mGameReference;

		public NetworkListener(LivePokerGameActivity theActivity) {
			mGameReference = new WeakReference<LivePokerGameActivity>(theActivity);
		}

		public void notifyConnectionError() {
			if (mGameReference != null) {
				mGameReference.get().notifyConnectionError();
			}
		}

		/**
		 * A timeout takes the same path as a connection error, so both end in the
		 * failed-to-connect popup.
		 */
		public void notifyConnectionTimeout() {
			if (mGameReference != null) {
				mGameReference.get().notifyConnectionError();
			}
		}

		public void notifySlowConnection() {
			if (mGameReference != null) {
				mGameReference.get().notifySlowConnection();
			}
		}
	};
	/**
	 * For tournaments this stays false until the first hand starts. While false, sit buttons may
	 * show and the info popup opens in watching mode; notifyHandStarted sets it to true.
	 */
	private boolean tournamentStarted = false;
	/**
	 * Set when onCreate found the service already in a room. The first notifyPlayersInHand that
	 * lists the user's own player uses it to mark the user as playing and show the action buttons,
	 * then clears it.
	 */
	private boolean isRejoin = false;
	/**
	 * Winners and all-in players are collected during a hand, cleared in notifyHandStarted, and
	 * replayed by notifyPlayersInHand so their revealed cards show again.
	 */
	private List<Winner> winnerList = new ArrayList<Winner>();
	private List<AllInWarPlayer> allInWarList = new ArrayList<AllInWarPlayer>();

	/**
	 * Layout used for this screen, supplied to the base activity.
	 */
	@Override
	protected int getLayoutResource() {
		return R.layout.live_poker_game;
	}

	public void onStart() {
		// screenLayout is a bit field; a nonzero result after masking means the long-screen bit is
		// set. Only a log line depends on it.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_YES) > 0) {
			Log.v(TAG, "Screen layout long");
		} else {
			Log.v(TAG, "Screen Layout: " + getResources().getConfiguration().screenLayout);
		}

		super.onStart();
	}

	public void onStop() {
		Log.d("SoundManager", "onStop");
		// The wake lock is null when onCreate skipped setup because there was no content.
		if (wl != null) {
			wl.release();
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the table opens; the chat frame shows it on demand.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Device.getInstance().existsZContent()) {
			startTime = new Date();
			// Screen-bright wake lock that keeps the display on while playing. onResume acquires
			// it and onStop releases it.
			wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Meldelix Poker");
			bindUIElements();
			Bundle extras = getIntent().getExtras();
			// The "playNow" extra becomes noFullRoom. notifyJoinedToLobby turns it into auto-sit,
			// and notifyJoinedToRoom then leaves a full room quietly instead of showing the
			// seats-full popup.
			noFullRoom = extras != null ? extras.getBoolean("playNow") : false;
			// Chip sprite that pushPotToWinner positions over the pot and moves toward each
			// winner. It is created once here and reused for every winner.
			potToMove = new ChipsView(getApplication());
			tableBackground.addView(potToMove);
			potToMove.setVisibility(View.INVISIBLE);

			// Overlay that covers the table until a room is joined; removeLoadingView takes it
			// away. Several popups are suppressed while it is present.
			loadingView = new LoadingView(getApplicationContext());
			tableBackground.addView(loadingView);

			Log.d("SoundManager", "onCreate 1");
			// Sounds stay muted while the table is built; the rejoin branch below or onResume
			// turns them back on.
			SoundManager.setSoundEnabled(false);

			// Routes game events to this activity through a listener object that wraps it.
			LivePokerGameContext.getInstance().setActivityListener(new GamePokerListener(this));
			netListener = new com.meldelix.livepoker.table.listeners.NetworkListener(this);
			netcheck = new NetworkStatusChecker(netListener);
			mTrackingThread = new FreezingTrackingThread();

			// The service already holds a room, as happens when the activity is recreated. The
			// seats are rebuilt and the service replays the room state instead of connecting
			// again.
			if (getRoomJoined() != null) {
				isRejoin = true;
				Log.d(TAG, "onCreate, already joined to a room. Replaying room state");

				seatRoomPlayers();
				getPokerService().replayRoomState(getRoomJoined());

				// The overlay is removed directly here, so removeLoadingView and its drawable
				// unbinding do not run on this path.
				tableBackground.removeView(loadingView);
				loadingView = null;
				lockInteraction = false;

				Log.d("SoundManager", "onCreate 2");
				SoundManager.setSoundEnabled(true);

				chatButton.setEnabled(true);
				backButton.setEnabled(true);

			} else {

				// The game type travels as extra data that is taken out of the intent here.
				GameType gameType = (GameType)IntentExtraDataHelper.removeExtraData(getIntent(), "gameType");
				Intent intent = getIntent();
				serverId = intent.getIntExtra("serverId", 0);
				roomId = intent.getIntExtra("roomId", 0);

				// A positive serverId asks for a specific challenge server. If it differs from the
				// user's current one, the host name is looked up in the server map under the id as
				// a string (for example "3"), stored on the user, and a CHALLENGE connection
				// starts.
				if (serverId > 0) {
					int userServerId = Device.getInstance().getZContent().getZUser().getChallengesServerId();
					if (userServerId != serverId) {

						JSONObject smartFoxServers = Device.getInstance().getZContent().getSmartfoxServers();
						String hostName = JSONHelper.getString(smartFoxServers, String.valueOf(serverId));
						Device.getInstance().getZContent().getZUser().setChallengesServerId(serverId);
						Device.getInstance().getZContent().getZUser().setChallengesServerHostName(hostName);
						LivePokerGameContext.getInstance().connect(GameType.CHALLENGE);

					} else {

						// Same server: connect only when the service is on another game type;
						// otherwise the lobby is already joined and notifyJoinedToLobby runs
						// directly to join a table or room.
						if (gameType != getPokerService().getGameType()) {
							LivePokerGameContext.getInstance().connect(gameType);
						} else {
							notifyJoinedToLobby(getPokerService());
						}

					}
				} else {

					if (gameType != getPokerService().getGameType()) {
						LivePokerGameContext.getInstance().connect(gameType);
					} else {
						notifyJoinedToLobby(getPokerService());
					}

				}
			}

			// Id of the root view handed to the base activity.
			rootViewId = R.id.LivePokerGame_TableBackground;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SoundManager", "onResume");
		SoundManager.setSoundEnabled(true);

		lockVibrate = false;
		Device.getInstance().lockVibrate = false;

		wasPaused = false;
		foldCount = 0;

		// Wake locks are reference counted by default, so acquiring only when not held avoids a
		// second hold that one release in onStop would not undo.
		if (wl != null && !wl.isHeld()) {
			wl.acquire();
		}

		mTrackingThread.startTracking();
		netcheck.startChecker();
	}

	@Override
	protected void onPause() {

		super.onPause();
		Log.d("SoundManager", "onPause");
		SoundManager.setSoundEnabled(false);

		mTrackingThread.stopTracking();
		netcheck.stopChecker();

		wasPaused = true;

		lockVibrate = true;
		Device.getInstance().lockVibrate = true;

		// Stops any sound the user's own player view is playing.
		if (mainPlayer != null) {
			((MyPlayerView) mainPlayer).stopSound();
		}

		// Cancels a pending run of the tooltip that was posted on the tooltip view itself.
		toolTip.removeCallbacks(toolTip);

	}

	/**
	 * Unhooks listeners, drawable callbacks and child views, then drops the references so views
	 * and bitmaps can be collected. It ends by sending how long the table was open.
	 */
	protected void onDestroy() {
		super.onDestroy();

		Log.d("SoundManager", "onDestroy");
		SoundManager.setSoundEnabled(true);

		// nothing was set up without content
		if (!Device.getInstance().existsZContent()) {
			return;
		}

		Log.d(TAG, "onDestroy");

		netListener = null;
		netcheck = null;

		mTrackingThread = null;

		if (gameChatView != null) {
			gameChatView.unbindDrawables();
			gameChatView = null;
		}

		if (infoPopupView!= null) {
			infoPopupView.setPlayerImage(null);
			infoPopupView.unbindDrawables();
			infoPopupView = null;
		}

		if (giftShopView != null) {
			giftShopView.unbindDrawables();
			giftShopView = null;
		}

		if (popupView != null) {
			popupView.unbindDrawables();
			popupView = null;
		}

		// The slider holds a bitmap and a listener; both are cleared before the view is dropped.
		if (betView != null) {
			if (betView.getSlider() != null) {
				betView.getSlider().setmBitmap(null);
				betView.getSlider().setListener(null);
			}

			betView.removeAllViews(); betView = null;
		}

		if (betViewHolder != null) {
			// Clearing a drawable's callback detaches it from its view, so a drawable that
			// outlives the view no longer points back to it.
			if (betViewHolder.getBackground() != null) {
				betViewHolder.getBackground().setCallback(null);
			}

			betViewHolder.removeAllViews(); betViewHolder = null;
		}


		if (backButton != null) {
			backButton.setOnClickListener(null);
			backButton = null;
		}

		if (foldActionButton != null) {
			foldActionButton.setOnClickListener(null);
			foldActionButton = null;
		}

		if (checkActionButton != null) {
			checkActionButton.setOnClickListener(null);
			checkActionButton = null;
		}

		if (betActionButton != null) {
			betActionButton.setOnClickListener(null);
			betActionButton = null;
		}

		if (checkOrFoldActionButton != null) {
			checkOrFoldActionButton.setOnClickListener(null);
			checkOrFoldActionButton = null;
		}

		if (callAnyActionButton != null) {
			callAnyActionButton.setOnClickListener(null);
			callAnyActionButton = null;
		}

		if (chatButton != null) {
			chatButton.setOnClickListener(null);
			chatButton = null;
		}

		if (tableBackground != null) {
			if (tableBackground.getBackground() != null) {
				tableBackground.getBackground().setCallback(null);
			}

			tableBackground.removeAllViews();
			tableBackground = null;
		}

		if (tableAdImage != null) {
			if (tableAdImage.getDrawable() != null) {
				tableAdImage.getDrawable().setCallback(null);
			}

			tableAdImage = null;
		}

		if (tableCards != null) {
			for (CardView cardAux : tableCards) {
				cardAux.unbindDrawables();
			}

			tableCards = null;
		}

		// The per-seat arrays are static and would outlive the activity, so destroyPlayers must
		// release them here.
		destroyPlayers();

		if (allInWarList != null) {
			for (AllInWarPlayer player : allInWarList) {
			}
			allInWarList = null;
		}

		if (winnerList != null) {
			for (Winner winner : winnerList) {
			}
			winnerList = null;
		}

		if (playerSitButtons != null) {
			for (Button sitAux : playerSitButtons) {

				if (sitAux.getBackground() != null) {
					sitAux.getBackground().setCallback(null);
				}

				sitAux.setOnClickListener(null);
			}

			playerSitButtons = null;
		}

		if (loadingView != null) {
			loadingView.setOnClickListener(null);
			loadingView = null;
		}

		if (potToMove != null) {
			potToMove = null;
		}

		// dealingCards has two rows, one for the first and one for the second hole card, hence j
		// runs over 0 and 1.
		if (dealingCards != null) {
			for (int j = 0; j <= 1; j++) {
				for (CardView cardView : dealingCards[j]) {
					cardView.unbindDrawables();
				}
			}

			dealingCards = null;
		}

		if (tablePot != null) {

			tablePot.unbindDrawables();
			tablePot.removeAllViews();
			tablePot = null;

		}

		// Plain references to layout views; nulling them lets the view tree be collected.
		player1BG = null;
		player2BG = null;
		player3BG = null;
		player4BG = null;
		player5BG = null;
		player6BG = null;
		player7BG = null;
		player8BG = null;
		playerMainBG = null;

		player1TokenLoc = null;
		player2TokenLoc = null;
		player3TokenLoc = null;
		player4TokenLoc = null;
		player5TokenLoc = null;
		player6TokenLoc = null;
		player7TokenLoc = null;
		player8TokenLoc = null;
		playerMainTokenLoc = null;

		player1BetLoc = null;
		player2BetLoc = null;
		player3BetLoc = null;
		player4BetLoc = null;
		player5BetLoc = null;
		player6BetLoc = null;
		player7BetLoc = null;
		player8BetLoc = null;
		playerMainBetLoc = null;

		player1CardsLoc = null;
		player2CardsLoc = null;
		player3CardsLoc = null;
		player4CardsLoc = null;
		player5CardsLoc = null;
		player6CardsLoc = null;
		player7CardsLoc = null;
		player8CardsLoc = null;
		playerMainCardsLoc = null;

		playerMainChat = null;
		player1Chat = null;
		player2Chat = null;
		player3Chat = null;
		player4Chat = null;
		player5Chat = null;
		player6Chat = null;
		player7Chat = null;
		player8Chat = null;

		playerMainSitButton = null;
		player1SitButton = null;
		player2SitButton = null;
		player3SitButton = null;
		player4SitButton = null;
		player5SitButton = null;
		player6SitButton = null;
		player7SitButton = null;
		player8SitButton = null;

		if (dealertoken != null) {
			if (dealertoken.getDrawable() != null) {
				dealertoken.getDrawable().setCallback(null);
			}

			dealertoken = null;
		}

		loadingDialog = null;

		if (toolTip != null) {
			if (toolTip.getBackground() != null) {
				toolTip.getBackground().setCallback(null);
			}

			toolTip.removeAllViews();
			toolTip = null;
		}

		// Asks the runtime to collect the views that were just released.
		System.gc();

		// Session length in whole seconds: a table opened at 10:00:00 and destroyed at 10:05:30
		// gives 330000 ms, divided by 1000, and "330" is sent as seconds played.
		if (getPokerService() != null) {
			if (startTime != null) {
				Date endTime = new Date();
				Long duration = endTime.getTime() - startTime.getTime();
				duration = duration / 1000;
				if (getPokerService() != null && getPokerService().getGameType() == GameType.TOURNAMENT) {
					ZTracker.getInstance().trackMain("tournament", duration.toString(), "sit_and_go", ZTracker.getBuyInZTrackString(mSelectedBuyIn), "seconds_played");
				} else {
					ZTracker.getInstance().trackMain("table", duration.toString(), ZTracker.getBuyInZTrackString(mSelectedBuyIn), "seconds_played", null);
				}
			}

			// Only set when the user left a tournament through the leave popup.
			if (mLeftGameEarly && getPokerService() != null && getPokerService().getGameType() == GameType.TOURNAMENT) {
				ZTracker.getInstance().trackMain("tournament", "1", "sit_and_go", ZTracker.getBuyInZTrackString(mSelectedBuyIn), "quit_early");
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (gameChatView.getVisibility() == View.VISIBLE) {
				closeChatFrame();
			} else {
				onBackButtonClicked();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);
		default:
			if (gameChatView != null) {
				gameChatView.getMessageText().requestFocus();
				gameChatView.dispatchKeyEvent(event);
				return true;
			} else {
				Log.d("KEYCODE", "event DOWN: " + keyCode);
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	//Constants
	private static final String TAG_MAIN_PLAYER = "main-player-tag";
	private static final String TAG_OPPONENT_PLAYER = "player-opponent-";

	/**
	 * Room's maximum player count. The five-seat branch of setupPlayers fills indexes 0 to 4; the
	 * other branch fills 0 to 8, so it needs a value of nine.
	 */
	private int numberOfPlayers;
	/**
	 * Server seat of the user, or 0 when only watching. Screen slot = server seat minus this
	 * value, wrapped around the table.
	 */
	private int myPlayerSeatNumber;
	/**
	 * Per-seat views, indexed by screen slot, with slot 0 for the user. They are static, so they
	 * are shared across instances until destroyPlayers nulls them.
	 */
	private static FrameLayout[] playerBGs;
	private static PlayerPotView[] playerBetLocs /* different states and view for each one */;
	private static FrameLayout[] playerTokenLocs;
	private static ImageView[] playerCardLocs; //front side
	private static ChatBubbleView[] playerChatBubbles;
	/**
	 * Each sit button's tag is its screen slot index; onSitButtonClicked turns it back into a
	 * server seat.
	 */
	private Button[] playerSitButtons /* 8 players + main mainPlayer (position 0) */;
	/**
	 * dealingCards[round][slot]: round 0 is the first hole card, round 1 the second.
	 */
	private static CardView[][] dealingCards; //back side;
	/**
	 * Player views in screen-slot order; index 0 is always mainPlayer.
	 */
	private static List<PlayerView> playerViewList = new ArrayList<PlayerView>();

	private PlayerView mainPlayer;
	private ImageView dealertoken;
	private PotView tablePot;
	private ChipsView potToMove;
	private ImageView tableAdImage;
	private ScrollView chatScrollView;
	private GamePopupView popupView;
	private InfoPopupView infoPopupView;
	/**
	 * Screen slot whose token frame currently holds the dealer token.
	 */
	private int currentDealer;
	/**
	 * Keeps the applause to one per hand; notifyHandStarted resets it.
	 */
	private boolean playedWinSound;
	private int numCardsDealt;

	private LoadingView loadingView;

	/**
	 * True when the user holds a seat at the start of the hand; folding or sitting out clears it.
	 * While false, availableActions returns null.
	 */
	boolean isPlayingThisHand;

	//LivePokerApp tracking
	private Date startTime;
	/**
	 * Buy-in or entry fee of the current table, used in tracking labels and to compare the chosen
	 * table with the joined room.
	 */
	private long mSelectedBuyIn;

	protected PowerManager.WakeLock wl;
	private int serverId; //used to indicate if a server player wants to join to a specific server
	private boolean noFullRoom;
	private int roomId; //used to indicate if a player wants to rejoin the room
	/**
	 * Bounds from notifyRaiseOption. notifyCallOption resets both to 0, and a maximum of 0 makes
	 * createBetValuesList use the player's total chips.
	 */
	private long raiseMinimumAmount;
	private long raiseMaximumAmount;
	/**
	 * Amount the user would have to call. It is raised by blinds, raises and all-ins, set by
	 * notifyCallOption, and reset at hand start and after the user checks or calls.
	 */
	private long callAmount;

	// **************************************************************************
	// Function pointers to interact with UI widgets
	// **************************************************************************
	private PlayButtonView foldActionButton;
	private PlayButtonView checkActionButton;
	private PlayButtonView betActionButton;
	private PlayButtonView checkOrFoldActionButton;
	private PlayButtonView callAnyActionButton;
	private Button chatButton;
	private ImageButton backButton;
	private FrameLayout betViewHolder;
	private FrameLayout tableBackground;
	private CardView[] tableCards;

	private FrameLayout player1BG;
	private FrameLayout player2BG;
	private FrameLayout player3BG;
	private FrameLayout player4BG;
	private FrameLayout player5BG;
	private FrameLayout player6BG;
	private FrameLayout player7BG;
	private FrameLayout player8BG;
	private FrameLayout playerMainBG;

	private FrameLayout player1TokenLoc;
	private FrameLayout player2TokenLoc;
	private FrameLayout player3TokenLoc;
	private FrameLayout player4TokenLoc;
	private FrameLayout player5TokenLoc;
	private FrameLayout player6TokenLoc;
	private FrameLayout player7TokenLoc;
	private FrameLayout player8TokenLoc;
	private FrameLayout playerMainTokenLoc;

	private PlayerPotView player1BetLoc;
	private PlayerPotView player2BetLoc;
	private PlayerPotView player3BetLoc;
	private PlayerPotView player4BetLoc;
	private PlayerPotView player5BetLoc;
	private PlayerPotView player6BetLoc;
	private PlayerPotView player7BetLoc;
	private PlayerPotView player8BetLoc;
	private PlayerPotView playerMainBetLoc;

	private ImageView player1CardsLoc;
	private ImageView player2CardsLoc;
	private ImageView player3CardsLoc;
	private ImageView player4CardsLoc;
	private ImageView player5CardsLoc;
	private ImageView player6CardsLoc;
	private ImageView player7CardsLoc;
	private ImageView player8CardsLoc;
	private ImageView playerMainCardsLoc;

	private ChatBubbleView playerMainChat;
	private ChatBubbleView player1Chat;
	private ChatBubbleView player2Chat;
	private ChatBubbleView player3Chat;
	private ChatBubbleView player4Chat;
	private ChatBubbleView player5Chat;
	private ChatBubbleView player6Chat;
	private ChatBubbleView player7Chat;
	private ChatBubbleView player8Chat;

	private Button playerMainSitButton;
	private Button player1SitButton;
	private Button player2SitButton;
	private Button player3SitButton;
	private Button player4SitButton;
	private Button player5SitButton;
	private Button player6SitButton;
	private Button player7SitButton;
	private Button player8SitButton;

	private RaiseSelectorView betView;
	private ProgressDialog loadingDialog;
	private ToolTipView toolTip;
	private TextView chatTextView;
	private BuyGiftView giftShopView;

	/**
	 * One entry per pot from notifyPot. calculatePotForWinner hands the entries out to winners in
	 * order and zeroes each one as it goes.
	 */
	private long[] potAmounts;

	/**
	 * Server seat picked through a sit button; the buy-in popup's confirm sits the user there.
	 */
	int touchedSeatNumber;
	private ChatView gameChatView;

	/**
	 * All lookups go through the Device singleton on each call, so they always see the service
	 * current at that moment.
	 */
	LivePokerService getPokerService() {
		return Device.getInstance().getService();
	}

	LoginInfo getLoginInfo() {
		return getPokerService().getLoginInfo();
	}

	public Room getRoomJoined() {
		return getPokerService().getRoom();
	}

	ZPlayer getMyPlayer() {
		return getPokerService().getPlayer();
	}

	/**
	 * Rebuilds the seat views for the joined room. It does nothing when no room is joined.
	 */
	private void seatRoomPlayers() {
		Room room = getRoomJoined();
		if (room != null) {
			numberOfPlayers = room.getMaxPlayers();
			Log.v(TAG, "Setting up players");
			setupPlayers();
			updateSitButtonsVisibility();
		}
	}

	/**
	 * Shows a sit button only when the user is not seated, its seat is empty and no tournament has
	 * started. The tag's screen slot is turned into a server seat: tag 2 with own seat 7 on a
	 * nine-seat table gives (2 + 7) % 9 = 0.
	 */
	private void updateSitButtonsVisibility() {
		if (playerSitButtons != null && getRoomJoined() != null) {
			for (Button playerSitButton : playerSitButtons) {
				if ((playerSitButton != null) && (playerSitButton.getTag() != null)) {
					int seatNumber = (((Integer) playerSitButton.getTag()) + myPlayerSeatNumber) % getRoomJoined().getMaxPlayers();
					ZPlayer player = getRoomJoined().getPlayer(seatNumber);
					boolean visible = getMyPlayer() == null && player == null && !tournamentStarted;
					playerSitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					// Keeps the button above the player view that shares its area.
					playerSitButton.bringToFront();
				}
			}
		}
	}

	/**
	 * Builds the screen for the current room: it maps the fixed layout views to screen slots, tags
	 * the sit buttons, and creates one player view per slot with the server seat it shows.
	 */
	private void setupPlayers() {

		// Called on every join and every sit-in of the user, so the previous views are released
		// first instead of stacking new ones on top.
		destroyPlayers();

		playerBGs = new FrameLayout[numberOfPlayers];
		playerTokenLocs = new FrameLayout[numberOfPlayers];
		playerBetLocs = new PlayerPotView[numberOfPlayers];
		playerCardLocs = new ImageView[numberOfPlayers];
		playerChatBubbles = new ChatBubbleView[numberOfPlayers];

		playerViewList = new ArrayList<PlayerView>();

		playerBGs[0] = playerMainBG;
		playerTokenLocs[0] = playerMainTokenLoc;
		playerBetLocs[0] = playerMainBetLoc;
		playerCardLocs[0] = playerMainCardsLoc;
		playerChatBubbles[0] = playerMainChat;

		Log.v(TAG, "Number of players: " + numberOfPlayers);

		// Layout position used by each opponent slot. A five-seat table uses layout positions 2,
		// 4, 5 and 7 and hides the card placeholders of the others.
		int[] playerSeats;
		if (numberOfPlayers == 5) {
			//5 players table
			playerBGs[1] = player2BG;
			playerBGs[2] = player4BG;
			playerBGs[3] = player5BG;
			playerBGs[4] = player7BG;

			playerTokenLocs[1] = player2TokenLoc;
			playerTokenLocs[2] = player4TokenLoc;
			playerTokenLocs[3] = player5TokenLoc;
			playerTokenLocs[4] = player7TokenLoc;

			playerBetLocs[1] = player2BetLoc;
			playerBetLocs[2] = player4BetLoc;
			playerBetLocs[3] = player5BetLoc;
			playerBetLocs[4] = player7BetLoc;

			playerCardLocs[1] = player2CardsLoc;
			playerCardLocs[2] = player4CardsLoc;
			playerCardLocs[3] = player5CardsLoc;
			playerCardLocs[4] = player7CardsLoc;

			player1CardsLoc.setVisibility(View.INVISIBLE);
			player3CardsLoc.setVisibility(View.INVISIBLE);
			player6CardsLoc.setVisibility(View.INVISIBLE);
			player8CardsLoc.setVisibility(View.INVISIBLE);

			playerChatBubbles[1] = player2Chat;
			playerChatBubbles[2] = player4Chat;
			playerChatBubbles[3] = player5Chat;
			playerChatBubbles[4] = player7Chat;

			playerSeats = new int[]{2, 4, 5, 7};

			playerSitButtons = new Button[]{playerMainSitButton,
					player2SitButton,
					player4SitButton,
					player5SitButton,
					player7SitButton};

		} else {
			// 8 players table
			playerBGs[1] = player1BG;
			playerBGs[2] = player2BG;
			playerBGs[3] = player3BG;
			playerBGs[4] = player4BG;
			playerBGs[5] = player5BG;
			playerBGs[6] = player6BG;
			playerBGs[7] = player7BG;
			playerBGs[8] = player8BG;

			playerTokenLocs[1] = player1TokenLoc;
			playerTokenLocs[2] = player2TokenLoc;
			playerTokenLocs[3] = player3TokenLoc;
			playerTokenLocs[4] = player4TokenLoc;
			playerTokenLocs[5] = player5TokenLoc;
			playerTokenLocs[6] = player6TokenLoc;
			playerTokenLocs[7] = player7TokenLoc;
			playerTokenLocs[8] = player8TokenLoc;

			playerBetLocs[1] = player1BetLoc;
			playerBetLocs[2] = player2BetLoc;
			playerBetLocs[3] = player3BetLoc;
			playerBetLocs[4] = player4BetLoc;
			playerBetLocs[5] = player5BetLoc;
			playerBetLocs[6] = player6BetLoc;
			playerBetLocs[7] = player7BetLoc;
			playerBetLocs[8] = player8BetLoc;

			playerCardLocs[1] = player1CardsLoc;
			playerCardLocs[2] = player2CardsLoc;
			playerCardLocs[3] = player3CardsLoc;
			playerCardLocs[4] = player4CardsLoc;
			playerCardLocs[5] = player5CardsLoc;
			playerCardLocs[6] = player6CardsLoc;
			playerCardLocs[7] = player7CardsLoc;
			playerCardLocs[8] = player8CardsLoc;

			playerChatBubbles[1] = player1Chat;
			playerChatBubbles[2] = player2Chat;
			playerChatBubbles[3] = player3Chat;
			playerChatBubbles[4] = player4Chat;
			playerChatBubbles[5] = player5Chat;
			playerChatBubbles[6] = player6Chat;
			playerChatBubbles[7] = player7Chat;
			playerChatBubbles[8] = player8Chat;

			playerSeats = new int[]{1, 2, 3, 4, 5, 6, 7, 8};

			playerSitButtons = new Button[]{playerMainSitButton,
					player1SitButton,
					player2SitButton,
					player3SitButton,
					player4SitButton,
					player5SitButton,
					player6SitButton,
					player7SitButton,
					player8SitButton};
		}

		// The tag is the screen slot index that sit logic rotates back to a server seat.
		for (int i = 0; i < playerSitButtons.length; i++) {
			Button sitButton = playerSitButtons[i];
			sitButton.setTag(Integer.valueOf(i));
			sitButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					onSitButtonClicked(view);
				}
			});
		}

		// The user's slot always gets a MyPlayerView; code elsewhere casts mainPlayer to that type
		// to reach its card views.
		mainPlayer = new MyPlayerView(getApplication(), getRoomJoined());
		mainPlayer.setListener(this);
		mainPlayer.setScreenSeat(0);

		// A spectator has no seat, so server seat 0 is drawn at the bottom.
		if (getMyPlayer() == null) {
			myPlayerSeatNumber = 0;
		} else {
			myPlayerSeatNumber = getMyPlayer().getSeatNumber();
		}

		mainPlayer.setSeat(myPlayerSeatNumber);
		mainPlayer.getPlayerButton().setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showInfoPopup(mainPlayer.getSeat());
			}
		});
		String tag = TAG_MAIN_PLAYER;
		mainPlayer.setTag(tag);

		removeViewByTag(playerMainBG, tag);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		mainPlayer.setLayoutParams(params);

		playerMainBG.addView(mainPlayer);

		playerViewList.add(mainPlayer);

		int currentSeat = myPlayerSeatNumber;

		// Walks clockwise from the user's seat, wrapping to 0. With five seats and own seat 3,
		// slots 1 to 4 show server seats 4, 0, 1 and 2.
		for (int i = 0; i < numberOfPlayers - 1; i++) {

			currentSeat += 1;

			if (currentSeat >= numberOfPlayers) {
				currentSeat = 0;
			}
			PlayerView tempOpponent = null;
			tempOpponent = new PlayerView(getApplication(), getRoomJoined());
			tempOpponent.setListener(this);

			//set screen layout in screen seat for the current opponent.
			tempOpponent.setScreenSeat(playerSeats[i]);
			tempOpponent.setSeat(currentSeat);
			//depending on the game type the user might not be able to see the cards of opponents
			if (getPokerService().getGameType() == GameType.TOURNAMENT) {
				tempOpponent.hideCardsForTournamentSetUp();
				mainPlayer.setCardsVisibility(255);
			}
			// Final copy of the seat so each click listener keeps its own value.
			final int playerSeat=currentSeat;
			tempOpponent.getPlayerButton().setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showInfoPopup(playerSeat);
				}
			});
			//set a tag to remove it later.
			tag = TAG_OPPONENT_PLAYER + (i + 1);
			tempOpponent.setTag(tag);

			// Removes the previous view with the same tag from this frame before adding the new
			// one.
			removeViewByTag(playerBGs[i + 1], tag);
			playerBGs[i + 1].addView(tempOpponent);

			playerViewList.add(tempOpponent);
		}
	}

	/**
	 * Stops timers, drops images and children of every seat view, and nulls each static array so
	 * the next setupPlayers allocates fresh ones.
	 */
	private void destroyPlayers() {

		if (playerBGs != null) {
			for (FrameLayout bgAux : playerBGs) {
				if (bgAux.getBackground() != null) {
					bgAux.getBackground().setCallback(null);
					bgAux.removeAllViews();
				}
			}

			playerBGs = null;
		}

		if (playerViewList != null) {
			for (PlayerView playerAux : playerViewList) {
				playerAux.cleanUpTimer();
				playerAux.setPlayerImage(null);
				playerAux.getGiftImage().setImageBitmap(null);
				playerAux.unbindDrawables();
				playerAux.removeAllViews();
			}

			playerViewList = null;
		}

		if (playerTokenLocs != null) {
			for (FrameLayout fl : playerTokenLocs) {
				fl.removeAllViews();
			}
			playerTokenLocs = null;
		}

		if (playerChatBubbles != null) {
			playerChatBubbles = null;
		}

		if (playerBetLocs != null) {
			playerBetLocs = null;
		}

		if (playerCardLocs != null) {
			for (ImageView playerCardLoc : playerCardLocs) {
				if (playerCardLoc.getDrawable() != null) {
					playerCardLoc.getDrawable().setCallback(null);
				}
			}

			playerCardLocs = null;
		}

		if (mainPlayer != null) {
			mainPlayer.setPlayerImage(null);
			mainPlayer.getGiftImage().setImageBitmap(null);
			mainPlayer.unbindDrawables();
			mainPlayer.removeAllViews();
			mainPlayer = null;
		}
	}

	private void removeViewByTag(FrameLayout frameLayout, String tag) {
		View view = frameLayout.findViewWithTag(tag);
		frameLayout.removeView(view);
	}

	/**
	 * Screen slot of a player: server seat minus own seat, wrapped by the number of slots. With
	 * nine slots and own seat 6, server seat 2 gives -4 + 9 = 5 and server seat 8 gives 2.
	 */
	private int getSeatForPlayer(ZPlayer player) {

		int theSeat = player.getSeatNumber() - myPlayerSeatNumber;

		if (theSeat < 0) {
			theSeat = theSeat + playerViewList.size();
		} else if (theSeat > playerViewList.size()) {
			theSeat = theSeat - playerViewList.size();
		}

		return theSeat;
	}

	/**
	 * Hides the user's hole card views without clearing the cards they hold.
	 */
	private void removeMyPlayerCards() {

		CardView[] cardList = ((MyPlayerView) mainPlayer).getCardViews();

		for (CardView theCard: cardList) {
			if (theCard != null) {
				theCard.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Stores the user's hole cards in the hidden card views; a folded player gets both cleared.
	 * They become visible later, when the second-round deal animation ends and setCard flips each
	 * of them.
	 */
	private void setPlayerCards(Collection<Card> cards) {
		numCardsDealt = 0;
		if (getMyPlayer() != null) {

			CardView[] cardList = ((MyPlayerView) mainPlayer).getCardViews();

			if (getMyPlayer().getStatus() == Status.FOLDED) {
				cardList[0].setCard(null);
				cardList[1].setCard(null);
			} else {

				int i = 0;
				for (Card theCard : cards) {
					if (theCard != null) {
						// Fills the card views in order, one per non-null card.
						cardList[i++].setCard(theCard);
					}
				}
			}
		}
	}

	/**
	 * Default hold of 200 ms before the flip.
	 */
	private void setCard(final Card card,
			final CardView theCardView) {

		setCard(card, theCardView, 200);
	}
	/**
	 * Reveals a card with a flip. A replayed card is shown at once. Otherwise the back shows for
	 * startMillis + 500 ms, then a 500 ms flip from -90 to 0 degrees turns it and the face is set.
	 * For the flop, start offsets of 0, 500 and 1000 give holds of 500, 1000 and 1500 ms, so the
	 * three cards flip one after another.
	 */
	private void setCard(final Card card,
			final CardView theCardView,
			long startMillis) {

		if (card != null) {
			numCardsDealt++;
		}

		if (card.isReplayedCard()) {
			theCardView.setAlpha(255);
			theCardView.setCard(card);
			return;
		}

		theCardView.setBackCard();
		theCardView.setAlpha(255);

		// The flip turns around the centre of the card image, taken from the drawable's intrinsic
		// size.
		final float centerX = theCardView.getDrawable().getIntrinsicWidth() / 2.f;
		final float centerY = theCardView.getDrawable().getIntrinsicHeight() / 2.f;
		final FlipAnimation rotation = new FlipAnimation(-90, 0, centerX, centerY);
		rotation.setDuration(500);
		rotation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				theCardView.setCard(card);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				playCardFlipSound();
				theCardView.setCard(card);
			}

		});

		theCardView.setVisibility(View.VISIBLE);

		// From and to values are equal, so this animation changes nothing visible and only acts as
		// a delay before the flip starts in its end callback.
		final AlphaAnimation alpha = new AlphaAnimation(255, 255);
		alpha.setDuration(startMillis + 500);
		alpha.setStartOffset(0);
		alpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				theCardView.setBackCard();
				theCardView.startAnimation(rotation);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				theCardView.setBackCard();
			}
		});
		theCardView.startAnimation(alpha);
	}

	/**
	 * nextInt(6) gives 0 to 5; 0 falls through to the default, so card_deal_1 is chosen 2 times in
	 * 6 and each other sound 1 time in 6.
	 */
	private void playCardFlipSound() {
		Random cardFlipSelector = new Random();
		int whichCard = cardFlipSelector.nextInt(6);
		switch (whichCard) {
		case 1:
			SoundManager.play(getApplication(), R.raw.card_deal_1);
			break;
		case 2:
			SoundManager.play(getApplication(), R.raw.card_deal_2);
			break;
		case 3:
			SoundManager.play(getApplication(), R.raw.card_deal_3);
			break;
		case 4:
			SoundManager.play(getApplication(), R.raw.card_deal_4);
			break;
		case 5:
			SoundManager.play(getApplication(), R.raw.card_deal_5);
			break;
		default:
			SoundManager.play(getApplication(), R.raw.card_deal_1);
			break;
		}
	}

	/**
	 * Leaves the community cards that belong to the winning hand (same rank and same suit) at
	 * alpha 255 and dims the rest to 90. Empty slots are skipped.
	 */
	private void dimCards(Winner theWinner) {
		Card tempCard;
		boolean isWinnerCard;

		for (int i = 0; i < tableCards.length; i++) {
			tempCard = tableCards[i].getCard();

			if (tempCard == null) {
				continue;
			}

			isWinnerCard = false;
			for (Card theCard : theWinner.getHandCards()) {
				if (tempCard.getRank() == theCard.getRank() && tempCard.getSuit() == theCard.getSuit()) {
					isWinnerCard = true;
					break;
				}
			}

			if (isWinnerCard) {
				tableCards[i].setAlpha(255);
			} else {
				tableCards[i].setAlpha(90);
			}
		}
	}

	/**
	 * Returns the first pot that has not been handed out yet and zeroes it, so successive winners
	 * take successive pots. With pots [300, 120], the first winner gets 300, the second 120, a
	 * third 0.
	 */
	private long calculatePotForWinner(Winner theWinner) {
		long totalPotAmount = 0;

		if (potAmounts != null) {
			for (int i = 0; i < potAmounts.length; i++) {
				if (potAmounts[i] != 0) {
					totalPotAmount = potAmounts[i];
					potAmounts[i] = 0;
					break;
				}
			}
		}

		return totalPotAmount;
	}

	/**
	 * Moves the chip sprite from the pot to the centre of the winner's view: it waits 600 ms, then
	 * travels for 1000 ms, and marks the winner WON at the end. The pot total drops at once and
	 * the pot hides when it reaches zero.
	 */
	private void pushPotToWinner(final Winner theWinner,
			long amount) {

		int[] potLocation = new int[2];
		tablePot.getLocationOnScreen(potLocation);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);

		// Screen coordinates are used as margins inside the table frame.
		params.topMargin = potLocation[1];
		params.leftMargin = potLocation[0];
		potToMove.setLayoutParams(params);
		potToMove.setImageforChips(amount);

		int[] winnerLocation = new int[2];
		final int winningSeat = getSeatForPlayer(theWinner.getPlayer());
		playerViewList.get(winningSeat).getLocationOnScreen(winnerLocation);
		// Target is the centre of the winner's view rather than its top-left corner.
		winnerLocation[0] += playerViewList.get(winningSeat).getWidth() / 2;
		winnerLocation[1] += playerViewList.get(winningSeat).getHeight() / 2;

		final float fromX = 1f;
		final float toX   = (float) (winnerLocation[0] - potLocation[0]);
		final float fromY = 1f;
		final float toY   = (float) (winnerLocation[1] - potLocation[1]);

		Animation moveAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		moveAnimation.setDuration(1000);

		moveAnimation.setStartOffset(600);
		moveAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationEnd(Animation arg0) {
				refreshPlayerView(theWinner.getPlayer(), Status.WON);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {

				SoundManager.play(getApplication(), R.raw.chips_moving_to_winner);
			}

		});

		potToMove.startAnimation(moveAnimation);
		tablePot.setAmount(tablePot.getAmount() - amount);
		tablePot.setVisibility(tablePot.getAmount() == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Animates the deal of two cards to each occupied slot, first round then second. The move
	 * starts are numbered across both rounds, 150 ms apart. Each opponent's first card stays
	 * visible until that opponent's second card lands, while the user's own card fades on arrival.
	 */
	private void dealCards() {

		Log.i(TAG, "dealing the cards.");

		// Nothing is dealt before the seats are built or after onDestroy released the dealing
		// cards.
		if ((playerViewList == null) || (playerViewList.size() <= 0) || (dealingCards == null) || (dealingCards.length <= 0)) {
			Log.e(TAG, "Error when attempting to deal cards. playerViewList is unpopulated.");
			return;
		}

		int[] dealingLocation = new int[2];
		int[] cardLocation = new int[2];
		int playersInHand = 0;
		int delayMultiplier = 0;
		int delayOffset = 150;
		int moveDuration = 250;
		int alphaDuration = 1;
		// Pixel corrections from resources, applied to the travel distance of each card.
		int yCorrection = getApplication().getResources().getInteger(R.integer.deal_card_y_correction);
		int xCorrection_1 = getApplication().getResources().getInteger(R.integer.deal_card_x_correction_1);
		int xCorrection_2 = getApplication().getResources().getInteger(R.integer.deal_card_x_correction_2);
		int[][] moveDelays = new int[2][playerViewList.size()];
		int[][] alphaDelays = new int[2][playerViewList.size()];
		PlayerView thePlayerView;

		// Counts occupied slots; this count becomes the starting index for the fade timing of
		// first-round cards.
		for (int i = 0; i < playerViewList.size(); i++) {
			thePlayerView = playerViewList.get(i);

			if (getRoomJoined().getPlayer(thePlayerView.getSeat()) == null) {
				continue;
			}

			playersInHand++;
		}

		for(int j = 0; j < 2; j++) {

			for(int i = 0; i < playerViewList.size(); i++) {
				thePlayerView = playerViewList.get(i);

				if (getRoomJoined().getPlayer(thePlayerView.getSeat()) == null) {
					moveDelays[j][i] = 0;
					alphaDelays[j][i] = 0;
					continue;
				}

				// With three occupied slots, round 0 moves start at 0, 150 and 300 ms and round 1
				// moves at 450, 600 and 750 ms.
				moveDelays[j][i] = delayMultiplier++ * delayOffset;

				if (j == 0) {
					if (!getRoomJoined().getPlayer(playerViewList.get(i).getSeat()).getId().equals(getCurrentUserId())) {
						// An opponent's first card fades when its second card arrives: the first
						// opponent gets 150 * 3 + 250 = 700 ms, which is its round-1 start of 450
						// plus the 250 ms move.
						alphaDelays[j][i] = (delayOffset * playersInHand++) + moveDuration;
					} else {
						// The user's first card fades as soon as it lands, and the counter still
						// advances so later opponents keep their timing.
						alphaDelays[j][i] = moveDelays[j][i] + moveDuration;
						playersInHand++;
					}
				} else {
					alphaDelays[j][i] = moveDelays[j][i] + moveDuration;
				}
			}
		}

		for(int i = 0; i < playerViewList.size(); i++) {

			thePlayerView = playerViewList.get(i);

			if (getRoomJoined().getPlayer(thePlayerView.getSeat()) == null) {
				continue;
			}

			// Every card of a round starts from the first dealing card's position; the target is
			// the user's own card view or the opponent's card placeholder.
			dealingCards[0][0].getLocationOnScreen(dealingLocation);

			if (getRoomJoined().getPlayer(playerViewList.get(i).getSeat()).getId().equals(getCurrentUserId())) {
				((MyPlayerView )thePlayerView).getCardViews()[0].getLocationOnScreen(cardLocation);
			} else {
				playerCardLocs[i].getLocationOnScreen(cardLocation);
			}

			// The animation carries its slot index so the shared listener knows which view it
			// belongs to.
			DealingAnimation moveAnimation = new DealingAnimation(1, cardLocation[0] - dealingLocation[0] - xCorrection_1, 1, cardLocation[1] - dealingLocation[1] - yCorrection);
			Animation alphaAnimation = new AlphaAnimation(1f, 0f);
			alphaAnimation.setDuration(alphaDuration);
			alphaAnimation.setStartOffset(alphaDelays[0][i]);
			moveAnimation.setStartOffset(moveDelays[0][i]);
			moveAnimation.setDuration(moveDuration);
			moveAnimation.setLocation(i);
			// Fill-after keeps the card at its destination when the move ends.
			moveAnimation.setFillEnabled(true);
			moveAnimation.setFillAfter(true);
			moveAnimation.setAnimationListener(new AnimationListener() {

				// On arrival an opponent's card is tilted by -11 degrees and shrunk to 0.7 on
				// medium-or-lower density screens (0.9 otherwise); for the user, the back of the
				// first hole card appears.
				public void onAnimationEnd(Animation theAnimation) {
					try {
						SoundManager.play(getApplication(), R.raw.deal_card);
						int location = ((DealingAnimation)theAnimation).getLocation();
						if (!getRoomJoined().getPlayer(playerViewList.get(location).getSeat()).getId().equals(getCurrentUserId())) {
							if (Device.getInstance().getContext().getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
								dealingCards[0][location].rotateImage(-11, 0.7f, 0.7f);
							} else {
								dealingCards[0][location].rotateImage(-11, 0.9f, 0.9f);
							}
						} else {
							((MyPlayerView) playerViewList.get(location)).getCardViews()[0].setBackCard();
							((MyPlayerView) playerViewList.get(location)).getCardViews()[0].setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception when attempting to deal cards: " + e);
					}
				}
				public void onAnimationRepeat(Animation arg0) {
				}
				public void onAnimationStart(Animation theAnimation) {
					try {
						int location = ((DealingAnimation)theAnimation).getLocation();
						dealingCards[0][location].rotateImage(0, 1f, 1f);
					} catch (Exception e) {
						Log.e(TAG, "Exception when attempting to deal cards: " + e);
					}
				}
			});

			// Move and fade run together; the fade waits for its own offset and then drops to
			// transparent in 1 ms.
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(moveAnimation);
			set.addAnimation(alphaAnimation);

			runDealingAnimation(thePlayerView, set, i, 0);
		}

		for(int i = 0; i < playerViewList.size(); i++) {

			thePlayerView = playerViewList.get(i);

			if (getRoomJoined().getPlayer(thePlayerView.getSeat()) == null) {
				continue;
			}

			dealingCards[1][0].getLocationOnScreen(dealingLocation);

			if (getRoomJoined().getPlayer(playerViewList.get(i).getSeat()).getId().equals(getCurrentUserId())) {
				((MyPlayerView )thePlayerView).getCardViews()[0].getLocationOnScreen(cardLocation);
			} else {
				playerCardLocs[i].getLocationOnScreen(cardLocation);
			}

			// Second round: the same path toward the same target, with the second x correction.
			DealingAnimation moveAnimation = new DealingAnimation(1, cardLocation[0] - dealingLocation[0] - xCorrection_2, 1, cardLocation[1] - dealingLocation[1] - yCorrection);
			Animation alphaAnimation = new AlphaAnimation(1f, 0f);
			alphaAnimation.setDuration(alphaDuration);
			alphaAnimation.setStartOffset(alphaDelays[1][i]);
			moveAnimation.setStartOffset(moveDelays[1][i]);
			moveAnimation.setDuration(moveDuration);
			moveAnimation.setLocation(i);
			moveAnimation.setFillEnabled(true);
			moveAnimation.setFillAfter(true);
			moveAnimation.setAnimationListener(new AnimationListener() {

				public void onAnimationEnd(Animation theAnimation) {
					try {
						SoundManager.play(getApplication(), R.raw.deal_card);
						int location = ((DealingAnimation)theAnimation).getLocation();

						if (!getRoomJoined().getPlayer(playerViewList.get(location).getSeat()).getId().equals(getCurrentUserId())) {

							if (Device.getInstance().getContext().getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
								// The second card tilts the other way, by +11 degrees.
								dealingCards[1][location].rotateImage(11, 0.7f, 0.7f);
							} else {
								dealingCards[1][location].rotateImage(11, 0.9f, 0.9f);
							}

							// The opponent's card placeholder becomes visible at full alpha once
							// the second card lands.
							playerCardLocs[location].setVisibility(View.VISIBLE);
							playerCardLocs[location].getDrawable().mutate().setAlpha(255);

						} else {

							// For the user, both hole cards stored by setPlayerCards are flipped
							// face up.
							setCard(((MyPlayerView )playerViewList.get(location)).getCardViews()[0].getCard(),
									((MyPlayerView )playerViewList.get(location)).getCardViews()[0], 200);

							setCard(((MyPlayerView )playerViewList.get(location)).getCardViews()[1].getCard(),
									((MyPlayerView )playerViewList.get(location)).getCardViews()[1], 200);
						}

					} catch (Exception e) {
						Log.e(TAG, "Exception when attempting to deal cards: " + e);
					}
				}
				public void onAnimationRepeat(Animation arg0) {
				}
				public void onAnimationStart(Animation theAnimation) {
					try {
						int location = ((DealingAnimation)theAnimation).getLocation();
						dealingCards[1][location].rotateImage(0, 1f, 1f);
					} catch (Exception e) {
						Log.e(TAG, "Exception when attempting to deal cards: " + e);
					}
				}
			});

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(moveAnimation);
			set.addAnimation(alphaAnimation);

			runDealingAnimation(thePlayerView, set, i, 1);

		}
	}

	/**
	 * Starts each animation through a posted runnable, and only if the dealing card still exists,
	 * because onDestroy may have released the dealing cards in the meantime.
	 */
	private void runDealingAnimation(final PlayerView thePlayerView, final Animation moveAnimation, final int cardNumber, final int round) {

		HandlerHelper.getHandlerInstance().post(new Runnable() {

			public void run() {
				if (dealingCards != null && dealingCards[round][cardNumber] != null) {
					dealingCards[round][cardNumber].startAnimation(moveAnimation);
				}
			}
		});
	}

	/**
	 * Translation that also records which screen slot it animates.
	 */
	private static class DealingAnimation extends TranslateAnimation {
		public DealingAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}
		public int getLocation() {
			return location;
		}
		public void setLocation(int location) {
			this.location = location;
		}
		private int location;
	};

	/**
	 * Opens the chat with an empty field, scrolled to the latest message, and forces the keyboard
	 * up.
	 */
	private void displayChatFrame() {
		gameChatView.setVisibility(View.VISIBLE);
		gameChatView.bringToFront();
		gameChatView.requestFocus();
		gameChatView.getMessageText().setText("");
		gameChatView.getMessageText().requestFocus();
		gameChatView.moveScrollDown();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(gameChatView.getMessageText(), InputMethodManager.SHOW_FORCED);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("KEYCODE", "event UP: " + keyCode);
		super.onKeyUp(keyCode, event);
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				Log.d(TAG, "Sending Chat message from onKeyUp");
				sendChatMessage();
				return true;
			case KeyEvent.KEYCODE_MENU:
				if(TabletHelper.isTablet()) {
					if (gameChatView.getVisibility() == View.VISIBLE) {
						closeChatFrame();
					} else {
						displayChatFrame();
					}
					return true;
				}
		}
		return false;
	}

	/**
	 * Hides the keyboard and the chat frame.
	 */
	private void closeChatFrame() {
		InputMethodManager ims = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (gameChatView != null) {
			ims.hideSoftInputFromWindow(gameChatView.getMessageText().getWindowToken(), 0);
			gameChatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the typed text unless it is empty, clears the field in both cases, and closes the
	 * frame whenever a room is joined.
	 */
	private void sendChatMessage() {
		if (getRoomJoined() != null) {
			if (gameChatView != null) {
				if (gameChatView.getMessageText() != null) {
				}
				String chatMessageStr = gameChatView.getMessageText().getText().toString();
				gameChatView.getMessageText().setText("");
				if (!chatMessageStr.equals("")) {
					getPokerService().chat(getRoomJoined(), chatMessageStr);
					ZTracker.getInstance().trackMain("action_and", "1", "chat", "num_chat",null,null,null,null,"count");
				}
			}
			closeChatFrame();
		}
	}

	/**
	 * Opens the info card of a seated player. Only one card can be open, and nothing opens while
	 * interaction is locked. Buddy and gift options are limited for the user's own player, for
	 * spectators, before a tournament starts and for existing friends.
	 */
	void showInfoPopup(int theSeat) {
		SoundManager.play(getApplicationContext(), R.raw.button_click);
		if ((getRoomJoined() != null) && !lockInteraction) {
			final ZPlayer tempPlayer = getRoomJoined().getPlayer(theSeat);
			if (tempPlayer != null && infoPopupView == null) {
				ZTracker.getInstance().trackMain("user_info", null, "view_buddy_profile", null,null);

				infoPopupView = new InfoPopupView(getApplication());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				params.topMargin = PokerUtil.convertDIPToPixelVerticalCorrection(getApplication(), 10);
				TabletHelper.reMargin(getApplicationContext(), infoPopupView, true);
				tableBackground.addView(infoPopupView, params);
				infoPopupView.bringToFront();
				infoPopupView.resetUs();

				if (tempPlayer.getId().equals(getCurrentUserId())) {
					//cannot add ourselves as budies
					infoPopupView.disableBuddyButton();
				} else if (getMyPlayer() == null) {
					//cannot buy a present unless we are playing
					infoPopupView.watching();
				}

				if (getPokerService().getGameType() == GameType.TOURNAMENT && !tournamentStarted) {
					infoPopupView.watching();
				}

				// The friends list is one comma-separated string such as "12,45,78"; a match on
				// the player's id disables the buddy button.
				String freinds = Device.getInstance().getZContent().getFriendsString();
				if (freinds !=null) {
					String[] seperatedFriends =freinds.split(",");
					String playerId = tempPlayer.getId();
					for (String friendId : seperatedFriends) {
						if (friendId.equals(playerId)) {
							infoPopupView.disableBuddyButton();
							break;
						}
					}
				}

				int screenSeat = getSeatForPlayer(tempPlayer);

				// The popup reuses the image already loaded in that player's seat view.
				infoPopupView.setPlayerImage(playerViewList.get(screenSeat).getPlayerImage());
				infoPopupView.setPlayerName(tempPlayer.getName());
				infoPopupView.setPlayerLevel(tempPlayer.getAchievementRank());
				infoPopupView.setPlayerChips(tempPlayer.getTotalPoints());

				infoPopupView.getBuyGiftButton().setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						SoundManager.play(getApplicationContext(), R.raw.button_click);
						showBuyGiftView(tempPlayer);
					}
				});

				infoPopupView.getAddBuddyButton().setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						SoundManager.play(getApplicationContext(), R.raw.button_click);
						addBuddyAction(tempPlayer);
					}
				});

				infoPopupView.getCloseButton().setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						SoundManager.play(getApplicationContext(), R.raw.button_click);
						removeInfoPopup();
					}
				});
			}
		}
	}

	/**
	 * Opens the gift shop for a chosen player. An open shop is first closed through its own close
	 * button, which removes and releases it.
	 */
	private void showBuyGiftView(final ZPlayer theSelectedPlayer) {

		if (giftShopView != null) {
			giftShopView.getCloseButton().performClick();
		}

		giftShopView = new BuyGiftView(getMyPlayer(), getApplication(), GiftShop.getInstance());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		giftShopView.setLayoutParams(params);
		TabletHelper.reMargin(getApplicationContext(), giftShopView,true);

		giftShopView.getCloseButton().setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				tableBackground.removeView(giftShopView);
				if (giftShopView != null) {
					giftShopView.unbindDrawables();
				}

				giftShopView = null;
			}
		});

		// Buying sends the gift and then closes the shop, the same way the close button does.
		giftShopView.getBuyButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZTracker.getInstance().trackMain("user_info", null, "buy_drinks", null,null);
				buyGift(theSelectedPlayer, giftShopView.getSelectedGift());
				tableBackground.removeView(giftShopView);
				giftShopView.unbindDrawables();
				giftShopView = null;
			}
		});

		// The shop shows and hides a blocking progress dialog while it loads.
		giftShopView.setProgressDialoglistener(new ProgressDialogListener() {

			public void showDialog() {
				// The dialog needs an activity context, so this activity is passed rather than the
				// application.
				loadingDialog = ProgressDialog.show(LivePokerGameActivity.this, "", getString(R.string.loading), true);
			}
			public void hideDialog() {
				loadingDialog.dismiss();
			}
		});


		tableBackground.addView(giftShopView);
		giftShopView.bringToFront();
		// Categories are requested only after the view is on screen.
		giftShopView.loadCategories();
	}

	private void removeInfoPopup() {

		if (infoPopupView != null) {
			tableBackground.removeView(infoPopupView);
			infoPopupView.unbindDrawables();
			infoPopupView = null;
		}
	}

	/**
	 * Sends a buddy request, closes the info card and flies a mail icon from the user's seat to
	 * the chosen player's. Any exception is only logged.
	 */
	private void addBuddyAction(ZPlayer selectedPlayer) {
		if (selectedPlayer != null) {
			try {
				getPokerService().addBuddy(getRoomJoined(), selectedPlayer);

				removeInfoPopup();

				ImageView buddyMail = new ImageView(getApplicationContext());
				buddyMail.setImageResource(R.drawable.icon_mail);
				int duration = 1000;

				Animation moveAnimation = createAnimationFromOnePlayerToAnother(getMyPlayer(), selectedPlayer, duration, buddyMail);
				AddBuddyAnimationListener animationListener = new AddBuddyAnimationListener(tableBackground, buddyMail);
				moveAnimation.setAnimationListener(animationListener);
				ZTracker.getInstance().trackMain("invite_and", "1", "add_buddy_from_table", "num_sent", null, null, null, null, "count");
				buddyMail.startAnimation(moveAnimation);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Places the image at the first player's second winner-card position and returns a move toward
	 * the same spot of the other player. The caller starts the animation and removes the image
	 * afterwards.
	 */
	private Animation createAnimationFromOnePlayerToAnother(ZPlayer fromPlayer, ZPlayer toPlayer, int duration, ImageView imgView) {

		int screenSeat = getSeatForPlayer(fromPlayer);

		int[] fromLocation = new int[2];
		playerViewList.get(screenSeat).getWinnerCardViews()[1].getLocationOnScreen(fromLocation);

		screenSeat = getSeatForPlayer(toPlayer);

		int[] toLocation = new int[2];
		playerViewList.get(screenSeat).getWinnerCardViews()[1].getLocationOnScreen(toLocation);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);

		params.leftMargin = fromLocation[0];
		params.topMargin = fromLocation[1];

		tableBackground.addView(imgView, params);

		float fromX = 1f;
		float toX   = (float) (toLocation[0] - fromLocation[0]);
		float fromY = 1f;
		float toY   = (float) (toLocation[1] - fromLocation[1]);

		Animation moveAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		moveAnimation.setDuration(duration);

		return moveAnimation;
	}

	/**
	 * Buys a gift when the user's points are strictly greater than the price, or when the user is
	 * not seated. With a price of 500 and 500 points nothing is bought. The price is taken from
	 * the local total at once, before the service call.
	 */
	private void buyGift(ZPlayer selectedPlayer, Gift selectedGift) {
		if (selectedGift != null && selectedPlayer != null) {
			Log.i(TAG, String.format("buyGift: to Player: %s - selected gift: %s", selectedPlayer.getName(), selectedGift.getName()));
			int itemCost = selectedGift.getPrice();

			if (getMyPlayer() == null || getMyPlayer().getTotalPoints() > itemCost) {

				if (getMyPlayer() != null && getMyPlayer().getId().equals(selectedPlayer.getId())) {
					ZTracker.getInstance().trackMain("action_and", "1", "buy_gift_for_self", "gift_item", null, null, null, null, "count");
				} else {
					ZTracker.getInstance().trackMain("action_and", "1", "buy_gift_for_others", "gift_item", null, null, null, null, "count");
				}

				//deduct the item cost from the local total
				ZPlayer myPlayer = getRoomJoined().getPlayer(myPlayerSeatNumber);
				myPlayer.setTotalPoints(myPlayer.getTotalPoints() - itemCost);

				if (getPokerService() != null)
					getPokerService().buyGiftToPlayer(getRoomJoined(), selectedGift, selectedPlayer);

				removeInfoPopup();
			}
		}
	}

	/**
	 * Finds the gift whose id equals the player's gift number across all shop categories and loads
	 * its picture into that player's seat view; it stops at the first match.
	 */
	private void setPlayerGift(ZPlayer thePlayer) {
		if (thePlayer != null) {
			Collection<GiftCategory> giftCategories = GiftShop.getInstance().getCategories();
			if (giftCategories != null) {
				for (GiftCategory tempCategory : giftCategories) {
					Collection<Gift> giftItems = tempCategory.getItems();
					if (giftItems != null) {
						for (Gift tempGift : giftItems) {
							if (tempGift == null) {
								continue;
							}
							if (thePlayer.getGiftNumber() == tempGift.getId()) {
								int seatScreen = getSeatForPlayer(thePlayer);
								PlayerView tempPlayerView = playerViewList.get(seatScreen);
								BitmapHelper.setImageFromURL(tempPlayerView.getGiftImage(), tempGift.getPictureURL());
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up every table view and wires the click handlers. Back and chat start disabled until a
	 * room is joined.
	 */
	private void bindUIElements() {
		bgFrame = (FrameLayout) findViewById(R.id.LivePokerGame_popup_frame);
		backButton = (ImageButton) findViewById(R.id.LivePokerGame_backButton);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackButtonClicked();
			}
		});
		backButton.setEnabled(false);
		foldActionButton = (PlayButtonView) findViewById(R.id.LivePokerGame_FoldActionButton);
		foldActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				onFoldButtonClicked();
			}

		});
		checkOrFoldActionButton = (PlayButtonView) findViewById(R.id.LivePokerGame_CheckOrFoldActionButton);
		checkOrFoldActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				onCheckOrFoldButtonClicked();
			}

		});
		checkActionButton = (PlayButtonView) findViewById(R.id.LivePokerGame_CheckActionButton);
		checkActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				onCheckButtonClicked();
			}

		});
		callAnyActionButton = (PlayButtonView) findViewById(R.id.LivePokerGame_CallAnyActionButton);
		callAnyActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				onCallAnyButtonClicked();
			}

		});
		betActionButton = (PlayButtonView) findViewById(R.id.LivePokerGame_BetActionButton);
		betActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				onBetButtonClicked();
			}
		});
		// Five community cards: three flop cards, then the fourth and fifth.
		tableCards = new CardView[] {
				(CardView) findViewById(R.id.LivePokerGame_Flop1Image),
				(CardView) findViewById(R.id.LivePokerGame_Flop2Image),
				(CardView) findViewById(R.id.LivePokerGame_Flop3Image),
				(CardView) findViewById(R.id.LivePokerGame_StreetImage),
				(CardView) findViewById(R.id.LivePokerGame_RiverImage)
		};
		tableBackground = (FrameLayout) findViewById(R.id.LivePokerGame_TableBackground);
		player1BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player1BG);
		player2BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player2BG);
		player3BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player3BG);
		player4BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player4BG);
		player5BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player5BG);
		player6BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player6BG);
		player7BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player7BG);
		player8BG = (FrameLayout) findViewById(R.id.LivePokerGame_Player8BG);
		playerMainBG = (FrameLayout) findViewById(R.id.LivePokerGame_PlayerMainBG);
		player1TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player1TokenLoc);
		player2TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player2TokenLoc);
		player3TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player3TokenLoc);
		player4TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player4TokenLoc);
		player5TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player5TokenLoc);
		player6TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player6TokenLoc);
		player7TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player7TokenLoc);
		player8TokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_Player8TokenLoc);
		playerMainTokenLoc = (FrameLayout) findViewById(R.id.LivePokerGame_PlayerMainTokenLoc);

		// Bet chips of layout positions 1 to 4 are set to the right direction; the others keep the
		// default.
		player1BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player1BetLoc);
		player1BetLoc.setRightDirection();
		player2BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player2BetLoc);
		player2BetLoc.setRightDirection();
		player3BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player3BetLoc);
		player3BetLoc.setRightDirection();
		player4BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player4BetLoc);
		player4BetLoc.setRightDirection();
		player5BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player5BetLoc);
		player6BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player6BetLoc);
		player7BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player7BetLoc);
		player8BetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_Player8BetLoc);
		playerMainBetLoc = (PlayerPotView) findViewById(R.id.LivePokerGame_PlayerMainBetLoc);

		player1CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player1CardsLoc);
		player2CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player2CardsLoc);
		player3CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player3CardsLoc);
		player4CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player4CardsLoc);
		player5CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player5CardsLoc);
		player6CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player6CardsLoc);
		player7CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player7CardsLoc);
		player8CardsLoc = (ImageView) findViewById(R.id.LivePokerGame_Player8CardsLoc);
		playerMainCardsLoc = (ImageView) findViewById(R.id.LivePokerGame_PlayerMainCardsLoc);

		playerMainChat = (ChatBubbleView) findViewById(R.id.LivePokerGame_PlayerMainChat);
		player1Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player1Chat);
		player2Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player2Chat);
		player3Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player3Chat);
		player4Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player4Chat);
		player5Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player5Chat);
		player6Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player6Chat);
		player7Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player7Chat);
		player8Chat = (ChatBubbleView) findViewById(R.id.LivePokerGame_Player8Chat);

		tablePot = (PotView) findViewById(R.id.LivePokerGame_TablePotLoc);

		chatTextView = (TextView) findViewById(R.id.LivePokerGame_chat_textview);
		chatScrollView = (ScrollView) findViewById(R.id.LivePokerGame_chat_scrollview);
		chatButton = (Button) findViewById(R.id.LivePokerGame_ChatButton);
		chatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!lockInteraction) {
					SoundManager.play(getApplication(), R.raw.button_click);
					displayChatFrame();
					ZTracker.getInstance().trackMain("user_info", null, "chat", null,null);
				}
			}
		});
		if (TabletHelper.isTablet()) {
			ImageView chatImage = (ImageView) findViewById(R.id.LivePokerGame_chat_image);
			chatImage.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (!lockInteraction) {
						SoundManager.play(getApplication(), R.raw.button_click);
						displayChatFrame();
						ZTracker.getInstance().trackMain("user_info", null, "chat", null,null);
					}
				}
			});
		}
		chatButton.setEnabled(false);
		dealertoken = (ImageView) findViewById(R.id.LivePokerGame_DealerTokenImage);
		tableAdImage = (ImageView) findViewById(R.id.LivePokerGame_TableADImage);
		// The dealer token is taken out of the layout; notifyHandStarted adds it to the dealer's
		// token frame.
		tableBackground.removeView(dealertoken);
		toolTip = (ToolTipView) findViewById(R.id.LivePokerGame_ToolTip);
		playerMainSitButton = (Button) findViewById(R.id.LivePokerGame_PlayerMainSitOnButton);
		player1SitButton = (Button) findViewById(R.id.LivePokerGame_Player1SitOnButton);
		player2SitButton = (Button) findViewById(R.id.LivePokerGame_Player2SitOnButton);
		player3SitButton = (Button) findViewById(R.id.LivePokerGame_Player3SitOnButton);
		player4SitButton = (Button) findViewById(R.id.LivePokerGame_Player4SitOnButton);
		player5SitButton = (Button) findViewById(R.id.LivePokerGame_Player5SitOnButton);
		player6SitButton = (Button) findViewById(R.id.LivePokerGame_Player6SitOnButton);
		player7SitButton = (Button) findViewById(R.id.LivePokerGame_Player7SitOnButton);
		player8SitButton = (Button) findViewById(R.id.LivePokerGame_Player8SitOnButton);
		// Two rows of dealing cards, one per round, each with a column for the user and for layout
		// positions 1 to 8.
		dealingCards = new CardView[][]{{(CardView) findViewById(R.id.LivePokerGame_DealingCardMain_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard1_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard2_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard3_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard4_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard5_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard6_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard7_1),
				(CardView) findViewById(R.id.LivePokerGame_DealingCard8_1)},
				{(CardView) findViewById(R.id.LivePokerGame_DealingCardMain_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard1_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard2_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard3_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard4_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard5_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard6_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard7_2),
						(CardView) findViewById(R.id.LivePokerGame_DealingCard8_2)
				}
		};

		// Community card slots start empty.
		for (CardView cardAux : tableCards) {
			cardAux.setImageBitmap(null);
		}

		// The chat frame is created in code, hidden, and kept on the table for the whole session.
		gameChatView = new ChatView(getApplication());
		gameChatView.setVisibility(View.GONE);
		tableBackground.addView(gameChatView);
		gameChatView.moveScrollDown();
		gameChatView.getCancelChatButton().setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundManager.play(getApplication(), R.raw.button_click);
				closeChatFrame();
			}
		});
		if(gameChatView.getSendChatButton() != null)
			gameChatView.getSendChatButton().setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					SoundManager.play(getApplication(), R.raw.button_click);
					Log.d(TAG, "Sending Chat message from ChatView Button");
					sendChatMessage();
					ZTracker.getInstance().trackMain("user_info", null, "type_chat", null,null);
				}
			});
		betViewHolder = (FrameLayout) findViewById(R.id.LivePokerGame_RaiseHolder);
		// Tablets show the loose table image. On API levels that support view scaling, the frame
		// is scaled by a resource percentage, where 85 gives 0.85.
		if (TabletHelper.isTablet()){

			FrameLayout tableFrame =(FrameLayout) findViewById(R.id.LivePokerGame_TableFrame);
			ImageView looseTableImage = (ImageView) findViewById(R.id.LivePokerGame_TableImageLoose);
			ImageView fittedTableImage = (ImageView) findViewById(R.id.LivePokerGame_TableImageFitted);
			looseTableImage.setVisibility(View.VISIBLE);
			fittedTableImage.setVisibility(View.INVISIBLE);
			if (TabletHelper.checkAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
				float tscale = getResources().getInteger(R.integer.tablescale) / 100f;
				tableFrame.setScaleX(tscale);
				tableFrame.setScaleY(tscale);
			}
		}
	}

	/**
	 * Popup without format arguments.
	 */
	private void showGamePopup(GamePopupType type){
		showGamePopup(type,(Object[]) null);
	}

	/**
	 * Shows one popup at a time. A leave-table popup that is already open is never replaced; any
	 * other popup is removed and released first. The listener maps popup buttons to navigation.
	 */
	private void showGamePopup(final GamePopupType theType, Object... formatArgs) {
		if (tableBackground != null) {
			if (popupView != null) {
				if (popupView.getPopupType() == GamePopupType.LEAVE_TABLE) {
					return;
				}
				tableBackground.removeView(popupView);
				popupView.unbindDrawables();
				popupView = null;
			}

			popupView = new GamePopupView(getApplication());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);

			popupView.setGamePopupViewListener(new GamePopupViewListener() {

				// Leaves the room and stops seat timers. After connection or seating failures it
				// closes the lobby, resets the Device singleton and restarts at the loading
				// screen; otherwise it returns to the lobby.
				public void returnToMenu() {
					leaveRoom();

					if (popupView != null) {

						Log.d(TAG, "PopupView returnToMenu " + popupView.getPopupType());

						if (playerViewList != null) {
							for (PlayerView playerAux : playerViewList) {
								playerAux.cleanUpTimer();
							}
						}

						if (popupView.getPopupType() == GamePopupType.FAILED_TO_CONNECT_MENU
								|| popupView.getPopupType() == GamePopupType.FAILED_TO_BE_SEATED_MENU) {
							Log.w(TAG, "notifyConnectionError or notifyServerError");
							Activity lobbyActivity = LivePokerGameContext.getInstance().getLobbyActivity();
							if (lobbyActivity != null) {
								lobbyActivity.finish();
								Log.d(TAG, "finishing LobbyActivity");
								Device.getInstance().resetInstance();
							}

							close();
							LivePokerGameContext.getInstance().setActivityListener(null);
							LivePokerGameActivity.this.finish();
							LivePokerGameActivity.this.startActivity(LoadingActivity.class, TransitionAnimationType.NONE);
						} else {
							if (getPokerService().getGameType() == GameType.TOURNAMENT) {
								// Marks an early tournament exit for the quit_early tracking event
								// in onDestroy.
								mLeftGameEarly = true;
							}
							Intent intent = new Intent(getApplicationContext(), LobbyActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}

				public void goToInviteFriendsByEmail() {
					Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
					intent.putExtra(InviteFriendsCallbacks.INTENT_INVITE_MODE, InviteFriendsCallbacks.VIEW_EMAIL);
					startActivity(intent);
				}

				public void goToInviteFriendsBySMS() {
					Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
					intent.putExtra(InviteFriendsCallbacks.INTENT_INVITE_MODE, InviteFriendsCallbacks.VIEW_SMS);
					startActivity(intent);
				}

				public void setNotifOptIn(boolean isOptInSet) {
				}

				// Leaves the room and opens the lobby with the chip shop requested.
				public void goToBuyChips() {
					if (getPokerService() != null && getRoomJoined() != null) {
						getPokerService().leaveRoom(getRoomJoined());
					}
					Intent intent = new Intent(getApplicationContext(), LobbyActivity.class);
					intent.putExtra("showBuyChips", true);
					startActivity(intent);
					finish();
				}

				public void goToNewsLink() {
				}

				// A failed-login popup restarts the app at the loading screen. Any other popup is
				// removed later, through a posted runnable.
				public void close() {
					Log.v(TAG, "Closing popup view");
					if (popupView != null) {
						if (popupView.getPopupType() == GamePopupType.LOG_KO) {
							Activity lobbyActivity = LivePokerGameContext.getInstance().getLobbyActivity();
							if (lobbyActivity != null) {
								lobbyActivity.finish();
								Log.d(TAG, "finishing LobbyActivity");
								Device.getInstance().resetInstance();
							}

							LivePokerGameActivity.this.finish();
							LivePokerGameActivity.this.startActivity(LoadingActivity.class, TransitionAnimationType.NONE);

						} else {

							HandlerHelper.getHandlerInstance().post(new Runnable() {
								public void run() {
									tableBackground.removeView(popupView);
									if (popupView != null) {
										popupView.unbindDrawables();
										popupView = null;
									}

									Log.v(TAG, "Closed popup view");
								}
							});
						}
					}
				}
			});
			tableBackground.addView(popupView, params);
			popupView.show(theType, formatArgs);
		}
	}

	/**
	 * Does nothing without a service or a joined room.
	 */
	private void leaveRoom() {
		if (getPokerService() != null && getRoomJoined() != null) {
			getPokerService().leaveRoom(getRoomJoined());
		}
	}

	/**
	 * The room is left before the base logout handling runs.
	 */
	@Override
	public void onLogoutFinish() {
		leaveRoom();
		super.onLogoutFinish();
	}

	public void notifyLostConnection() {
		Log.w(TAG, "notifyLostConnection");
		ZTracker.getInstance().trackMain("connection_error", null, "lost_connection", null,null);
	}

	public void notifyConnectionError() {
		Log.e(TAG, "notifyConnectionError");
		showGamePopup(GamePopupType.FAILED_TO_CONNECT_MENU);
	}

	public void notifyServerError() {
		Log.e(TAG, "notifyServerError");
		showGamePopup(GamePopupType.FAILED_TO_BE_SEATED_MENU);
	}

	/**
	 * Static so that one slow-connection dialog at a time is shown; the dialog's button clears it.
	 */
	public static boolean lostConnectionDialogShowing = false;
	public void notifySlowConnection() {
		if (!lostConnectionDialogShowing) {
			ZTracker.getInstance().trackMain("connection_error", null, "slow_for_ideal_play", null,null);

			lostConnectionDialogShowing = true;
			new SimpleAlertDialog(this,
					R.string.network_status_checker_popup_title_warning,
					R.string.network_status_checker_popup_text_slow,
					R.string.network_status_checker_popup_button,
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					lostConnectionDialogShowing = false;
				}
			} ).show();
		}
	}

	public void notifyNoPlayer() {
		Log.w(TAG, "notifyNoPlayer");
		showGamePopup(GamePopupType.FAILED_TO_BE_SEATED_MENU);
	}

	public void notifyLoggedIn(LivePokerService livePokerService, LoginInfo loginInfo) {
	}

	public void notifyLogInFail(LivePokerService livePokerService) {
		showGamePopup(GamePopupType.LOG_KO);
	}

	/**
	 * Turns quick play into auto-sit, then joins the table passed in the intent (recording its
	 * buy-in), rejoins a room by id, or clears the room and joins any. Connection and unhandled
	 * errors each get their own message.
	 */
	public void notifyJoinedToLobby(LivePokerService theService) {
		if (theService.getGameType() == GameType.TOURNAMENT) {
			tournamentStarted = false;
		}
		if (noFullRoom) {
			theService.setAutoSit(true);
		} else {
			theService.setAutoSit(false);
		}
		try {
			// The table is taken out of the intent's extra data, so a later call finds no table
			// here.
			ZTable table = (ZTable) IntentExtraDataHelper.removeExtraData(getIntent(), "table");
			if (table != null) {
				mSelectedBuyIn = table.getBuyIn();
				theService.joinTable(table);

			} else if (roomId > 0){
				theService.rejoinRoom(roomId);
			} else {
				theService.setRoom(null);
				theService.join();
			}
		} catch (ZServerConnectionException e) {
			showServerConnectionErrorMessage();
		} catch (ZUnhandledErrorException e) {
			showUnhandledErrorMessage();
		}

	}

	/**
	 * Sends tracking, enables chat and back, and builds the seats. If the user is already seated
	 * it replays the room state. Otherwise, in order: too few chips, a full room, auto-sit at a
	 * vacant seat, or watching.
	 */
	public void notifyJoinedToRoom(final LivePokerService livePokerService, final Room room) {
		Log.v(TAG, "Joined to room");
		disableAllActionButtons();

		if (livePokerService.getGameType() == GameType.TOURNAMENT) {
			ZTracker.getInstance().trackMain("tournament", "1", "sit_and_go", ZTracker.getBuyInZTrackString(room.getEntryFee()),null);
		} else {
			ZTracker.getInstance().trackMain("table", "1", ZTracker.getBuyInZTrackString(room.getMinBuyIn()),null,null);
			// A room whose turn timeout equals the normal value is tracked as "normal", any other
			// as "fast".
			ZTracker.getInstance().trackMain("table", "1", "holdem", "play", NumberFormat.getNumberInstance().format(room.getMaxPlayers()),null, (room.getTurnTimeout() == Room.NORMAL_TIMEOUT) ? "normal" : "fast", null, "count");
		}
		if (isFriendSpectating(room)) {
			showFriendSpectatingAlert();
		}
		chatButton.setEnabled(true);
		backButton.setEnabled(true);

		seatRoomPlayers();

		Log.v(TAG, "Checking before removing loading view");
		if (livePokerService.getPlayer() != null) {
			Log.d(TAG, "notifyJoinedToRoom, replaying room state");
			livePokerService.replayRoomState(room);
			removeLoadingView();
		} else {
			Log.e(TAG, "Player is not available to seat in room");

			// Too few chips takes precedence over a full room.
			if (!haveEnoughChipsToSitInRoom(room)) {
				Log.d(TAG, "not enough chips to sit in room");
				showGamePopup(GamePopupType.NOT_ENOUGH_CHIPS);
				removeLoadingView();
			} else if (room.isFull()) {
				Log.d(TAG, "the room is full");
				// In quick play a full room is left silently and the loading overlay stays.
				if (noFullRoom) {
					Log.d(TAG, "no full room allowed");
					livePokerService.leaveRoom(room);
				} else {
					showGamePopup(GamePopupType.SEATS_FULL);
					removeLoadingView();
				}
			} // quick play
			else if (livePokerService.getAutoSit()) {

				// Auto-sit keeps the loading overlay; notifyPlayerSatIn or notifySeatTaken removes
				// it later.
				livePokerService.sitInRoom(room, room.getVacantSeatNumber(), getSitInRoomBuyIn(room));

			} else {
				livePokerService.setAutoSit(false);
				Log.d(TAG, "replaying room state");
				livePokerService.replayRoomState(room);
				seatRoomPlayers();
				removeLoadingView();
				switch (livePokerService.getGameType()) {
				case CHALLENGE:
					// A room whose buy-in differs from the one the user picked gets the
					// table-unavailable popup with both amounts.
					if ((mSelectedBuyIn > 0) && (mSelectedBuyIn != room.getMinBuyIn())) {
						showGamePopup(GamePopupType.TABLE_UNAVAILABLE, mSelectedBuyIn, room.getMinBuyIn());
					}
					break;
				case TOURNAMENT:
					if ((mSelectedBuyIn > 0) && (mSelectedBuyIn != livePokerService.getRoom().getEntryFee())) {
						showGamePopup(GamePopupType.TABLE_UNAVAILABLE, mSelectedBuyIn, room.getEntryFee());
					}
					break;
				default:
					break;
				}

				updateSitButtonsVisibility();
			}
		}
	}

	/**
	 * Removing the overlay also lifts the interaction lock.
	 */
	private void removeLoadingView() {
		Log.v(TAG, "Removing loading view: " + loadingView);
		if (loadingView != null) {
			tableBackground.removeView(loadingView);
			loadingView.setOnClickListener(null);
			loadingView.unbindDrawables();
			loadingView = null;
			lockInteraction = false;
		}
	}

	/**
	 * True when a friend id was passed in the intent but no player with that id is in the room.
	 */
	private boolean isFriendSpectating(Room room) {
		Intent intent = getIntent();
		String friendId = intent.getStringExtra("friendId");
		return (friendId == null) ? false : room.findPlayer(friendId) == null;
	}

	/**
	 * Shows a chat message in the bubble of the sender's seat; senders not seated get no bubble.
	 */
	private void updateChatBubble(int userId, String message) {
		ZPlayer tempPlayer = getRoomJoined().findPlayerByUserId(userId);
		if (tempPlayer != null) {
			int seat = getSeatForPlayer(tempPlayer);
			playerChatBubbles[seat].updateMessage(message);
		}
	}

	private void showFriendSpectatingAlert() {
		showGamePopup(GamePopupType.FRIEND_SPECTATING);
	}

	/**
	 * The seat was taken, so the loading overlay goes and the user sees a popup.
	 */
	public void notifySeatTaken(LivePokerService livePokerService, Room room, int seatNumber) {
		showGamePopup(GamePopupType.SEAT_TAKEN);
		removeLoadingView();
	}

	/**
	 * When the user sits in, the seats are rebuilt so the new own seat becomes slot 0, and
	 * game-type popups and the gift images of all seated players follow. For every player it adds
	 * a chat line, refreshes the seat, and updates the sit and action buttons.
	 */
	public void notifyPlayerSatIn(LivePokerService livePokerService, Room room, ZPlayer player) {
		if (player != null) {
			Log.d(TAG, "notifyPlayerSatIn, player.getId = " + player.getId());
			Log.d(TAG, "notifyPlayerSatIn, this.getUserId() = " + getCurrentUserId());
			if (player.getId().equals(getCurrentUserId())) {
				Log.d(TAG, "notifyPlayerSatIn, replaying room state");
				livePokerService.replayRoomState(room);
				seatRoomPlayers();
				removeLoadingView();
				switch (livePokerService.getGameType()) {
				case CHALLENGE:
					if (room.getNumberOfPlayers() > 1 ) {
						showGamePopup(GamePopupType.HAND_IN_PROGRESS);
					}
					// The room's minimum buy-in becomes the tracked buy-in for a challenge table.
					mSelectedBuyIn = room.getMinBuyIn();
					break;
				case TOURNAMENT:
					showGamePopup(GamePopupType.WELCOME_TOURNY, room.getEntryFee(), room.getHostFee());
					mSelectedBuyIn = room.getEntryFee();
					Device.getInstance().setLastTourneyServerId(Device.getInstance().getZContent().getZUser().getTournamentsServerId());
					break;
				default:
					break;
				}

				for (int j = 0; j < numberOfPlayers; j++) {
					ZPlayer tempPlayer = getRoomJoined().getPlayer(j);
					if (tempPlayer != null) {
						setPlayerGift(tempPlayer);
					}
				}
			}

			aloneAtTable = false;

			updateChat(getResources().getString(R.string.Chat_SatIn, player.getName()), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(player, Status.SAT_IN);
			setPlayerGift(player);

			updateSitButtonsVisibility();
			updatePlayerActionButtons();
		}
	}

	/**
	 * Identity comparison with the service's player decides whether the user sat out. In that case
	 * the service player is reset, the hand and the slider are dropped, and a paused activity
	 * finishes. A user who sat out of a non-tournament table gets the buy-in popup again.
	 */
	public void notifyPlayerSatOut(LivePokerService theService, Room theRoom, ZPlayer thePlayer) {
		if (thePlayer != null) {
			boolean isMyPlayer = false;
			if (theService.getPlayer() == thePlayer) {
				theService.resetPlayer();
				isMyPlayer = true;
			}

			updateChat(getResources().getString(R.string.Chat_SatOut, thePlayer.getName()), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, null);

			checkAloneAtTable(theService);

			if (isMyPlayer) { //my mainPlayer

				removeMyPlayerCards();
				isPlayingThisHand = false;
				betViewHolder.removeView(betView);
				if (betView != null) {

					betView = null;
				}

				updatePlayerActionButtons();

				if (wasPaused) {
					LivePokerGameContext.getInstance().setActivityListener(null);
					finish();
					return;
				} else if (infoPopupView != null) {
					infoPopupView.watching();
				}
			} else {
				// An opponent who sits out loses the card placeholder.
				playerCardLocs[getSeatForPlayer(thePlayer)].setVisibility(View.INVISIBLE);
			}

			if (thePlayer.getId().equals(getCurrentUserId()) && getPokerService().getGameType() != GameType.TOURNAMENT) {
				showBuyInPopup();
			} else {
				updateSitButtonsVisibility();
			}
		}
	}

	/**
	 * Clears community cards, pot, bet chips and the tooltip, and resets the status of every
	 * seated player to OTHER.
	 */
	public void notifyHandEnded(final LivePokerService theService, final Room theRoom) {

		if (getPokerService().getGameType() == GameType.TOURNAMENT) {
			ZTracker.getInstance().trackMain("hands_played_and", "1", "tournament","hands_played", null,null,null,null,"count");
		} else {
			ZTracker.getInstance().trackMain("hands_played_and", "1", "table", "hands_played", null,null,null,null,"count");
		}

		for (ImageView theCard : tableCards) {
			theCard.setImageBitmap(null);
		}

		tablePot.setVisibility(View.INVISIBLE);

		// Seats 0 to 8 are checked regardless of table size.
		for (int j = 0; j < 9; j++) {
			final ZPlayer thePlayer = getRoomJoined().getPlayer(j);
			if (thePlayer != null) {
				refreshPlayerView(thePlayer, Status.OTHER);
			}
		}

		for (PlayerPotView view : playerBetLocs) {
			view.setVisibility(View.INVISIBLE);
		}

		toolTip.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores the new blinds on the room and shows the blind-increase popup, unless the loading
	 * overlay is up or the elimination popup is showing.
	 */
	public void notifyBlindsChanged(final LivePokerService theService, final Room theRoom, long theSmallBlind, long theBigBlind) {
		localBigBlind = theBigBlind;
		getRoomJoined().setBigBlind(theBigBlind);
		getRoomJoined().setSmallBlind(theSmallBlind);
		if (loadingView == null) {
			if (popupView == null || popupView.getPopupType() != GamePopupType.ELIMINATION_TOURNY) {
				showGamePopup(GamePopupType.BLIND_INCREASE_TOURNY, theSmallBlind, theBigBlind);
			}
		}
	}

	/**
	 * Resets the table for a new hand, marks the user as playing when seated, and starts the deal.
	 * It also moves the dealer token from the previous dealer's slot to the new one.
	 */
	public void notifyHandStarted(final LivePokerService theService, final Room theRoom, final ZPlayer dealer) {

		for (CardView view : tableCards) {
			view.setImageBitmap(null);
		}

		if (getMyPlayer() != null) {
			removeMyPlayerCards();
		}

		Log.v(TAG, "Hand started");
		callAmount = 0;

		for (int i = 0; i < playerCardLocs.length; i++) {
			playerCardLocs[i].setVisibility(View.INVISIBLE);
		}

		if (allInWarList != null) {
			allInWarList.clear();
		}

		if (winnerList != null) {
			winnerList.clear();
		}

		isPlayingThisHand = theService.getPlayer() == null ? false : true;
		// A new hand at a challenge table closes any open popup.
		if (theService.getGameType() == GameType.CHALLENGE && popupView != null) {
			popupView.closePopup();
		}
		if (theService.getGameType() == GameType.TOURNAMENT && !tournamentStarted) {
			tournamentStarted = true;
		}

		for (int i = 0; i < playerViewList.size(); i++) {
			ZPlayer player = getRoomJoined().getPlayer(playerViewList.get(i).getSeat());
			if (player != null) {
				refreshPlayerView(player, Status.JOINED);
			}
		}

		Log.v(TAG, "Starting dealing thread");
		// dealCards runs on a pool thread; it posts each animation start instead of starting it
		// directly.
		ThreadPoolHelper.executeOnThread(new Runnable () {

			public void run() {
				dealCards();
			}
		});

		playerTokenLocs[currentDealer].removeView(dealertoken);
		int dealerSeat = getSeatForPlayer(dealer);
		Log.v(TAG, "Moving dealer token from: " + currentDealer + " to " + dealerSeat + " " + playerTokenLocs[dealerSeat] + " " + dealertoken);
		playerTokenLocs[dealerSeat].addView(dealertoken);
		Log.v(TAG, "Moved dealer token from: " + currentDealer + " to " + dealerSeat + " " + playerTokenLocs[dealerSeat] + " " + dealertoken);
		currentDealer = dealerSeat;
		playedWinSound = false;
	}

	/**
	 * An opponent's blind raises callAmount to the largest blind posted. Posting the big blind
	 * oneself leaves nothing to call: with blinds 50/100, opponents posting 50 and 100 set it to
	 * 100, and the user posting 100 sets it to 0.
	 */
	public void notifyBlindPosted(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer, long theBlind) {
		if (thePlayer != null) {
			if (!thePlayer.getId().equals(getCurrentUserId())) {
				if (theBlind > callAmount) {
					callAmount = theBlind;
				}
			} else {
				// posting our own big blind leaves nothing to call
				if(theBlind == theRoom.getBigBlind())
					callAmount = 0;
			}

			updateChat(getResources().getString(R.string.Chat_PostedBlind, thePlayer.getName(), PokerUtil.formatBlind(theBlind)), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, Status.BLIND, theBlind);
		}
	}

	/**
	 * The user's own fold ends their part in the hand. While paused, the third own fold finishes
	 * the activity.
	 */
	public void notifyPlayerFolded(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer) {

		if (thePlayer != null) {
			if (thePlayer == theService.getPlayer()) {
				isPlayingThisHand = false;

				if (wasPaused) {
					if (foldCount > 1) {
						finish();
						return;
					}

					foldCount++;
				}
			}

			updateChat(getResources().getString(R.string.Chat_Folded, thePlayer.getName()), ChatMessageType.DEALER_MESSAGE);
			// Any open raise slider closes on every fold.
			removeRaiseSlider();

			refreshPlayerView(thePlayer, Status.FOLDED);
		}
	}

	public void notifyPlayerChecked(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer) {

		if (thePlayer != null) {
			updateChat(getResources().getString(R.string.Chat_Checked, thePlayer.getName()), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, Status.CHECKED);
		}
	}

	public void notifyPlayerCalled(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer, long theAmount) {

		if (thePlayer != null) {
			updateChat(getResources().getString(R.string.Chat_Called, thePlayer.getName(), PokerUtil.formatAmount(theAmount)), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, Status.CALLED, theAmount);
		}
	}

	/**
	 * An all-in larger than the current call raises callAmount and refreshes the buttons, so Call
	 * may turn into All In.
	 */
	public void notifyPlayerAllIn(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer, long theAmount) {

		if (thePlayer != null) {
			if (theAmount > callAmount) {
				callAmount = theAmount;
				updatePlayerActionButtons();
			}
			updateChat(getResources().getString(R.string.Chat_AllIn, thePlayer.getName(), PokerUtil.formatAmount(theAmount)), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, Status.ALL_IN, theAmount);
			refreshPlayersStatus(thePlayer);
		}
	}

	/**
	 * A bigger raise also sets verifyPreCallChecked, so a pre-checked check or call is cleared on
	 * the next button refresh.
	 */
	public void notifyPlayerRaised(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer, long theAmount) {

		if (thePlayer != null) {
			if (theAmount > callAmount) {
				callAmount = theAmount;
				verifyPreCallChecked = true;
				updatePlayerActionButtons();
			}
			updateChat(getResources().getString(R.string.Chat_Raised, thePlayer.getName(), PokerUtil.formatAmount(theAmount)), ChatMessageType.DEALER_MESSAGE);
			refreshPlayerView(thePlayer, Status.RAISED, theAmount);
			refreshPlayersStatus(thePlayer);
		}
	}

	public void notifyHoleCards(final LivePokerService theService, final Room theRoom, final Collection<Card> theCards) {
		setPlayerCards(theCards);
	}

	/**
	 * Flop cards flip 500 ms apart, starting at once.
	 */
	public void notifyFlopCards(final LivePokerService theService, final Room theRoom, final Collection<Card> theCards) {
		int i = 0;
		long startMillis = 0;
		for (Card theCard : theCards) {
			setCard(theCard, tableCards[i++], startMillis);
			startMillis += 500;
		}
		toolTip.setTipText(getResources().getString(R.string.GamePlay_Flop), 5000);
		refreshPlayersStatus(null);
	}

	public void notifyStreetCard(final LivePokerService theService, final Room theRoom, final Card theCard) {
		setCard(theCard, tableCards[3]);
		toolTip.setTipText(getResources().getString(R.string.GamePlay_Street), 5000);
		refreshPlayersStatus(null);
	}

	public void notifyRiverCard(final LivePokerService theService, final Room theRoom, final Card theCard) {
		setCard(theCard, tableCards[4]);
		toolTip.setTipText(getResources().getString(R.string.GamePlay_River), 5000);
		refreshPlayersStatus(null);
	}

	/**
	 * A plain call option clears both raise bounds.
	 */
	public void notifyCallOption(final LivePokerService theService, final Room theRoom, long theAmount) {
		callAmount = theAmount;
		raiseMinimumAmount = 0;
		raiseMaximumAmount = 0;
	}

	public void notifyRaiseOption(final LivePokerService theService, final Room theRoom, long theMinimumAmount, long theMaximumAmount) {
		raiseMinimumAmount = theMinimumAmount;
		raiseMaximumAmount = theMaximumAmount;
	}

	/**
	 * Marks whose turn it is. On the user's turn with zero chips a call is sent at once. Otherwise
	 * the pre-selected action runs, in the order check, fold, check-or-fold, call-any, and without
	 * one the phone vibrates and plays a sound. The buttons are refreshed at the end.
	 */
	public void notifyTurnChanged(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer) {
		Log.v(TAG, "Raise text: " + betActionButton.getText());
		Log.v(TAG, "Turn changed to: " + thePlayer);

		if (thePlayer != null) {
			refreshPlayerView(thePlayer, Status.PLAYING);

			if (thePlayer == theService.getPlayer()) {
				toolTip.setTipText(mainPlayer.getPlayingString("", callAmount), 0);

				// without chips left the only move is to call
				if (getMyPlayer().getTotalChips() == 0) {
					theService.call(theRoom);
					actionPerformed = false;
					toolTip.setVisibility(View.INVISIBLE);
					return;
				}

				// run the pre-selected action, if any
				if (checkActionButton.isChecked()) {
					// Disabling the checkbox first makes the click handler take its
					// immediate-action path and send the action that matches the button label.
					checkActionButton.disableCheckBox();
					onCheckButtonClicked();
				} else if (foldActionButton.isChecked()) {
					foldActionButton.disableCheckBox();
					onFoldButtonClicked();
				} else if (checkOrFoldActionButton.isChecked()) {
					if (callAmount == 0) {
						theService.check(theRoom);
						actionPerformed = true;
					} else {
						theService.fold(theRoom);
						actionPerformed = true;
					}
					toolTip.setVisibility(View.INVISIBLE);
				} else if (callAnyActionButton.isChecked()) {
					if (callAmount == 0) {
						theService.check(theRoom);
						actionPerformed = true;
					} else if (getMyPlayer().getTotalChips() <= callAmount) {
						theService.allIn(theRoom);
						actionPerformed = true;
					} else {
						theService.call(theRoom);
						actionPerformed = true;
					}
					toolTip.setVisibility(View.INVISIBLE);
				}

				if (!actionPerformed) {
					if (Settings.getInstance(getApplication()).isVibrateEnabled() && !lockVibrate) {
						((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					}
					SoundManager.play(getApplication(), R.raw.player_bing);
				}
			}
		}

		// Cleared for the next turn, whoever's turn this was.
		actionPerformed = false;
		updatePlayerActionButtons();
	}

	/**
	 * Stores each pot for the winners, shows the total on the table and hides it at zero. Every
	 * visible bet is animated toward the pot and then hidden.
	 */
	public void notifyPot(final LivePokerService theService, final Room theRoom, final Pot thePot) {
		int i = 0;
		potAmounts = new long[thePot.size()];
		int[] potLocation = new int[2];
		tablePot.getLocationOnScreen(potLocation);
		long totalPot = 0;

		for (Long amount : thePot) {
			potAmounts[i++] = amount;
			totalPot += amount;
		}

		tablePot.setAmount(totalPot);
		Log.v(TAG, "Refreshing visibility of pot: " + totalPot);
		tablePot.setVisibility(totalPot == 0 ? View.INVISIBLE : View.VISIBLE);

		// move every visible bet towards the table pot
		int[] betLocation = new int[2];
		if (playerBetLocs != null) {
			for (PlayerPotView theBet : playerBetLocs) {
				if (theBet.getVisibility() == View.VISIBLE) {
					theBet.getLocationOnScreen(betLocation);
					Animation moveAnimation = new TranslateAnimation(1f, potLocation[0] - betLocation[0], 1f, potLocation[1] - betLocation[1]);
					moveAnimation.setDuration(1000);
					theBet.startAnimation(moveAnimation);
				}
				theBet.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Hands each winner the next pot. At a showdown it dims the losing cards, celebrates or
	 * reveals the winner's cards and moves the chips. A win by folds moves the whole pot and
	 * returns early, skipping the loss marking below.
	 */
	public void notifyWinners(final LivePokerService theService, final Room theRoom, final Collection<Winner> theWinners) {
		if (playerBetLocs != null) {
			numCardsDealt = 0;

			for (Winner tempWinner : theWinners) {
				winnerList.add(tempWinner);
				ZPlayer playerWinner = tempWinner.getPlayer();
				long potValue = calculatePotForWinner(tempWinner);
				updateChat(getResources().getString(R.string.Chat_Winner, playerWinner.getName(), PokerUtil.formatAmount(potValue)), ChatMessageType.DEALER_MESSAGE);

				if (tempWinner.getHandCards() != null) {
					dimCards(tempWinner);
					toolTip.setTipText(PokerUtil.convertWinnerMessage(tempWinner.getHandType()), 8000);

					if (getCurrentUserId().equals(playerWinner.getId())) {
						if (getPokerService().getGameType() == GameType.TOURNAMENT) {
							ZTracker.getInstance().trackMain("tournament", "1", "sit_and_go", ZTracker.getBuyInZTrackString(mSelectedBuyIn), "hand_won");
						} else {
							ZTracker.getInstance().trackMain("table", "1", ZTracker.getBuyInZTrackString(mSelectedBuyIn), "hand_won", null);
						}

						if (!playedWinSound) {
							SoundManager.play(getApplication(), R.raw.winner_applause);
							playedWinSound = true;
						}

						// Stats are saved for every winner: with the pot won when the user won it,
						// with zero otherwise.
						PlayerStats.getInstance(getApplication()).saveStats(potValue, tempWinner);
					} else {
						PlayerStats.getInstance(getApplication()).saveStats(0, null);

						// show the winner's hole cards
						int winningSeat = getSeatForPlayer(playerWinner);
						int cardIndex = 0;
						CardView[] winnerCardViews = playerViewList.get(winningSeat).getWinnerCardViews();
						for (Card holeCard : tempWinner.getHoleCards()) {
							// Only the winner's cards that are not already face up are flipped.
							if (winnerCardViews[cardIndex].getVisibility() != View.VISIBLE) {
								setCard(holeCard, winnerCardViews[cardIndex], 0);
							}
							cardIndex++;
						}
					}

					pushPotToWinner(tempWinner, potValue);
				} else {
					// everybody else folded
					for (PlayerPotView view : playerBetLocs) {
						view.setVisibility(View.INVISIBLE);
					}

					pushPotToWinner(tempWinner, tablePot != null ? tablePot.getAmount() : 0);
					playerViewList.get(getSeatForPlayer(playerWinner)).setWinByPlayersFolded();
					return;
				}
			}

			// Seated players not marked WON become LOSE; a sympathetic crowd sound plays when the
			// user lost while all-in.
			for (int i = 0; i < numberOfPlayers; i++) {
				ZPlayer tempPlayer = getRoomJoined().getPlayer(i);
				if (tempPlayer != null && tempPlayer.getStatus() != Status.WON) {
					if (tempPlayer.getStatus() == Status.ALL_IN && theService.getPlayer() != null
							&& tempPlayer.getId().equals(theService.getPlayer().getId())) {
						SoundManager.play(getApplication(), R.raw.crowd_sympathetic);
					}
					refreshPlayerView(tempPlayer, Status.LOSE);
				}
			}
		}
	}

	/**
	 * Marks every listed player as all-in and reveals the cards of all of them except the user,
	 * who already sees their own.
	 */
	public void notifyAllInWar(final LivePokerService theService, final Room theRoom, final Collection<AllInWarPlayer> thePlayers) {
		for (AllInWarPlayer warplayer : thePlayers) {
			ZPlayer player = warplayer.getPlayer();
			if (player != null) {
				int playerSeat = getSeatForPlayer(player);
				refreshPlayerView(player, Status.ALL_IN_WAR);
				allInWarList.add(warplayer);

				if (!getCurrentUserId().equals(player.getId())) {
					int cardIndex = 0;
					CardView[] winnerCardViews = playerViewList.get(playerSeat).getWinnerCardViews();
					for (Card handCard : warplayer.getHandCards()) {
						setCard(handCard, winnerCardViews[cardIndex++]);
					}
				}
			}
		}
	}

	/**
	 * With its checkbox enabled, the fold button toggles a pre-fold that excludes the other
	 * pre-selections; otherwise it folds immediately and ends the user's turn.
	 */
	protected void onFoldButtonClicked() {
		this.removeRaiseSlider();
		if (this.foldActionButton.isCheckboxAvailable()) {
			this.foldActionButton.toggleChecked();
			this.checkActionButton.uncheck();
			this.callAnyActionButton.uncheck();
			this.checkOrFoldActionButton.uncheck();
		} else {
			ZTracker.getInstance().trackMain("action_and", "1", "fold", "num_fold",null,null,null,null,"count");

			if (getRoomJoined() != null) {
				getPokerService().fold(getRoomJoined());
			}
			this.toolTip.setVisibility(View.INVISIBLE);
			this.actionPerformed = true;
			this.updatePlayerActionButtons();
		}
	}
	/**
	 * Toggles call-any and clears the other pre-selections, so at most one is checked.
	 */
	protected void onCallAnyButtonClicked() {
		this.removeRaiseSlider();
		this.callAnyActionButton.toggleChecked();
		this.foldActionButton.uncheck();
		this.checkActionButton.uncheck();
		this.checkOrFoldActionButton.uncheck();
	}
	/**
	 * Toggles check-or-fold and clears the other pre-selections.
	 */
	protected void onCheckOrFoldButtonClicked() {
		this.removeRaiseSlider();
		this.checkOrFoldActionButton.toggleChecked();
		this.callAnyActionButton.uncheck();
		this.foldActionButton.uncheck();
		this.checkActionButton.uncheck();
	}
	/**
	 * In checkbox mode this toggles a pre-check. Otherwise it sends the action named by the
	 * button's current label: All In, Call or Check, as set by
	 * enableButtonVisibilityForPlayerAction. callAmount drops to 0 afterwards.
	 */
	protected void onCheckButtonClicked() {
		this.removeRaiseSlider();
		if(this.checkActionButton.isCheckboxAvailable()) {
			this.checkActionButton.toggleChecked();
			this.foldActionButton.uncheck();
			this.callAnyActionButton.uncheck();
			this.checkOrFoldActionButton.uncheck();
		} else {
			if (this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_AllInActionButtonText))) {
				getPokerService().allIn(getRoomJoined());
				this.toolTip.setVisibility(View.INVISIBLE);
			} else if (this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_CallActionButtonText))) {
				if (getRoomJoined() != null) {
					getPokerService().call(getRoomJoined());
				}
				SoundManager.play(getApplicationContext(), R.raw.chips_on_table);
				this.toolTip.setVisibility(View.INVISIBLE);
			} else if (this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_CheckActionButtonText))) {
				ZTracker.getInstance().trackMain("action_and", "1", "check", "num_check", null, null, null, null, "count");
				getPokerService().check(getRoomJoined());
				SoundManager.play(getApplicationContext(), R.raw.checking_knock);
				this.toolTip.setVisibility(View.INVISIBLE);
			}
			this.callAmount = 0;
			this.actionPerformed = true;
			this.updatePlayerActionButtons();
		}
	}

	/**
	 * Removes the slider and returns the bet button to its first-click behaviour, label and
	 * background.
	 */
	private void removeRaiseSlider() {

		this.betViewHolder.removeView(betView);

		if (betView != null) {

			if (betView.getSlider() != null) {
				betView.getSlider().setmBitmap(null);
				betView.getSlider().setListener(null);
			}

			betView.removeAllViews();
			betView = null;
		}

		this.betActionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				onBetButtonClicked();
			}
		});

		this.betActionButton.setText(R.string.LivePokerGame_RaiseActionButtonText);
		if(TabletHelper.isTablet())
			this.betActionButton.setBackgroundResource(R.drawable.scalable_button);
		else
			this.betActionButton.setBackgroundResource(R.drawable.button_gameplay_selector);
	}

	/**
	 * The first click opens the raise slider and turns the bet button into a confirm button. The
	 * slider sits 10 dp from the right and just above the button: a 60 px button at density 1.5
	 * gives 60 - 6 = 54 px. Tablets use no bottom margin.
	 */
	protected void onBetButtonClicked() {

		if (!this.actionPerformed) {
			int bottomMargin = 0;
			int rightMargin = 0;
			SoundManager.play(getApplication(), R.raw.button_click);
			if (betView != null) {
				this.betViewHolder.removeView(betView);
			}

			if (betActionButton != null) {
				this.betActionButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						onRaiseConfirmButtonClicked();
					}
				});

				this.betActionButton.setText(R.string.LivePokerGame_RaiseConfirmButtonText);
				if(TabletHelper.isTablet()) {
					this.betActionButton.setBackgroundResource(R.drawable.scalable_button_green);
				} else {
					this.betActionButton.setBackgroundResource(R.drawable.button_raise_confirm_selector);
				}
			}

			betView = new RaiseSelectorView(getApplication());


			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,Gravity.BOTTOM | Gravity.RIGHT);
			rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
			bottomMargin = betActionButton.getHeight() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());

			if (TabletHelper.isTablet()){
				bottomMargin = 0;
			}
			params.bottomMargin = bottomMargin;
			params.rightMargin = rightMargin;

			List<Long> betValues = createBetValuesList();
			betView.setValues(betValues);
			this.betViewHolder.addView(betView, params);
			SoundManager.play(getApplication(), R.raw.betting_wheel_appear);
		}
	}

	/**
	 * Sends the selected raise, then closes the slider and ends the user's turn.
	 */
	protected void onRaiseConfirmButtonClicked() {
		if (betView != null) {
			Long amount = betView.getSelectedValue();
			SoundManager.play(getApplication(), R.raw.betting_wheel_disappear);
			ZTracker.getInstance().trackMain("action_and",NumberFormat.getNumberInstance().format(amount),"raise","raise_amount",null,null,null,null,"count");
			if (getRoomJoined() != null) {
				getPokerService().raise(getRoomJoined(), amount);
			}
		}

		removeRaiseSlider();
		this.actionPerformed = true;
		this.updatePlayerActionButtons();
		this.toolTip.setVisibility(View.INVISIBLE);
	}

	/**
	 * Slider values go from the minimum raise to the maximum (or all chips when no maximum was
	 * given) in big-blind steps, with the last value capped. Min 200, max 950, step 100 gives
	 * ceil(750 / 100) + 1 = 9 values: 200 to 900, then 950. With more than five values, a quarter
	 * as many copies of the top value are added.
	 */
	private List<Long> createBetValuesList() {
		long incrementValue = getRoomJoined().getBigBlind();
		if (localBigBlind > 0) {
			incrementValue = localBigBlind;
		}

		long maxRaise;
		if (raiseMaximumAmount == 0) {
			maxRaise = getMyPlayer().getTotalChips();
		} else {
			maxRaise = raiseMaximumAmount;
		}

		long minRaise = raiseMinimumAmount;

		int numOfBets;
		if (maxRaise == minRaise) {
			numOfBets = 1;
		} else {
			numOfBets = (int) Math.ceil(((double)(maxRaise - minRaise)) / (double)incrementValue) + 1;
		}

		List<Long> betValues = new ArrayList<Long>(numOfBets);

		long betValue = 0;
		for (int i = 0; i < numOfBets; i++) {
			betValue = minRaise + (i * incrementValue);

			if (betValue > maxRaise) {
				betValue = maxRaise;
			}

			betValues.add(betValue);
		}

		if (numOfBets > 5) {
			// In the 9-value example, 9 / 4 = 2 extra copies of the top value give 11 entries.
			int extraValues = numOfBets / 4;
			for (int i = 1; i <= extraValues; i++) {
				betValues.add(betValue);
			}
		}

		return betValues;
	}

	/**
	 * Hides all five action buttons, as while a room is being joined.
	 */
	void disableAllActionButtons() {
		this.foldActionButton.setInvisible();
		this.checkActionButton.setInvisible();
		this.checkOrFoldActionButton.setInvisible();
		this.betActionButton.setInvisible();
		this.callAnyActionButton.setInvisible();
	}

	/**
	 * Hides every card placeholder, then shows those of the opponents in the hand. It resets seat
	 * status, and for a rejoined user restores playing state. Finally it reveals again the cards
	 * of all-in and winning players from this hand.
	 */
	public void notifyPlayersInHand(final LivePokerService theService, final Room theRoom, final int[] playersInHand) {

		//Hide all back cards
		for (int i = 0; i < playerCardLocs.length; i++) {
			// mutate gives this view its own drawable state, so changing the alpha does not change
			// other drawables loaded from the same resource.
			playerCardLocs[i].getDrawable().mutate().setAlpha(0);
		}

		for (int i = 0; i < playersInHand.length; i++) {
			ZPlayer tempPlayer = getRoomJoined().getPlayer(playersInHand[i]);
			if (tempPlayer != null) {
				int seat = getSeatForPlayer(tempPlayer);
				if (!tempPlayer.getId().equals(getCurrentUserId())) {
					//Show other players
					playerCardLocs[seat].setVisibility(View.VISIBLE);
					playerCardLocs[seat].getDrawable().setAlpha(255);
				}
				// Bet chips are cleared here only for non-guest users.
				if (!Device.getInstance().getZContent().getZUser().isGuest()) {
					playerBetLocs[seat].setVisibility(View.INVISIBLE);
				}
				refreshPlayerView(tempPlayer, Status.JOINED);

				if (isRejoin && tempPlayer.getId().equals(getCurrentUserId())) {
					isRejoin = false;
					isPlayingThisHand = true;
					updatePlayerActionButtons();
				}
			}
		}

		for (AllInWarPlayer warplayer : allInWarList) {
			ZPlayer player = warplayer.getPlayer();
			if (player != null) {
				int playerSeat = getSeatForPlayer(player);
				playerCardLocs[playerSeat].getDrawable().setAlpha(0);
				int cardIndex = 0;
				CardView[] winnerCardViews = playerViewList.get(playerSeat).getWinnerCardViews();
				for (Card holeCard : warplayer.getHandCards()) {
					setCard(holeCard, winnerCardViews[cardIndex++]);
				}
			}
		}

		for (Winner winner : winnerList) {
			ZPlayer player = winner.getPlayer();
			if (player != null) {
				int playerSeat = getSeatForPlayer(winner.getPlayer());
				playerCardLocs[playerSeat].getDrawable().setAlpha(0);
				int cardIndex = 0;
				CardView[] winnerCardViews = playerViewList.get(playerSeat).getWinnerCardViews();
				for (Card holeCard : winner.getHoleCards()) {
					setCard(holeCard,winnerCardViews[cardIndex++]);
				}
			}
		}
	}

	/**
	 * Clears the stored tournament server id, shows the elimination popup with the place, and
	 * offers the guest popup when a guest's chips have reached their limit.
	 */
	public void notifyTournamentResult(final LivePokerService theService, final Room theRoom, int place, String theWon) {
		Device.getInstance().setLastTourneyServerId(-1);
		showGamePopup(GamePopupType.ELIMINATION_TOURNY,place);
		ZContent content =Device.getInstance().getZContent();
		if (content != null) {
			ZUser user =content.getZUser();
			if (user != null && user.isGuest() == true) {
				ZPlayer player = getMyPlayer();
				if (player != null) {
					if (user.getChipLimit() <= player.getTotalChips()) {
						displayGuestFacebookPopup();
					}
				}
			}
		}
	}

	/**
	 * Updates the player's chip count. An opponent at zero chips may free a seat, so the sit
	 * buttons are refreshed; a guest user at or above the chip limit gets the guest popup.
	 */
	public void notifyPlayerUpdated(final LivePokerService theService, final Room theRoom, final ZPlayer thePlayer) {
		int screenSeat = getSeatForPlayer(thePlayer);
		playerViewList.get(screenSeat).setMoney(thePlayer.getTotalChips());
		if (thePlayer.getTotalChips() == 0 && !thePlayer.getId().equals(getCurrentUserId())) {
			updateSitButtonsVisibility();
		} else if (thePlayer.getId().equals(getCurrentUserId())) {
			ZContent content =Device.getInstance().getZContent();
			if (content != null) {
				ZUser user =content.getZUser();
				if (user != null && user.isGuest() == true) {
					Log.d(TAG, "user chip limit: " + user.getChipLimit() + " user total chips: " + thePlayer.getTotalChips());
					if (user.getChipLimit() <= thePlayer.getTotalChips()) {
						displayGuestFacebookPopup();
					}
				}
			}
		}
	}

	/**
	 * Toggles the guest table popup: a second call removes the one that is showing.
	 */
	public void displayGuestFacebookPopup(){
		if (this.playWithFBPopupView!= null) {
			this.removePlayWithFBPopUp();
		} else {
			this.playWithFBPopupView = new PlayWithFBTablePopupView(this);
			this.playWithFBPopupView.setListener(this);
			this.bgFrame.addView(this.playWithFBPopupView);
			this.playWithFBPopupView.bringToFront();
		}
	}
	/**
	 * The room is left before the base class handles the confirmation.
	 */
	public void onFBPopupConfirm(){
		this.leaveRoom();
		super.onFBPopupConfirm();
	}

	public void notifyGiftShopCategoriesReceived(final LivePokerService theService, final Room theRoom, final Collection<GiftCategory> theCategories) {
	}

	/**
	 * Loads the picture of each received gift into the seat view of every player whose gift number
	 * matches it.
	 */
	public void notifyGiftShopCategoryItemsReceived(final LivePokerService theService, final Room theRoom, final GiftCategory theCategory, final Collection<Gift> theItems) {
		for (Gift gift : theItems) {
			for (int j = 0; j < numberOfPlayers; j++) {
				ZPlayer tempPlayer = getRoomJoined().getPlayer(j);
				if (tempPlayer != null && tempPlayer.getGiftNumber() == gift.getId()) {
					int seatScreen = getSeatForPlayer(tempPlayer);
					PlayerView tempPlayerView = playerViewList.get(seatScreen);
					BitmapHelper.setImageFromURL(tempPlayerView.getGiftImage(), gift.getPictureURL());
				}
			}
		}
	}

	/**
	 * Records the gift on the receiver. A gift to oneself appears at once. Otherwise a faint copy
	 * (alpha 77 of 255) flies from giver to receiver, is removed when it lands, and the gift
	 * picture is then set only if that slot still has a player.
	 */
	public void notifyGiftBought(final LivePokerService theService, final Room theRoom, final Gift theGift, final ZPlayer theFromPlayer, final ZPlayer theToPlayer) {
		final int screenSeat = getSeatForPlayer(theToPlayer);
		final ImageView giftView = playerViewList.get(screenSeat).getGiftImage();

		theToPlayer.setGiftNumber(theGift.getId());

		if (theFromPlayer.getId().equals(theToPlayer.getId())) {
			BitmapHelper.setImageFromURL(giftView, theGift.getPictureURL());
		} else {
			final ImageView giftViewAnimated = new ImageView(getApplication());
			BitmapHelper.setImageFromURL(giftViewAnimated, theGift.getPictureURL());

			Animation moveAnimation = createAnimationFromOnePlayerToAnother(theFromPlayer, theToPlayer, 1000, giftViewAnimated);
			moveAnimation.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					HandlerHelper.getHandlerInstance().post(new Runnable() {
						public void run() {
							tableBackground.removeView(giftViewAnimated);
						}});

					finalCheckSetGift(giftView, theGift, screenSeat);
				}
			});
			giftViewAnimated.setAlpha(77);
			giftViewAnimated.startAnimation(moveAnimation);
		}
	}

	/**
	 * The receiving slot may have emptied during the flight; the picture is set only if a player
	 * is still there.
	 */
	public void finalCheckSetGift(final ImageView giftImage,final Gift theGift, int playerSeat) {

		ZPlayer theToPlayer = playerViewList.get(playerSeat).getZPlayer();

		if (theToPlayer != null) {
			BitmapHelper.setImageFromURL(giftImage, theGift.getPictureURL());
		}
	}

	/**
	 * Adds the message to the chat list and, if enabled, to the sender's bubble. It also appends
	 * "name: text" on its own line to the text view and scrolls it to the bottom once the new text
	 * is laid out.
	 */
	public void notifyChatMessageReceived(final LivePokerService theService, final Room theRoom, final int theUserId, final String theUsername, final String theText) {
		String chatMessage = PokerUtil.decodeString(getResources().getString(R.string.Chat_UserSaid, theUsername, theText));

		updateChat(chatMessage, ChatMessageType.PLAYER_MESSAGE);
		if (Settings.getInstance(getApplication()).isChatEnabled()) {
			updateChatBubble(theUserId, theText);
		}

		if (chatTextView.getText().length() > 0) {
			chatTextView.setText(chatTextView.getText() + "\n");
		}
		chatTextView.setText(chatTextView.getText() + theUsername + ": " + theText);

		chatScrollView.post(new Runnable() {
			public void run() {

				chatScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Shows an accept or decline card for a buddy request, unless the loading overlay is up.
	 * Accepting confirms through the service and shows a confirmation popup.
	 */
	public void notifyBuddyRequestReceived( String zid, final String playerName,final Room room) {
		if (loadingView == null) {
			final AddBudyPopupView view =	new AddBudyPopupView(getApplication());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL| Gravity.TOP );
			view.setLayoutParams(params);

			view.setCancelListener(new OnClickListener() {

				public void onClick(View v) {
					tableBackground.removeView(view);
				}
			});

			view.setConfirmListener(new OnClickListener() {

				public void onClick(View v) {
					getPokerService().confirmBuddyRequest(room, zid);
					tableBackground.removeView(view);
					showGamePopup(GamePopupType.BUDDY_INVITE_CONFIRMATION, playerName);
				}
			});

			view.setMessage(playerName);

			tableBackground.addView(view);

		}

	}

	public void notifyBuddyRequestAccepted( String zid, final String playerName, final Room room) {

		if (loadingView == null) {
			showGamePopup(GamePopupType.BUDDY_INVITE_CONFIRMATION, playerName);
		}
	}

	/**
	 * Player messages always reach the chat list; dealer messages only when dealer chat is enabled
	 * in the settings.
	 */
	private void updateChat(String newLine, ChatMessageType type) {
		if (gameChatView != null) {
			if (type == ChatMessageType.PLAYER_MESSAGE || Settings.getInstance(getApplication()).isDealerChatEnabled()) {
				gameChatView.updateChat(newLine, type);
			}
		}
	}

	/**
	 * Below 600 points every point is offered as buy-in; from 600 up, a third. 450 gives 450 and
	 * 3000 gives 1000.
	 */
	private long getJoinRoomBuyIn() {
		long totalPoints = getPoints();
		return (totalPoints < 600) ? totalPoints : totalPoints / 3;
	}

	/**
	 * A buy-in of zero or less becomes twice the room minimum, and any buy-in is capped at the
	 * room maximum: 3000 points give 1000, then 800 in a room whose maximum is 800.
	 */
	private long getSitInRoomBuyIn(Room room) {
		long buyIn =  getJoinRoomBuyIn();
		if (buyIn <= 0) {
			buyIn = room.getMinBuyIn() * 2;
		}
		if (buyIn > room.getMaxBuyIn()) {
			buyIn = room.getMaxBuyIn();
		}

		return buyIn;
	}

	/**
	 * Enough chips means the room minimum does not exceed the user's points; without a room the
	 * answer is false.
	 */
	private boolean haveEnoughChipsToSitInRoom(Room room) {
		boolean result = false;
		if (room != null) {

			if (room.getMinBuyIn() <= getPoints()) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Seated points come from the player, otherwise from the login info.
	 */
	private long getPoints() {
		return getMyPlayer() != null ? getMyPlayer().getTotalPoints() : getLoginInfo().getPoints();
	}

	private void refreshPlayerView(ZPlayer thePlayer, Status theStatus) {
		refreshPlayerView(thePlayer, theStatus, 0);
	}

	/**
	 * Finds whether any seat view shows a player other than the service's own; if none does, the
	 * user's cards are shown fully and aloneAtTable is set, which hides all action buttons.
	 */
	private void checkAloneAtTable(LivePokerService theService) {
		ListIterator<PlayerView> iterator = playerViewList.listIterator();

		while (iterator.hasNext()) {
			PlayerView current = iterator.next();
			ZPlayer player = current.getZPlayer();
			if (theService.getPlayer() != player && player != null) {
				return;
			}
		}

		mainPlayer.setCardsVisibility(255);
		aloneAtTable = true;
	}

	/**
	 * Calls setActionLabelColor(true) on every seat view except the given player's. A null player,
	 * as the street callbacks pass, changes nothing.
	 */
	private void refreshPlayersStatus(ZPlayer thePlayer) {
		if (thePlayer != null) {
			if (playerViewList!= null && playerViewList.size() > 0) {

				PlayerView thePlayerView = null;

				if (thePlayer != null) {
					thePlayerView = playerViewList.get(getSeatForPlayer(thePlayer));
				}

				for (PlayerView player : playerViewList) {
					if (player != thePlayerView) {
						player.setActionLabelColor(true);
					}
				}
			}
		}
	}

	/**
	 * Stores the new status on the player and redraws that seat's view. A failure there is printed
	 * and stops the refresh. A sit-in or a cleared status reloads the picture, and a positive
	 * amount shows bet chips in front of the seat.
	 */
	private void refreshPlayerView(ZPlayer thePlayer, Status theNewStatus, long amount) {
		if (thePlayer != null) {
			int screenSeat = getSeatForPlayer(thePlayer);
			thePlayer.setStatus(theNewStatus);

			try {
				playerViewList.get(screenSeat).updateStatus(amount);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (theNewStatus == Status.SAT_IN || theNewStatus == null) {
				playerViewList.get(screenSeat).updatePlayerImage();
			}

			PlayerPotView betLocation = playerBetLocs[screenSeat];

			if (amount > 0 && betLocation != null) {
				betLocation.setAmount(amount);
				betLocation.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Id of the logged-in user; compared with player ids to pick out the user's own player.
	 */
	private String getCurrentUserId() {
		return Device.getInstance().getZContent().getZUser().getId();
	}

	void updatePlayerActionButtons() {
		Set<PlayerAction> availableActions = availableActions();
		updateButtonsForPlayerActions(availableActions);
	}

	/**
	 * Hides every action that is not available, then shows the available ones. The order matters:
	 * check, call and all-in share one button, so showing Call and then hiding Check would leave
	 * it hidden. A null set hides everything.
	 */
	private void updateButtonsForPlayerActions(Set<PlayerAction> availableActions) {
		Set<PlayerAction> allActions = PlayerAction.valuesAsSet();

		// allActions becomes all actions minus the available ones;
		// with no available actions everything is hidden.
		if (availableActions != null) {
			allActions.removeAll(availableActions);
		}

		Iterator<PlayerAction> iterator = allActions.iterator();

		while (iterator.hasNext()) {
			PlayerAction action = iterator.next();
			disableButtonVisibilityForPlayerAction(action);
		}

		if (availableActions != null) {
			iterator = availableActions.iterator();
			while (iterator.hasNext()) {
				PlayerAction action = iterator.next();
				enableButtonVisibilityForPlayerAction(action);
			}
		}
	}

	/**
	 * Switching the shared button to another label clears its checkbox, so a pre-selection never
	 * silently moves to a different action.
	 */
	private void enableButtonVisibilityForPlayerAction(PlayerAction action) {
		if (action == PlayerAction.PRE_FOLD) {
			this.foldActionButton.setVisible();
			this.foldActionButton.enableCheckBox();
		} else if (action == PlayerAction.FOLD) {
			this.foldActionButton.setVisible();
		} else if (action == PlayerAction.PRE_CHECK) {
			this.checkActionButton.setVisible();
			this.checkActionButton.enableCheckBox();
		} else if (action == PlayerAction.CHECK) {
			if (!this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_CheckActionButtonText))) {
				this.checkActionButton.uncheck();
			}
			this.checkActionButton.setText(R.string.LivePokerGame_CheckActionButtonText);
			this.checkActionButton.setVisible();
		} else if (action == PlayerAction.CALL) {
			if(!this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_CallActionButtonText)))
				this.checkActionButton.uncheck();
			this.checkActionButton.setText(R.string.LivePokerGame_CallActionButtonText);
			this.checkActionButton.setVisible();
		} else if (action == PlayerAction.ALL_IN) {
			if (!this.checkActionButton.getText().equals(this.getString(R.string.LivePokerGame_AllInActionButtonText))) {
				this.checkActionButton.uncheck();
			}
			this.checkActionButton.setText(R.string.LivePokerGame_AllInActionButtonText);
			this.checkActionButton.setVisible();
		} else if (action == PlayerAction.PRE_FOLD_OR_CHECK) {
			this.checkOrFoldActionButton.setVisible();
			this.checkOrFoldActionButton.enableCheckBox();
		} else if (action == PlayerAction.PRE_CALL_ANY) {
			this.callAnyActionButton.setVisible();
			this.callAnyActionButton.enableCheckBox();
		} else if (action == PlayerAction.RAISE) {
			this.betActionButton.setText(R.string.LivePokerGame_RaiseActionButtonText);
			this.betActionButton.setVisible();
		}
	}

	/**
	 * Check, call and all-in share one button, so removing any of them hides it.
	 */
	private void disableButtonVisibilityForPlayerAction(PlayerAction action) {
		if (action == PlayerAction.PRE_FOLD) {
			this.foldActionButton.setInvisible();
			this.foldActionButton.disableCheckBox();
		} else if (action == PlayerAction.FOLD) {
			this.foldActionButton.setInvisible();
		} else if (action == PlayerAction.PRE_CHECK) {
			this.checkActionButton.setInvisible();
			this.checkActionButton.disableCheckBox();
		} else if (action == PlayerAction.CHECK  || action == PlayerAction.CALL || action == PlayerAction.ALL_IN) {
			this.checkActionButton.setInvisible();
		} else if (action == PlayerAction.PRE_FOLD_OR_CHECK) {
			this.checkOrFoldActionButton.setInvisible();
			this.checkOrFoldActionButton.disableCheckBox();
		} else if (action == PlayerAction.PRE_CALL_ANY) {
			this.callAnyActionButton.setInvisible();
			this.callAnyActionButton.disableCheckBox();
		} else if (action == PlayerAction.RAISE) {
			this.betActionButton.setInvisible();
			this.betActionButton.disableCheckBox();
		}
	}


	/**
	 * Decides the visible actions. On the user's turn: fold plus check and raise when nothing is
	 * owed, or all-in when chips do not cover the amount owed, or call and raise otherwise.
	 * Between turns the pre-selection buttons are offered. Owing 300 with 250 chips on one's turn
	 * gives fold and all-in.
	 */
	private Set<PlayerAction> availableActions() {

		Set<PlayerAction> availableActions = new HashSet<PlayerAction>();

		// Clears a pre-checked check or call after a raise, before the new set is built.
		if (verifyPreCallChecked) {
			this.checkActionButton.uncheck();
			verifyPreCallChecked = false;
		}

		if (aloneAtTable) {
			return null;
		}
		//When the mainPlayer has not cards it is out of this hand and might be sitting out.
		if (!isPlayingThisHand) {
			return null;
		}
		else {
			// A seated player with no chips gets only Check on their turn and nothing otherwise.
			if (getMyPlayer() != null && getMyPlayer().getTotalChips() == 0) {
				if (isOurTurn()) {
					availableActions.add(PlayerAction.CHECK);
					return availableActions;
				} else {
					return null;
				}
			}

			if (isOurTurn()) {
				availableActions.add(PlayerAction.FOLD);
				if (callAmount == 0) {
					availableActions.add(PlayerAction.CHECK);
					availableActions.add(PlayerAction.RAISE);
				} else {
					if (getMyPlayer().getTotalChips() <= callAmount) {
						availableActions.add(PlayerAction.ALL_IN);
					} else {
						availableActions.add(PlayerAction.CALL);
						availableActions.add(PlayerAction.RAISE);
					}
				}
			} else {
				availableActions.add(PlayerAction.PRE_FOLD);
				availableActions.add(PlayerAction.PRE_CHECK);
				availableActions.add(PlayerAction.PRE_CALL_ANY);
				if (callAmount == 0) {
					availableActions.add(PlayerAction.PRE_FOLD_OR_CHECK);
					availableActions.add(PlayerAction.CHECK);
				} else {
					if (getMyPlayer().getTotalChips() <= callAmount) {
						availableActions.add(PlayerAction.ALL_IN);
					} else {
						availableActions.add(PlayerAction.CALL);
					}
				}
			}
		}

		return availableActions;
	}

	/**
	 * False without a room or without a seated player.
	 */
	private boolean isOurTurn() {
		return getRoomJoined() == null ? false : getMyPlayer() != null && getRoomJoined().isTurnOfPlayer(getMyPlayer());
	}

	/**
	 * Blocks table interaction and disables back and chat while a popup needs an answer.
	 */
	private void lockInteraction() {
		lockInteraction = true;
		backButton.setEnabled(false);
		chatButton.setEnabled(false);
	}

	private void unlockInteraction() {
		lockInteraction = false;
		backButton.setEnabled(true);
		chatButton.setEnabled(true);
	}

	/**
	 * Dims the table with a black layer held at half opacity by a zero-length alpha animation with
	 * fill-after, and shows the buy-in chooser over it. Confirming sits the user at
	 * touchedSeatNumber with the chosen amount; cancelling brings the sit buttons back.
	 */
	private void showBuyInPopup() {
		if (getRoomJoined() != null) {
			lockInteraction();

			final BuyIntoGameView buyIntoView = new BuyIntoGameView(getApplication());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);

			TabletHelper.reMargin(getApplicationContext(), buyIntoView, true);

			final FrameLayout alphaLayer = new FrameLayout(getApplication());
			alphaLayer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
			AlphaAnimation anim = new AlphaAnimation(1f, 0.5f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			alphaLayer.setBackgroundColor(getResources().getColor(android.R.color.black));
			alphaLayer.setAnimation(anim);

			buyIntoView.setListener(new TableBuyinViewListener<Long>() {

				public void onSelectedObjectChanged(Long oldAmount, Long newAmount) {
				}

				public void onCancel() {
					unlockInteraction();
					tableBackground.removeView(buyIntoView);
					tableBackground.removeView(alphaLayer);
					SoundManager.play(getApplication(), R.raw.betting_wheel_disappear);
					updateSitButtonsVisibility();
					buyIntoView.unbindDrawables();
				}

				public void onConfirm(Long amount) {
					unlockInteraction();
					if (getPokerService().getGameType() == GameType.TOURNAMENT) {
						ZTracker.getInstance().trackMain("tournament", "1", "sit_and_go", ZTracker.getBuyInZTrackString(amount.longValue()),null);
					} else {
						ZTracker.getInstance().trackMain("table", "1", ZTracker.getBuyInZTrackString(amount.longValue()),null,null);
					}

					tableBackground.removeView(buyIntoView);
					tableBackground.removeView(alphaLayer);
					SoundManager.play(getApplication(), R.raw.betting_wheel_disappear);
					getPokerService().sitInRoom(getRoomJoined(), touchedSeatNumber, amount);
					buyIntoView.unbindDrawables();
				}
			});

			// The chooser is set up with the room's limits and the user's current points.
			buyIntoView.configure(getRoomJoined(), getPoints());

			tableBackground.addView(alphaLayer);
			tableBackground.addView(buyIntoView, params);

			SoundManager.play(getApplication(), R.raw.betting_wheel_appear);
		}
	}

	/**
	 * Turns the button's screen slot back into a server seat. Tournaments sit the user at once
	 * with the computed buy-in; other tables open the buy-in chooser.
	 */
	protected void onSitButtonClicked(View theButtonClicked) {
		if ((!lockInteraction) && (getRoomJoined() != null) && (theButtonClicked.getTag() != null)){

			touchedSeatNumber = ((Integer)theButtonClicked.getTag() + myPlayerSeatNumber) % getRoomJoined().getMaxPlayers();

			if (getPokerService().getGameType() == GameType.TOURNAMENT) {

				getPokerService().sitInRoom(getRoomJoined(), touchedSeatNumber, getSitInRoomBuyIn(getRoomJoined()));
				lockInteraction = false;

			} else {
				showBuyInPopup();
			}

		}
	}

	/**
	 * Asks for confirmation through the leave-table popup; nothing happens while interaction is
	 * locked.
	 */
	void onBackButtonClicked() {
		if (!lockInteraction) {
			SoundManager.play(getApplication(), R.raw.button_click);
			showGamePopup(GamePopupType.LEAVE_TABLE);
		}
	}

	/**
	 * Sets a card placeholder's alpha for a layout position. Five-seat rooms fold positions 1 to 8
	 * pairwise onto slots 1 to 4, so position 5 maps to slot 3, which setupPlayers gave layout 5's
	 * placeholder.
	 */
	public void listenerSetCardsVisibility(int location, int alpha) {
		Log.d("***************Game Visibility**********", "Location: " + location + ", Alpha:" + alpha);
		if (getRoomJoined().getMaxPlayers() == 5) {
			switch (location) {
			case 1:
			case 2:
				location = 1;
				break;
			case 3:
			case 4:
				location = 2;
				break;
			case 5:
			case 6:
				location = 3;
				break;
			case 7:
			case 8:
				location = 4;
				break;
			}
		}
		playerCardLocs[location].setAlpha(alpha);
	}
}
