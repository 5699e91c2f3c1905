/*
 * Shows one table seat: it inflates a layout, binds its widgets, and refreshes the name, chip
 * count, picture, turn timer and action label from the Room player at the stored seat. Callers set
 * the seat with setSeat, which reloads the picture and calls updateStatus. updateStatus blanks an
 * empty seat, or else starts or stops the timer and passes the player's status to setStatus, which
 * picks the label text, colour, sounds and dimming. Cards are not drawn here; their alpha goes out
 * through CardsVisibilityListener with the screen seat. Pictures are fetched on a thread pool and
 * applied through the HandlerHelper handler.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.util.ThreadPoolHelper;

import java.net.URL;

public class PlayerView extends FrameLayout
{
	private static final String TAG = "PlayerView";
	
	/**
	 * Milliseconds: 10 000 for fast and 20 000 for normal.
	 */
	protected static final long FAST_TIME_BAR_DURATION = 10 * 1000;
	protected static final long NORMAL_TIME_BAR_DURATION = 20 * 1000;

	/**
	 * Milliseconds handed to the timeout view by initTimeoutView, chosen from the room's turn
	 * timeout.
	 */
	private static final int NORMAL_TIMEOUT_DURATION			= 15 * 1000;
	private static final int FAST_TIMEOUT_DURATION			= 12 * 1000;

	/**
	 * Pixel sizes requested from BitmapHelper; on phones PLAYER_IMAGE_HEIGHT is used for both
	 * width and height, so the request is 68 by 68.
	 */
	private static final int PLAYER_IMAGE_HEIGHT_TABLET		= 120;
	private static final int PLAYER_IMAGE_WIDTH_TABLET		= 122;
	private static final int PLAYER_IMAGE_HEIGHT				= 68;

	/**
	 * Receives the screen seat and an alpha from 0 to 255, so whoever draws the cards can dim or
	 * hide them.
	 */
	public interface CardsVisibilityListener {
		void listenerSetCardsVisibility(int screenSeat, int alpha);
	}
	
	protected CardView winnerCard1;
	protected CardView winnerCard2;
	private Button playerButton;
	protected ImageView playerImage;
	protected ImageView playerGiftImage;
	protected TextView playerNameLabel;
	private TextView playerMoneyLabel;
	protected FrameTimeout timeoutView;
	private ImageView tableBackground;
	private ImageView winFrame;
	protected Room roomJoined;
	/**
	 * Last status applied; setStatus returns early when asked for the same one, and it starts as
	 * NONE so the first real status always goes through.
	 */
	protected ZPlayer.Status currentPlayerStatus;
	private String playerName;
	/**
	 * URL of the last requested picture; loadPictureFromURL skips a load for the same URL, so
	 * clearing this forces a reload.
	 */
	private URL pictureURL;
	private boolean allIn = false;
	private int seat;
	/**
	 * Passed only to the listener, while seat indexes players in roomJoined.
	 */
	private int screenSeatLoc;
	/**
	 * Bet from the last non-PLAYING status; CALLED compares against it to choose between call and
	 * check.
	 */
	private long previousBet = 0;

	private CardsVisibilityListener mListener;
	
	/**
	 * Inflation must come before bindUIElements because findViewById needs the children, and
	 * roomJoined must be set before initTimeoutView reads its turn timeout.
	 */
	protected PlayerView (Context context, int layoutToInflate, Room theRoom)
	{
		super (context);
		
		// Inflate view
		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate (layoutToInflate, this, true);
		bindUIElements ();
		
		roomJoined = theRoom;
		currentPlayerStatus = ZPlayer.Status.NONE;
		
		// configure player timeout view
		initTimeoutView();
	}
	
	public PlayerView (Context context, Room theRoom)
	{
		this(context, R.layout.player_view, theRoom);
	}

	public void setListener(CardsVisibilityListener listener) {
		mListener = listener;
	}

	/**
	 * When the image is empty, pictureURL is cleared so updatePlayerImage reloads even the same
	 * URL. Alpha 127 becomes about 0.5 for the labels. Phones hold that opacity with a zero-length
	 * AlphaAnimation kept by fillAfter, while tablets set the view alpha directly.
	 */
	public void setPlayerVisibility(int alpha) {
		if(playerImage.getDrawable() == null) {
			pictureURL = null;
			updatePlayerImage();
		}
		playerImage.setAlpha(alpha);
		playerGiftImage.setAlpha(alpha);
		tableBackground.setAlpha(alpha);
		if (TabletHelper.isTablet()) {
			playerMoneyLabel.setAlpha((float)alpha/255);
			playerNameLabel.setAlpha((float)alpha/255);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1f, (float)alpha/255);
			anim.setDuration(0);
			anim.setFillAfter(true);
			playerMoneyLabel.startAnimation(anim);
			playerNameLabel.startAnimation(anim);
		}
	}

	/**
	 * Does nothing until a listener is set.
	 */
	public void setCardsVisibility(int alpha) {
		if (null != mListener) {
			mListener.listenerSetCardsVisibility(screenSeatLoc, alpha);
		}
	}
	
	/**
	 * Room.NORMAL_TIMEOUT gives 15 000 ms with 2; any other value gives 12 000 ms with 4.
	 */
	private void initTimeoutView()
	{
		int roomTurnTimeout = roomJoined.getTurnTimeout();
		timeoutView.setTimeout(
				roomTurnTimeout == Room.NORMAL_TIMEOUT ? NORMAL_TIMEOUT_DURATION : FAST_TIMEOUT_DURATION,
				roomTurnTimeout == Room.NORMAL_TIMEOUT ? 2 : 4 );
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged (w, h, oldw, oldh);
	}
	
	/**
	 * theName must be non-null. Names longer than 11 characters keep their first 9 plus "...", so
	 * a 12-character name becomes 12 characters, while one of exactly 11 is kept whole.
	 */
	private void setName (String theName)
	{
		playerName = theName;
		Log.d(TAG, "PLAYER NAME " + theName + " UTF8 " + PokerUtil.decodeString(theName));
		
		playerName = playerName.length() > 11 ? playerName.subSequence(0, 9) + "..." : playerName;
		
		playerNameLabel.setText (playerName);
	}

	/**
	 * After this, timeoutView is null, and startTimer and removeTimer dereference it, so call this
	 * only when the view is finished.
	 */
	public void cleanUpTimer()
	{
		if ( timeoutView != null )
		{
			timeoutView.cleanupResources();
			timeoutView = null;
		}
	}
	
	public void hideCardsForTournamentSetUp()
	{
		setCardsVisibility(0);
	}

	/**
	 * -1 marks an empty seat, which updateStatus passes, and shows a blank label.
	 */
	public void setMoney(long theMoney) {
		if (-1 == theMoney ) {
			playerMoneyLabel.setText("");
		} else {
			playerMoneyLabel.setText(PokerUtil.formatNumberWithSeparator(theMoney));
		}
	}

	/**
	 * A null status becomes OTHER. The early return stops sounds and label changes from repeating
	 * for an unchanged status. myPlayer may be null here on the OTHER path for an empty seat.
	 */
	protected void setStatus (ZPlayer.Status theStatus, long theBetAmount)
	{
		if ( theStatus == null )
		{
			theStatus = ZPlayer.Status.OTHER;
		}

		String newStatusString;
		boolean isWhiteNameText = false;
		
		// exit method if status is unchanged
		if (theStatus == currentPlayerStatus) {
			return;
		}

		ZPlayer myPlayer = roomJoined.getPlayer(seat);
		Log.i(TAG, String.format("update player %s status: %s", myPlayer!=null?myPlayer.getName():null, theStatus));
		// reset the win frame
		winFrame.setVisibility(View.INVISIBLE);
		((AnimationDrawable)winFrame.getDrawable()).stop();
		
		// Full opacity is restored first so that each case below only has to dim.
		setPlayerVisibility(255);
		setCardsVisibility(255);
		
		switch (theStatus)
		{
			// Also reached for an empty seat via a null status; hides the winner cards and shows
			// the seat at half alpha.
			case OTHER:
				newStatusString = playerName;
				winnerCard1.setVisibility(View.INVISIBLE);
				winnerCard2.setVisibility(View.INVISIBLE);
				isWhiteNameText = true;
				allIn = false;
				setPlayerVisibility (127);
				break;

			case SAT_IN:
				playerButton.setEnabled(true);
				newStatusString = playerName;
				isWhiteNameText = true;
				allIn = false;
				setCardsVisibility(0);
				setPlayerVisibility(127);
				break;

			case JOINED:
				allIn = false;
				isWhiteNameText = true;
				newStatusString = getJoinedString(playerName);
				break;

			case CALLED:
				// Sound only for other players. For example, previousBet 50 and bet 100 play chips
				// and show Call, while an equal bet knocks and shows Check.
				if ( !getUserId().equals(roomJoined.getPlayer(seat).getId()) ) {
					if ( theBetAmount > previousBet ) {
						SoundManager.play (getContext(), R.raw.chips_on_table);
					}
					else {
						SoundManager.play (getContext(), R.raw.checking_knock);
					}
				}

				allIn = false;
				if (theBetAmount > previousBet) {
					newStatusString = getResources().getString(R.string.GamePlay_Status_Call);
				}
				else {
					newStatusString = getResources().getString(R.string.GamePlay_Status_Check);
				}
				break;

			// The suspense sound plays only when this seat holds the logged-in user.
			case ALL_IN:
				SoundManager.play (getContext(), R.raw.chips_on_table);
				allIn = true;
				newStatusString = getResources().getString(R.string.GamePlay_Status_AllIn);
				// Play suspense if it's the user's action.
				if ( myPlayer.getId().equals(getUserId()) )
					SoundManager.play (getContext(), R.raw.crowd_suspense);
				break;

			case CHECKED:
				if ( !getUserId().equals(roomJoined.getPlayer(seat).getId()) )
					SoundManager.play (getContext(), R.raw.checking_knock);

				allIn = false;
				newStatusString = getResources().getString(R.string.GamePlay_Status_Check);
				break;

			case RAISED:
				SoundManager.play (getContext(), R.raw.chips_on_table);
				allIn = false;
				newStatusString = getResources().getString(R.string.GamePlay_Status_Raise);
				break;

			case BLIND:
				allIn = false;
				// The big-blind label appears only when the amount equals the room's big blind;
				// anything else counts as small blind.
				if ( roomJoined.getBigBlind() == theBetAmount ) {
					newStatusString = getResources().getString( R.string.GamePlay_Status_BigBlind );
				}
				else {
					newStatusString = getResources().getString( R.string.GamePlay_Status_SmallBlind );
				}

				break;

			case FOLDED:
				setPlayerVisibility(127);
				
				SoundManager.play (getContext(), R.raw.fold_swoosh);
				allIn = false;
				newStatusString = getResources().getString(R.string.GamePlay_Status_Folded);
				setCardsVisibility(0);
				break;

			// The win-frame animation is posted to run after the reset above. Winner cards are
			// shown only when both hold a card.
			case WON:
				post(new anim());
				setCardsVisibility(0);
				allIn = false;
				newStatusString = getResources().getString(R.string.GamePlay_Status_Winner);
				if ( winnerCard1.getCard() != null && winnerCard2.getCard() != null )
				{
					winnerCard1.setVisibility(View.VISIBLE);
					winnerCard2.setVisibility(View.VISIBLE);
				}
				break;

			// Keeps the current label text and leaves allIn as it was.
			case ALL_IN_WAR:
				setCardsVisibility(0);
				newStatusString = playerNameLabel.getText().toString();
				if ( winnerCard1.getCard() != null && winnerCard2.getCard() != null )
				{
					winnerCard1.setVisibility(View.VISIBLE);
					winnerCard2.setVisibility(View.VISIBLE);
				}
				break;

			// Keeps whatever the label already shows and dims the seat.
			case LOSE:
				setPlayerVisibility(127);
				setCardsVisibility(0);
				allIn = false;
				isWhiteNameText = true;
				newStatusString = playerNameLabel.getText().toString();
				break;

			default:
				newStatusString = playerName;
				isWhiteNameText = true;
				break;
		}

		// PLAYING does not move the baseline, so the last action's bet stays the reference for the
		// next CALLED.
		if ( theStatus != ZPlayer.Status.PLAYING )
			previousBet = theBetAmount;

		playerNameLabel.setText ( newStatusString );
		setActionLabelColor ( isWhiteNameText );
		currentPlayerStatus = theStatus;
	}

	/**
	 * White is used for name-style labels and the PlayerStatusLabel colour for action words.
	 */
	public void setActionLabelColor ( boolean white )
	{
		playerNameLabel.setTextColor(
			white ?
			Color.WHITE :
			getResources().getColor(R.color.PlayerStatusLabel) );
	}

	/**
	 * Win without a showdown: the winner cards are emptied and hidden, and currentPlayerStatus is
	 * not changed, so a later setStatus still compares against the old status.
	 */
	public void setWinByPlayersFolded()
	{
		post(new anim());
		setPlayerVisibility(255);
		playerNameLabel.setText(getResources().getString(R.string.GamePlay_Status_Winner));
		setActionLabelColor(false);
		winnerCard1.setCard(null);
		winnerCard2.setCard(null);
		winnerCard1.setVisibility(View.INVISIBLE);
		winnerCard2.setVisibility(View.INVISIBLE);
		setCardsVisibility(255);
	}

	/**
	 * Shows the win frame and starts its frame animation when it has a drawable.
	 */
	class anim implements Runnable {
		
		@Override
		public void run() {
			winFrame.setVisibility(View.VISIBLE);
			if(winFrame.getDrawable()!=null)
				((AnimationDrawable)winFrame.getDrawable()).start();
		}

	}
	
	public void setScreenSeat( int theSeat)
	{
		screenSeatLoc = theSeat;
	}
	
	/**
	 * Stores the seat, then refreshes the picture and status with a bet of 0.
	 */
	public void setSeat (int theSeat)
	{
		seat = theSeat;
		updatePlayerImage();
		updateStatus(0);
	}
	
	public boolean getAllIn()
	{
		return allIn;
	}
	
	public ZPlayer getZPlayer() {
		ZPlayer myPlayer = roomJoined.getPlayer(seat);
		return myPlayer;
	}
	
	/**
	 * An empty seat clears the picture, gift image and pictureURL. A blank URL gets the silo
	 * drawable. Tablets prefer the large picture and fall back to the normal one.
	 */
	public void updatePlayerImage() {
		ZPlayer myPlayer = roomJoined.getPlayer(seat);
		if (myPlayer == null)
		{
			setPlayerImage(null);
			pictureURL = null;
			playerGiftImage.setImageBitmap(null);
		}
		else
		{
			if ( myPlayer.getPictureURL() != null && !myPlayer.getPictureURL().toString().equals("") )
			{
				URL picUrl = null;
				// Do we have a larger version of the picture?
				if (TabletHelper.isTablet(getContext()))
				{
					picUrl = myPlayer.getLargePictureURL();
				}

				if (picUrl == null)
					picUrl = myPlayer.getPictureURL();

				loadPictureFromURL(picUrl);
			}
			else
			{
				Log.i( TAG, "\n\nPlayer's pictureURL is null or blank!\n\n" );
				setPlayerImage( BitmapFactory.decodeResource( getResources(), R.drawable.silo ) );
			}
		}
	}
	
	/**
	 * theBetAmount goes to setStatus, which uses it for the call/check and blind choices. An empty
	 * seat gets a blank name, money -1 and a null status, which shows as OTHER.
	 */
	public void updateStatus(long theBetAmount)
	{
		ZPlayer myPlayer = roomJoined.getPlayer(seat);
		if (myPlayer == null)
		{
			setName ("");
			setMoney(-1);
			setStatus(null, 0);
			playerButton.setEnabled(false);
			setCardsVisibility(0);
			removeTimer();
			tableBackground.setVisibility(View.INVISIBLE);
			
			updatePlayerImage();
		}
		else
		{
			tableBackground.setVisibility(View.VISIBLE);
			if ( myPlayer.getStatus() == ZPlayer.Status.PLAYING )
				startTimer();
			else
				removeTimer();
			
			// The label is empty only after the seat was blanked, so the name is reassigned only
			// when a player takes a seat that showed nothing.
			if (!"".equals(playerNameLabel.getText().toString())) {
				//already have name assigned for this player
			} else {
				setName(myPlayer.getName());
			}
			
			setMoney(myPlayer.getTotalChips());
			setStatus(myPlayer.getStatus(), theBetAmount);
		}
	}

	/**
	 * Posting lets loader threads call this. The fade-in runs only if playerImage is INVISIBLE,
	 * because createAlphaAnimation returns null otherwise.
	 */
	public void setPlayerImage (final Bitmap theImage)
	{
		HandlerHelper.getHandlerInstance().post(new Runnable() {
			@Override
			public void run() {
				playerImage.setImageBitmap(theImage);
				startAlphaAnimation(playerImage, 1000, 0);
			}
		});
	}
	
	public void startTimer ()
	{
		timeoutView.startTimer();
	}
	
	public void removeTimer ()
	{
		timeoutView.stopTimer();
	}
	
	/**
	 * Always returns an empty string here.
	 */
	public String getPlayingString (String currentName, long callAmount)
	{
		return "";
	}
	
	/**
	 * Gives the JOINED label; here it is just the name.
	 */
	public String getJoinedString (String currentName)
	{
		return currentName;
	}
	
	public int getSeat ()
	{
		return seat;
	}
	
	/**
	 * The worker reads the pictureURL field when it runs, so if a newer URL is set first, the
	 * newer picture is loaded. Nothing changes when the fetch returns null.
	 */
	private void loadPictureFromURL(final URL theURL)
	{
		if (theURL.equals(pictureURL)) {
			return;
		}
		pictureURL = theURL;
		ThreadPoolHelper.executeOnThread (new Runnable() {

			@Override
			public void run() {
				boolean TABLET = TabletHelper.isTablet(getContext());
				Bitmap bmp = BitmapHelper.getBitmapFromURL(pictureURL, TABLET?PLAYER_IMAGE_WIDTH_TABLET:PLAYER_IMAGE_HEIGHT, TABLET?PLAYER_IMAGE_HEIGHT_TABLET:PLAYER_IMAGE_HEIGHT);
				if (null != bmp) {
					setPlayerImage(bmp);
				}
			}
			
		});
	}

	/**
	 * Both winner cards start showing their backs.
	 */
	private void bindUIElements ()
	{
		timeoutView = (FrameTimeout)findViewById(R.id.PlayerView_FrameTimeout);
		tableBackground = (ImageView)findViewById(R.id.PlayerView_Background);
		winnerCard1 = (CardView)findViewById(R.id.PlayerView_CardWinner1Image);
		winnerCard1.setBackCard();
		winnerCard2 = (CardView)findViewById(R.id.PlayerView_CardWinner2Image);
		winnerCard2.setBackCard();
		playerImage = (ImageView)findViewById(R.id.PlayerView_PlayerImage);
		playerGiftImage = (ImageView)findViewById(R.id.PlayerView_PlayerGiftImage);
		winFrame = (ImageView)findViewById(R.id.PlayerView_WinFrame);
		playerButton = (Button)findViewById(R.id.PlayerView_PlayerButton);
		playerNameLabel = (TextView)findViewById(R.id.PlayerView_PlayerNameLabel);
		playerMoneyLabel = (TextView)findViewById(R.id.PlayerView_PlayerMoneyLabel);

		playerMoneyLabel.getPaint().setAntiAlias(true);
	}
	
	/**
	 * Builds a new two-element array on each call.
	 */
	public CardView[] getWinnerCardViews ()
	{
		return new CardView[] {winnerCard1, winnerCard2};
	}
	
	public Button getPlayerButton ()
	{
		return playerButton;
	}
	
	/**
	 * Assumes that a non-null drawable is a BitmapDrawable.
	 */
	public Bitmap getPlayerImage ()
	{
		if ( playerImage.getDrawable() == null )
			return null;
		
		Log.v(TAG, "Getting player image for info popup " + playerImage.getWidth() + ", " + playerImage.getHeight());
		
		return ((BitmapDrawable)playerImage.getDrawable()).getBitmap();
	}
	
	public ImageView getGiftImage()
	{
		return playerGiftImage;
	}
	
	/**
	 * Read through the Device singleton's content and user objects on each call.
	 */
	protected String getUserId ()
	{
		return Device.getInstance().getZContent().getZUser().getId();
	}
	
	private void startAlphaAnimation (View theView, int theDuration, int viewVisibility)
	{
		Animation newAnimation = createAlphaAnimation ( theView, theDuration, viewVisibility );
		if ( newAnimation != null )
			theView.startAnimation(newAnimation);
	}
	
	/**
	 * Returns null unless the view is switching between INVISIBLE and VISIBLE; GONE never
	 * animates. For example, INVISIBLE to VISIBLE sets VISIBLE at once and fades from 0 to 1.
	 */
	private Animation createAlphaAnimation (View theView, int theDuration, int viewVisibility)
	{
		// Fade in or out, depending on the requested visibility
		Animation alphaAnim = null;

		if ( viewVisibility == VISIBLE && theView.getVisibility() == INVISIBLE )
			alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		else if ( viewVisibility == INVISIBLE && theView.getVisibility() == VISIBLE )
			alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		else
			return null;

		theView.setVisibility(viewVisibility);
		alphaAnim.setDuration(theDuration);
		return alphaAnim;
	}
	
	/**
	 * Detaches each drawable's callback before removing it, clears the winner cards and removes
	 * the button's click listener.
	 */
	public void unbindDrawables()
	{
		if ( playerImage.getDrawable() != null )
		{
			playerImage.getDrawable().setCallback(null);
			playerImage.setImageDrawable(null);
		}
		if ( tableBackground.getDrawable() != null )
		{
			tableBackground.getDrawable().setCallback(null);
			tableBackground.setImageDrawable(null);
		}
		if ( playerButton.getBackground() != null )
		{
			playerButton.getBackground().setCallback(null);
			playerButton.setBackgroundDrawable(null);
		}
		if ( playerGiftImage.getDrawable() != null )
		{
			playerGiftImage.getDrawable().setCallback(null);
			playerGiftImage.setImageDrawable(null);
		}
		if ( winFrame.getDrawable() != null )
		{
			winFrame.clearAnimation();
			winFrame.getDrawable().setCallback(null);
			winFrame.setImageDrawable(null);
		}
		
		winnerCard1.unbindDrawables();
		winnerCard2.unbindDrawables();
		playerButton.setOnClickListener(null);
	}

}
