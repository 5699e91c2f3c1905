/*
 * Runs the lobby screen. On creation it wires its card container, player-count view and popup
 * frame, registers itself with the game context, may offer the rating and home-shortcut prompts,
 * and replays its launch intent through onNewIntent. Each onStart re-reads guest status and uses
 * it to decide which checks run: news popups, gift polling on a Timer, the daily-lottery request,
 * a delayed friends-at-tables count, and notification settings. Online-friend callbacks add,
 * update and remove friend cards in the same container that holds the gift card, and the
 * container's alignment flips whenever its child count crosses DEFAULT_CARD_COUNT. Popups are
 * added to bgFrame and kept in three fields, so that onStop, the back key and the popup listener
 * can remove and unbind them.
 */
package com.meldelix.livepoker.presentation;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.livepoker.ChipGiftsUserData;
import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.HomeShortCut;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.LivePokerNotificationService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Rating;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.mobileweb.MWMAttributesHelper;
import com.meldelix.livepoker.mobileweb.MWMessage;
import com.meldelix.livepoker.mobileweb.MWMessage.MWMessageException;
import com.meldelix.livepoker.onlinefriends.OnlineFriend;
import com.meldelix.livepoker.onlinefriends.OnlineFriendsController;
import com.meldelix.livepoker.onlinefriends.OnlineFriendsListener;
import com.meldelix.livepoker.presentation.ScreenActivity.TransitionAnimationType;
import com.meldelix.livepoker.presentation.customviews.ChipGiftCardView;
import com.meldelix.livepoker.presentation.customviews.ChipGiftNotificationDelay;
import com.meldelix.livepoker.presentation.customviews.FriendsTabControl.FriendsTab;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.HomeShortCutPopupView;
import com.meldelix.livepoker.presentation.customviews.OnlineFriendCardView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBPopupView.FbPopupFeatureOrigin;
import com.meldelix.livepoker.presentation.customviews.RatingPopupView;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.HomeShortCutPopupViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.RatingPopupViewListener;
import com.meldelix.livepoker.util.AdHocNotificationRequest;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.IntentExtraDataHelper;
import com.meldelix.livepoker.util.LivePokerNotification.NotificationType;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.util.ThreadPoolHelper;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZFriends;
import com.meldelix.livepoker.zlib.ZNews;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The 'lobby' screen for the game.  Displays Play Now, Tables, Tournament.
 */
public class LobbyActivity extends MenuBarActivity implements OnlineFriendsListener
{      
	// Activity States
	private ViewGroup cardsContainer;
	
	/**
	 * View id given to the chip gift card when it is inserted, so that chipGiftCardButtonOnClick
	 * and chipGiftCardCloseButtonOnClick can find the same card again with findViewById.
	 */
	private static final int 	DEFAULT_CHIP_GIFT_CARD_ID = 100;
	/**
	 * Index in cardsContainer where gift and friend cards are inserted, so they go after the first
	 * child and push the later children to the right.
	 */
	private static final int 	DEFAULT_ONLINE_FRIEND_CARD_INSERTION_POINT = 1;
	/**
	 * Child count at which cardsContainer changes alignment. It starts at 3, but onCreate
	 * overwrites it from the lobby_default_cardcount resource, and because it is static every
	 * lobby instance shares the value.
	 */
	private static int 		DEFAULT_CARD_COUNT = 3;	
	
	// Timer controlling the poll for gifts
	private Timer giftTimer;
	/**
	 * Task scheduled on giftTimer at a fixed rate; each run only hands a refresh of the gifts list
	 * to a pooled thread.
	 */
	private ChipGiftListChecker mGiftListChecker;
	
	/**
	 * Each popup field holds the view currently shown for its kind; showGamePopup replaces it, and
	 * onStop, the back key or LobbyActivityPopUpListener.close unbind it and set it back to null.
	 */
	private GamePopupView bonusPopUpView;
	private GamePopupView newsPopUpView;
	private GamePopupView defaultPopUpView;
	/**
	 * Created lazily in rating() and reused by the rating popup's listener to record whether the
	 * user dismissed or confirmed.
	 */
	private Rating mRating;
	
	/**
	 * Created lazily in checkHomeShortcut; the shortcut popup's listener reports each choice to
	 * it.
	 */
	private HomeShortCut mHomeShortCut;
	
	/**
	 * Filled by updateNumberOfPlayersOnline on every start.
	 */
	private TextView 			playersOnline;
	
	/**
	 * Set by trackFriendsAtTables and kept so onDestroy can remove it from the handler if it has
	 * not run yet.
	 */
	private Runnable mFindFriendsAtTablesRunnable = null;
	/**
	 * Handler created with the activity, so it is bound to the main thread's looper and the posted
	 * runnable runs there.
	 */
	private Handler mFindFriendsPostDelayedHandler = new Handler();
	private static final long TRACK_FRIENDS_AT_TABLES_DELAY = 2000L; //2 seconds wait time before tracking
	
	/**
	 * True when the lobby is leaving for good: back pressed with nothing to dismiss, or the home
	 * shortcut confirmed. onStop then unregisters online friends and resets Device; the home key
	 * sets it back to false.
	 */
	private boolean isClosing = false;
	
	/**
	 * Extra key for a relaunch of the lobby that carries a NotificationType; onNewIntent checks it
	 * before the plain notificationType extra.
	 */
	private static final String FRAGMENT_KEY = "lobby_open_fragment";
	
	/**
	 * Request code for the store page opened from the rating popup; onActivityResult routes its
	 * return to LoadingActivity.
	 */
	private static final int LAUCH_WEB_RESULT = 15;
	
    private static final String TAG = "LobbyActivity";
    
    /**
     * Keeps the gift prompt from showing twice in one lobby instance. It is set when the prompt is
     * shown and cleared when the gift card is clicked or closed.
     */
    private boolean mChipGiftNotificationShown = false;
    	
	@Override
	protected int getLayoutResource() {
        return R.layout.lobby;
    }

	@Override
	protected void playScreenAppears() {}
    
    // used for popUps
	private static boolean displayGiftCard = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override    
    protected void onCreate(Bundle savedInstanceState) {
        // Every later step in onCreate relies on the superclass setup done here.
        super.onCreate(savedInstanceState);
        
        // The lobby has its own frame for popups, so the
        // popup frame is reassigned to it.
        
        cardsContainer = (ViewGroup) findViewById(R.id.cards_container);
        playersOnline = (TextView)findViewById(R.id.players_online);
        
        // bgFrame is inherited; pointing it at the lobby's own frame makes every popup added here
        // (rating, shortcut, game popups) land in that frame.
        bgFrame = (FrameLayout) findViewById(R.id.lobby_popup_frame);
        
        // Registers this instance with the shared game context so that code outside the activity
        // can reach the current lobby.
        LivePokerGameContext.getInstance().setLobbyActivity(this);
        
        // May start a RatingPopupDelay, which shows the rating prompt no sooner than 30 seconds
        // later and only once the lobby has focus.
        rating();
        
        // Both shortcut checks return early for guest users, so guests never see either prompt.
        checkHomeShortcut();
        
        checkStartedFromShortCut();
        
        // Inherited field naming the lobby's root view.
        rootViewId = R.id.lobby;
        
        // Must be read before any card is added or removed, because every alignment check compares
        // the container's child count against this value.
        DEFAULT_CARD_COUNT = getResources().getInteger(R.integer.lobby_default_cardcount);
        
        // Starts with the guest-only views hidden; onStart only ever switches guest mode on, when
        // the current user is a guest.
        setGuestMode(false);
        
        // A lobby started from a notification or with showBuyChips handles its intent as a reused one would.
        onNewIntent(getIntent());
    }

	/**
	 * Stops the gift polling and removes the pending friends-at-tables callback.
	 */
	@Override
	public void onDestroy() {
	    // Cancelling and then purging drops every queued ChipGiftListChecker run, so none fires
	    // after the activity is gone.
	    if (giftTimer != null)
        {
            giftTimer.cancel();
            giftTimer.purge();
            giftTimer = null;
        }
        mGiftListChecker = null;
		super.onDestroy();
		
		// Removing the callback stops a friends-at-tables count that is still inside its 2-second
		// delay from running after the lobby is destroyed.
		if (this.mFindFriendsAtTablesRunnable != null)
		{
		    this.mFindFriendsPostDelayedHandler.removeCallbacks(this.mFindFriendsAtTablesRunnable);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}		
	
    @Override
    protected void onStart()
    {
        // Every check below repeats on each start. Flags such as newsPopUpShown and
        // mChipGiftNotificationShown keep the one-time prompts from reappearing within this
        // instance.
        super.onStart();
        
		// clear the tourney server ID that was assigned.
		Device.getInstance().setLastTourneyServerId(-1);
		
        // Guest status defaults to false when there is no content or no user, so such a session
        // takes the non-guest paths below.
        ZContent zcontent = Device.getInstance().getZContent();
        Boolean isGuest = false;
        ZUser zuser = null;
        if(zcontent != null)
        {
            zuser = zcontent.getZUser();
            if(zuser != null) {
                isGuest = zuser.isGuest();
            }
        }
		// Only turns guest mode on; a non-guest start leaves the views as onCreate set them.
		if(isGuest)
		{
            setGuestMode(true);
		}
        
        // Reads news from the current content, so content is expected to exist by the time the
        // lobby starts.
        checkNews();

        updateNumberOfPlayersOnline();
        
        // non-guest users only
        if(!isGuest) {
            // Registration is skipped if the user is already registered, so repeated starts do not
            // register twice.
            registerForOnlineFriends();
        }
        
        // Runs for guests too; checkDailyLottery picks the access token or the device uuid
        // according to guest status.
        checkDailyLottery();
        
        // Must run before startNotificationService, which reads the same two settings this may
        // switch on.
        checkFreeChipsOptIn();
        
        // non-guest users only
        if(!isGuest) {
            // The count itself runs two seconds later, after the steps below.
            trackFriendsAtTables();            
        }
                
        // Starts the service only if free-chips or buddy-online notifications are on.
        startNotificationService();        

        // non-guest users only
        if(!isGuest) {
            // Schedules the gift prompt, if allowed, before polling begins. checkGifts creates a
            // new Timer on each start, and onStop cancels the one from the previous start.
            processGiftNotification();
            checkGifts();
        } else {
            // check if this is a new guest account and display celebratory dialog if
            // so
            checkNewGuestUser(zuser);
        }
        
        // Records the chip count only on the first lobby start in the process, because the
        // guarding flag is static.
        trackInitialUserProfileStats();
   }
    
    /**
     * Function to check if this is a new guest user and display notification.  Used simply
     * to display a notification when a new guest register.
     * 
     * @param zuser - the ZUser object for this session
     */
    private void checkNewGuestUser(ZUser zuser) {
        // Check to see if the Guest User has been registered and display dialog if true
        if(zuser != null && zuser.isGuest() && zuser.isNewGuest()) {
            // The cast passes a null argument array rather than an array that holds one null.
            // Clearing the new-guest flag on the user object afterwards means later starts skip
            // this popup.
            showGamePopup(GamePopupView.GamePopupType.NEW_GUEST_USER, (Object[]) null);
            zuser.setIsNewGuest(false);
        }                    
    }
    
    /**
     * Offers the home-shortcut reward popup to non-guest users when the launch variant from Device
     * is 3 or more and no award has been given yet. Variant 3 gets the incentivized text and an
     * extra message sent off the main thread; higher variants get the plain text. Every launch
     * that gets past the variant check is tracked, even when the award was already given.
     */
    private void checkStartedFromShortCut(){
        boolean incentivizedHomeScreenShortcutTest = false;
        if(Device.getInstance().getZContent() != null)
        {
            ZUser user = Device.getInstance().getZContent().getZUser();
            if(user != null && user.isGuest()) return;
        }
        // Example: variant 2 returns at once without tracking; variant 4 on a first shortcut
        // launch shows the plain-text popup and then tracks the launch.
        int variant = Device.getInstance().getIncentivizedShortCutLaunch();
        if(variant >= 3) {
            incentivizedHomeScreenShortcutTest = true;
        }else{
            return;
        }
        
        String message;
        // incentivizedHomeScreenShortcutTest is true whenever this line is reached, so only the
        // awarded flag decides.
        if(incentivizedHomeScreenShortcutTest && !Settings.getInstance(getApplicationContext()).isHomeShortCutAwarded()) {
            
            if(variant == 3) {
                message = getResources().getString(R.string.GamePopupView_HomeShourtCut_Incentivized_Text);
            }else {
                message = getResources().getString(R.string.GamePopupView_HomeShourtCut_Text);
            }
            this.showGamePopup(GamePopupType.HOME_SHORTCUT, message);
            
            // The awarded flag is saved right after showing, so the popup appears on one shortcut
            // launch and not on every one.
            Settings.getInstance(getApplicationContext()).setHomeShortCutAwarded(true);
            Settings.getInstance(getApplicationContext()).save();
            if(variant == 3) {
                final Map<String, String> attributes = MWMAttributesHelper.generateIncentivizedHomeShortCutMessageAttributes();
                final MWMessage mwm = new MWMessage(attributes);
                // sendSynchronously blocks, so it runs on a pooled thread; any message failure is
                // only printed.
                ThreadPoolHelper.executeOnThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            mwm.sendSynchronously();
                        }
                        catch (MWMessageException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        
        ZTracker.getInstance().trackMain("page_views","1","homescreen_shorcut",null,null,null,"launch",null,null);
    }
    
    /**
     * Shows the prompt to create a home-screen shortcut when Settings marks the user eligible and
     * HomeShortCut allows it, and only for non-guest users. The popup goes into bgFrame; each
     * button removes it and reports to HomeShortCut, passing true for the two dismissals and false
     * for confirm.
     */
    private void checkHomeShortcut(){
		if(Device.getInstance().getZContent() != null)
        {
            ZUser user = Device.getInstance().getZContent().getZUser();
            if(user != null && user.isGuest()) return;
        }
		
		if(mHomeShortCut == null) {
			mHomeShortCut = new HomeShortCut(this);
		}
		
		if(Settings.getInstance(getApplicationContext()).isHomeShortCutEligible() && mHomeShortCut.canShowHomeShortCutPopup()){
			
			// An experiment control value of 3 selects the incentivized label for tracking and,
			// below, the incentivized popup text.
			ZTracker.getInstance().trackMain("prompt","1","homescreen_shorcut",ExperimentManager.getInstance().getHomeShortCutControl() == 3?"incentivized":"non_incentivized",null,null,null,null,null);
			
			final HomeShortCutPopupView popup = new HomeShortCutPopupView(getApplicationContext());
			popup.setText(ExperimentManager.getInstance().getHomeShortCutControl() == 3?true:false);
			popup.setListener(new HomeShortCutPopupViewListener(){
				
				// No Thanks
				@Override
				public void onClose() {
					mHomeShortCut.handleHomeShortCutPopup(true);
					LobbyActivity.this.bgFrame.removeView(popup);
				}

				// Yes, create a short cut
				@Override
				public void onConfirm() {
					// Confirming marks the lobby as closing and finishes it, so onStop unregisters
					// online friends and resets Device.
					mHomeShortCut.handleHomeShortCutPopup(false);
					LobbyActivity.this.bgFrame.removeView(popup);
					ZTracker.getInstance().trackMain("prompt","1","homescreen_shorcut",null,"yes",null,"click",null,null);
					isClosing = true;
					finish();
				}

				// Cancel
				@Override
				public void onCancel() {
					mHomeShortCut.handleHomeShortCutPopup(true);
					LobbyActivity.this.bgFrame.removeView(popup);
					ZTracker.getInstance().trackMain("prompt","1","homescreen_shorcut",null,"not_now",null,"click",null,null);
				}
			});
			bgFrame.addView(popup);
			// Margins are adjusted for tablets after the view is added, and it is then raised
			// above the lobby's other children.
			TabletHelper.reMargin(getApplicationContext(), popup, false);
			popup.bringToFront();
		}	
	}

    /**
     * Called when the activity is no longer visible to the user, because another
     * activity has been resumed and this one is no longer visible
     */
    @Override
    protected void onStop()
    {
        // Polling stops while the lobby is hidden; the next onStart's checkGifts creates a fresh
        // Timer and task.
        if(giftTimer != null)
        {
            giftTimer.cancel();
            giftTimer.purge();
        }
        super.onStop();
        
        // Only a lobby that is closing for good drops its friend registration and the shared
        // Device content; a lobby merely covered by another screen keeps both.
        if(isClosing)
        {
            unregisterForOnlineFriends();
            
            if (Device.getInstance().existsZContent())
            {
                Device.getInstance().resetInstance();
            }
        }
        
        // Popups are removed and unbound on every stop, so none survives the lobby being hidden.
        // newsPopUpShown stays set, so news is not shown again by this instance.
        if (defaultPopUpView != null) {
            bgFrame.removeView(defaultPopUpView);
            defaultPopUpView.unbindDrawables();
            defaultPopUpView = null;
        }
        
        if (newsPopUpView != null) {
            bgFrame.removeView(newsPopUpView);
            newsPopUpView.unbindDrawables();
            newsPopUpView = null;
        }
        
        if (bonusPopUpView != null) {
            bgFrame.removeView(bonusPopUpView);
            bonusPopUpView.unbindDrawables();
            bonusPopUpView = null;
        }
    }    
    
    /**
     * Shows or hides the hold'em lock, the login button and, on phones only, the coming-soon
     * badge. Turning it on also dims the hold'em button with a color filter; a call with false
     * does not clear that filter.
     */
    private void setGuestMode(boolean on) 
    {
        findViewById(R.id.lobby_lock_holdem).setVisibility(on ? View.VISIBLE : View.GONE);
        findViewById(R.id.lobby_fb_login_button).setVisibility(on ? View.VISIBLE : View.GONE);
        if(!TabletHelper.isTablet())
        {
            findViewById(R.id.coming_soon_holdem).setVisibility(on ? View.VISIBLE : View.GONE);
        }
        
        if(on) {
            ImageButton ib = (ImageButton)findViewById(R.id.holdem_button);
            ib.setColorFilter(this.getResources().getColor(R.color.black_transparency), PorterDuff.Mode.SRC_ATOP);
            
            // Explicitly set this, because setColorFilter seems to set Enabled to false.
            ib.setEnabled(true);
        }
    }
    
    /**
     * Both handlers open the same locked-feature popup and differ only in the origin passed, which
     * onFBPopupCloseWithCallback later switches on.
     */
    @Override
    public void facebookLoginButtonOnClick(View v) {
        lockedFeatureOnClick(FbPopupFeatureOrigin.FB_LOGIN);        
    }
    
    @Override
	public void lockedFeatureOnClick(View view) {
		lockedFeatureOnClick(FbPopupFeatureOrigin.NONE);
	}
	
	/**
	 * Handles the new Intent from a notification
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		// Also called from onCreate with the launch intent. An intent without extras does nothing,
		// and the popup bookkeeping resets only when extras are present.
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
		    // Reset the book keeping for popups, since we reuse this activity
            // and new notifications could have come in since the last run
            AdHocNotificationRequest.bonusNotificationDisplayed = false;
            AdHocNotificationRequest.giftNotificationDisplayed = false;
            
			// FRAGMENT_KEY takes priority: when it is present only it is handled, and the
			// notificationType and showBuyChips extras are ignored.
			NotificationType notifType = (NotificationType) bundle.getSerializable("notificationType");
			if(bundle.getSerializable(FRAGMENT_KEY) != null) {
				NotificationType fragmentType = (NotificationType) bundle.getSerializable(FRAGMENT_KEY);
				// Only CHIP_GIFT has an action here; it opens the gifts screen as the gifts button
				// would.
				switch(fragmentType) {
					case CHIP_GIFT:
						giftsButtonOnClick(null);
						break;
					default:
						break;
				}
			} else {
				if(notifType != null)
				{
					switch(notifType)
					{
						// On tablets a gift notification relaunches the lobby with FRAGMENT_KEY,
						// so the relaunch lands in the branch above. Phones open the friends
						// screen on its requests tab instead.
						case CHIP_GIFT:
						    ZTracker.getInstance().trackMain("notif", null, "chip_gift", "accepted", null,null,null,null,"count");
	                        if (TabletHelper.isTablet())
	                        {                    
	                            Intent launchIntent = new Intent(getApplicationContext(), LobbyActivity.class);
	                            launchIntent.putExtra(FRAGMENT_KEY, notifType);
	                            startActivity(launchIntent);                        
	                        } else {
	                            Intent launchIntent = new Intent(getApplicationContext(), FriendsActivity.class);
	                            launchIntent.putExtra(FriendsCallbacks.TAB_KEY,FriendsTab.TAB_REQUESTS.getValue());
	                            startActivity(launchIntent);
	                        }
							break;
						case DAILY_BONUS:
						    ZTracker.getInstance().trackMain("notif", null, "daily_lottery", "accepted", null,null,null,null,"count");
							// Reruns the lottery request so the bonus is offered at once.
							checkDailyLottery();
							break;
						case BUDDY_ONLINE:
						    ZTracker.getInstance().trackMain("notif", null, "buddy", "click", null,null,null,null,"count");
							// The intent action carries the friend's name; an empty string is
							// passed when the action is missing.
							String text = "";
							if (intent.getAction() != null && intent.getAction().length()>0)
								text =intent.getAction();
							// OnlineFriendCheckDelay shows a progress dialog, waits 10 seconds,
							// then calls checkOnlineFriend with this name on the main thread.
							OnlineFriendCheckDelay delayed = new OnlineFriendCheckDelay();
							delayed.execute(text);
							break;
						default:
							break;					
					}
					// Overwriting the type with NONE means that the same intent, if handled again,
					// falls to the default case instead of repeating the action.
					intent.putExtra("notificationType", NotificationType.NONE);				
				}

	             // Runs whether or not a notification type was present, as long as FRAGMENT_KEY
	             // was absent.
	             if (bundle.containsKey("showBuyChips")) {
	                 showBuyChipsPopupView();
	             }
			}
		}
	}

	// Begins polling for gifts
    private void checkGifts()
    {
        // The first refresh runs at once (delay 0), then every GIFT_LIST_POLL_INTERVAL
        // milliseconds; with scheduleAtFixedRate, a late run is followed by quicker ones so the
        // timer catches up with its schedule.
        mGiftListChecker = new ChipGiftListChecker();
        giftTimer = new Timer();
        giftTimer.scheduleAtFixedRate(mGiftListChecker, 0, ChipGiftsUserData.GIFT_LIST_POLL_INTERVAL );       
    }

    // Before popping dialogs for chip gifts, check data to determine
    // if it's acceptable to do so.
    private void processGiftNotification() {

        // The prompt needs all of the following: gift data, a nonzero prompt type, the gift card
        // not dismissed in this process, the gift limit not reached, and more friends than gifts
        // sent. Example: 12 friends and 12 gifts sent fails the last test, so no prompt is
        // scheduled.
        int friendCount = 0;
        if(Device.getInstance().getZContent() != null && Device.getInstance().getZContent().getZFriends() != null) {
            friendCount = Device.getInstance().getZContent().getZFriends().getFriendCount();
        }
        
        if (Device.getInstance().getGiftsData() != null
                && ExperimentManager.getInstance().getPromptType() != 0
                && displayGiftCard
                && !Device.getInstance().getGiftsData().hasReachedChipGiftLimit()
                && ( friendCount > Device.getInstance().getGiftsData().giftsSentCount())) {

            // Reset the close count once a week has passed since the last reset
            Long closeDate = Settings.getInstance(this.getApplicationContext()).getChipGiftCloseDate();
            // Example: a close date eight days ago makes now minus closeDate exceed
            // WEEK_IN_MILLIS, so the count returns to 0; a close two days ago leaves the count as
            // it is.
            Long now = new Date().getTime();
            // The reset also moves the close date to now, so a new one-week window starts from
            // this visit.
            if(now - closeDate >= DateUtils.WEEK_IN_MILLIS) {
                Settings.getInstance(this.getApplicationContext()).setChipGiftCloseDate(now);
                Settings.getInstance(this.getApplicationContext()).setChipGiftCloseCount(0);
                Settings.getInstance(this.getApplicationContext()).save();
            }
                        
            // A close count of up to 4 still allows a prompt, and the fifth close blocks it until
            // the weekly reset. Prompt-time values other than 0, 1 and 2 schedule nothing.
            if(!mChipGiftNotificationShown && Settings.getInstance(this.getApplicationContext()).getChipGiftCloseCount() < 5)
            {
                // Pop a request after the delay period in accordance with the delay setting.
                switch(ExperimentManager.getInstance().getPromptTime()) {
                    case 0:
                        showDelayedGiftNotification(10000);// delay by 10 seconds
                        break;
                    case 1:
                        showDelayedGiftNotification(30000);// delay by 30 seconds
                        break;
                    case 2:
                        showDelayedGiftNotification(60000);// delay by 60 seconds
                        break;
                }
            }
        }
    }
    
    /**
     * Shows the chip gift prompt for the current prompt type.
     */
    public void showGiftNotification() {
        // Double-check to ensure that the test did not change mid-set up
        if(!mChipGiftNotificationShown && displayGiftCard) {
            // Prompt types 1 and 2 insert a gift card into the lobby. Type 3 opens the send-chips
            // screen, as a fragment on tablets or an activity on phones. Any other value shows
            // nothing and leaves mChipGiftNotificationShown unset.
            switch(ExperimentManager.getInstance().getPromptType()) {
                case 1:
                case 2: {
                    // Gift Card
                    // Note: Set CardContainer layout params, so it aligns properly
                    // with one card or two cards.  
                    if(cardsContainer.getChildCount() == DEFAULT_CARD_COUNT)
                    {
                        // Example with a count of 3: three children present means the gift card
                        // will be the fourth, so the container switches to left-centered before
                        // the insert.
                        FrameLayout.LayoutParams lobbyParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lobbyParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        cardsContainer.setLayoutParams(lobbyParams);
                    }
                    
                    ChipGiftCardView cgv = new ChipGiftCardView(this);
                    // The fixed id is how the click and close handlers find this card later.
                    cgv.setId(DEFAULT_CHIP_GIFT_CARD_ID);
                    addCardToContainer(cgv, DEFAULT_ONLINE_FRIEND_CARD_INSERTION_POINT);                        
                    TabletHelper.reMargin(this.getApplicationContext(), cgv, true);
                    
                    ZTracker.getInstance().trackMain("prompt", "1", "chip_gift", "lobby", null,null,null,null,"count");
                    
                    mChipGiftNotificationShown = true;
                }
                    break;
                case 3:
                    if(TabletHelper.isTablet()) {
                        startFragment(new SendChipsPopUpFragment());
                    }else {
                        startActivity(SendChipsPopUpActivity.class, TransitionAnimationType.ANIMATION_NORMAL);
                    }
                    ZTracker.getInstance().trackMain("prompt", "1", "chip_gift_mfs", "lobby", null,null,null,null,"count");
                    mChipGiftNotificationShown = true;
                    break;
            }
        }
    }
    
    /**
     * ChipGiftNotificationDelay is given this activity and the delay in milliseconds, for example
     * 30000 for prompt time 1.
     */
    private void showDelayedGiftNotification(int delay) {
        ChipGiftNotificationDelay chipNotification = new ChipGiftNotificationDelay(delay, this);
        chipNotification.execute();        
    }
    
    /**
     * Handle the click on the chip gift card button
     * 
     * @param v
     *            the view that was clicked
     */
    public void chipGiftCardButtonOnClick(View v)
    {    
        // Clearing the static displayGiftCard stops processGiftNotification and
        // showGiftNotification from offering the card again for the life of the process;
        // mChipGiftNotificationShown is reset because the card is being removed.
        displayGiftCard = false;
        mChipGiftNotificationShown = false;
        // Prompt type 1 leads to the friends leaderboard; any other type leads to the send-chips
        // screen.
        if(ExperimentManager.getInstance().getPromptType() == 1)
        {
            if(TabletHelper.isTablet()) {
                startFragment(new LeaderboardsFragment());
            }else {
                Intent intent = new Intent(getApplicationContext(), FriendsActivity.class);
                intent.putExtra(FriendsCallbacks.TAB_KEY, FriendsTab.TAB_LEADERBOARD.getValue());
                startActivity(intent);
            }
        } else {
            if(TabletHelper.isTablet()) {
                startFragment(new SendChipsPopUpFragment());
            }else {
                startActivity(SendChipsPopUpActivity.class, TransitionAnimationType.ANIMATION_NORMAL);
            }
        }      
        
        ChipGiftCardView cgv = (ChipGiftCardView) cardsContainer.findViewById(DEFAULT_CHIP_GIFT_CARD_ID);        
        cardsContainer.removeView(cgv);
        
        // Note: Set CardContainer layout params, so it aligns properly
        // with one card or two cards.  
        if(cardsContainer.getChildCount() == DEFAULT_CARD_COUNT)
        {
            FrameLayout.LayoutParams lobbyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Counterpart of the insert check: a removal that brings the count from 4 down to 3
            // (with a count of 3) centers the remaining cards again.
            lobbyParams.gravity = Gravity.CENTER;
            cardsContainer.setLayoutParams(lobbyParams);
        }
        ZTracker.getInstance().trackMain("prompt", "1", "chip_gift", "lobby", null,null,"clicked",null,"count");
    }
    
    /**
     * Handle the click on the close button for the chip gift card
     * 
     * @param v the view that was clicked
     */
    public void chipGiftCardCloseButtonOnClick(View v)
    {
        // Same reset as the click handler, but this path is recorded as an opt-out and counts
        // toward the weekly limit.
        displayGiftCard = false;
        mChipGiftNotificationShown = false;
        ChipGiftCardView cgv = (ChipGiftCardView) cardsContainer.findViewById(DEFAULT_CHIP_GIFT_CARD_ID);
        removeCardFromContainer(cgv);
        
        // Note: Set CardContainer layout params, so it aligns properly
        // with one card or two cards.  
        if(cardsContainer.getChildCount() == DEFAULT_CARD_COUNT)
        {
            FrameLayout.LayoutParams lobbyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lobbyParams.gravity = Gravity.CENTER;
            cardsContainer.setLayoutParams(lobbyParams);
        }
        
        // Each close adds one to the persisted count and moves the close date to now, which
        // restarts the one-week window that processGiftNotification checks; five closes within it
        // stop the prompt.
        Settings.getInstance(this.getApplicationContext()).setChipGiftCloseCount(Settings.getInstance(this.getApplicationContext()).getChipGiftCloseCount() + 1);
        Settings.getInstance(this.getApplicationContext()).setChipGiftCloseDate(new Date().getTime());
        Settings.getInstance(this.getApplicationContext()).save();
        
        ZTracker.getInstance().trackMain("opt_out", "1", "chip_gift", "lobby", null,null,null,null,"count");
    }

    private void startNotificationService() {
        Settings settingsInstance = Settings.getInstance(getApplicationContext());
        // Tracks state 1 and starts the service when either notification type is enabled;
        // otherwise it only tracks state 0.
        if(settingsInstance.isNotifyFreeChips() || settingsInstance.isNotifyBuddyOnline()) {
            ZTracker.getInstance().trackMain("options","1","push_notif","free_chips",null,null,"state",null,"count");
            startService(new Intent(getApplicationContext(), LivePokerNotificationService.class));
        }else {
            ZTracker.getInstance().trackMain("options","0","push_notif","free_chips",null,null,"state",null,"count");
        }
    }
    
	/**
	 * Checks to see if news has been downloaded from zNet
	 */
	private void checkNews() {
        // Shows one NEWS popup for each item, but only once per lobby instance. Each popup
        // overwrites newsPopUpView, so only the last one shown stays referenced by the activity.
        LinkedList<ZNews> znewsList = (LinkedList<ZNews>) Device.getInstance().getZContent().getZNews();        
        
        if(znewsList != null && !newsPopUpShown) {
            for(ZNews znews : znewsList) {
                showGamePopup(GamePopupView.GamePopupType.NEWS, znews);
            }

            newsPopUpShown = true;
        }
	}
	/**
	 * Set once news popups have been shown; bonusPopUpShown below is set by showGamePopup whenever
	 * an upgrade bonus popup is created.
	 */
	private boolean newsPopUpShown = false;
	private boolean bonusPopUpShown = false;
		
	/**
	 * Retreives the upgrade bonus used to populate the UpgradeBonusPopUp dialog
	 */
	private void checkBonus() {
        // The upgrade bonus popup appears only for a positive bonus and only once, since
        // showGamePopup marks it shown.
        Double bonus = Device.getInstance().getZContent().getZUpgradeBonus();
        
        if(bonus != null && bonus > 0 && !bonusPopUpShown) {
            showGamePopup(GamePopupView.GamePopupType.UPGRADE_BONUS, bonus);
        }
	}	
    
	/**
	 * Get data from the client and update the display to reflect total players.
	 */
	private void updateNumberOfPlayersOnline() {  
	    // Falls back to 0 when there is no registration data. Grouping follows the default locale,
	    // so 1234567 becomes 1,234,567 in an English locale before it is placed into the
	    // players_online string.
	    long numberOfPlayers = Device.getInstance().getZContent().getZReg() != null ? 
                                Device.getInstance().getZContent().getZReg().getTotalUsers():0;  
	    NumberFormat formatter = NumberFormat.getInstance();
	    formatter.setGroupingUsed(true);
	    final String formattedNumberOfPlayersOnline = formatter.format(numberOfPlayers);		
		playersOnline.setText(getString(R.string.players_online, formattedNumberOfPlayersOnline));		
	}
	
	private void rating() {
		// The Rating object is created once and reused; the delayed popup is started only when it
		// allows the popup.
		if(mRating == null) {
			mRating = new Rating(this);
		}
		
		if(mRating.canShowRatingPopup()){
			// show the rating popup after a delay
			RatingPopupDelay ratingPopupDelay = new RatingPopupDelay();
			ratingPopupDelay.execute();
		}
	}
	
	/**
	 * Show Rating popup at somehow appropriate time
	 */
	private void showRatingPopup() {
		// An experiment control value of 3 chooses the alternate text. Every button removes the
		// popup from bgFrame; the Rating object is passed true for the two dismissals and false
		// for confirm.
		final RatingPopupView popup = new RatingPopupView(getApplicationContext());
		popup.setText(ExperimentManager.getInstance().getRateControl() == 3?true:false);
		popup.setListener(new RatingPopupViewListener(){

			// No Thanks
			@Override
			public void onClose() {
				mRating.handleRatingPopup(true);		
				LobbyActivity.this.bgFrame.removeView(popup);
			}

			// Yes, show web
			@Override
			public void onConfirm() {
				mRating.handleRatingPopup(false);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://market.android.com/details?id=com.meldelix.livepoker"));
				// Started for a result, so returning from the store page goes through
				// onActivityResult, which sends the user to LoadingActivity.
				startActivityForResult(i, LAUCH_WEB_RESULT);
				LobbyActivity.this.bgFrame.removeView(popup);
			}

			// Remind me later
			@Override
			public void onCancel() {
				mRating.handleRatingPopup(true);
				LobbyActivity.this.bgFrame.removeView(popup);
			}
		});
		bgFrame.addView(popup);
		TabletHelper.reMargin(getApplicationContext(), popup, false);
		popup.bringToFront();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent )
	{
		// Any other request code goes to the superclass.
		if(requestCode == LAUCH_WEB_RESULT )
		{
			startActivity(LoadingActivity.class,TransitionAnimationType.NONE);
		} else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Creates a popup and stores it in the field for its kind (news, upgrade bonus, or any other
	 * type). It then attaches a listener, adds the popup centered in bgFrame and shows it with
	 * formatArgs. For NEWS, formatArgs[0] must be a ZNews, which the listener keeps for its link
	 * button.
	 */
	private void showGamePopup(GamePopupType theType, Object... formatArgs) {
		GamePopupView popUp;
		
		switch(theType) {
		    case NEWS:
		        newsPopUpView = new GamePopupView (this.getApplicationContext());
		        popUp = newsPopUpView;
		        break;
            case UPGRADE_BONUS:
        		// Setting the flag here means any upgrade bonus popup, however it was reached,
        		// blocks the next one from checkBonus.
        		bonusPopUpShown = true;
            	bonusPopUpView = new GamePopupView (this.getApplicationContext());
            	popUp = bonusPopUpView;
            	break;
            default:
                defaultPopUpView = new GamePopupView (this.getApplicationContext());
                popUp = defaultPopUpView;
                break;
		}

	    // Create layout
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.WRAP_CONTENT,
	            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	    
	    // Only news popups hand their ZNews to the listener; for every other type goToNewsLink
	    // just closes the popup.
	    if(theType.equals(GamePopupView.GamePopupType.NEWS)) {
	        popUp.setGamePopupViewListener(new LobbyActivityPopUpListener(this, popUp, (ZNews)formatArgs[0]));
	    } else {
	        popUp.setGamePopupViewListener(new LobbyActivityPopUpListener(this, popUp, null));
	    }
	    
	    bgFrame.addView(popUp, params);
	    // Show the popup
	    popUp.show(theType, formatArgs);
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home clears isClosing. Back first dismisses a default popup, then the player stats
        // popup, then the buy-chips popup, each time consuming the key. Only when none is open
        // does back mark the lobby as closing and pass the key on to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
            isClosing = false;
            break;

        case KeyEvent.KEYCODE_BACK:
            if (defaultPopUpView != null) {
                bgFrame.removeView(defaultPopUpView);
                defaultPopUpView.unbindDrawables();
                defaultPopUpView = null;
                return true;
            }
            if(playerStatsPopupView.getVisibility() == View.VISIBLE){
                playerButtonOnClick(playerStatsPopupView);
                return true;
            }
            else if(buyChipsPopupView != null)
            {
                removeBuyChipsPopupView();
                return true;
            } else {
            	isClosing = true;
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    } 
    
    private void registerForOnlineFriends()
    {
		// register for online friends
		ZUser zuser = Device.getInstance().getZContent().getZUser();
		// The registered check makes repeated onStart calls register only once; the unregister
		// below mirrors it.
		if (zuser != null && !zuser.isRegisteredForOnlineFriends())
		{
			Log.d(TAG, "registerForOnlineFriends");
			zuser.registerForOnlineFriends(this);
		}
    }
    
    private void unregisterForOnlineFriends()
    {
        // unregister for online friends
        ZUser zuser = Device.getInstance().getZContent().getZUser();
        if (zuser != null && zuser.isRegisteredForOnlineFriends())
        {
            Log.d(TAG, "unregisterForOnlineFriends");
            zuser.unregisterForOnlineFriends();
        }
    }
    
    private void checkDailyLottery()
	{
		// Builds the lottery URL from the encoded access token for signed-in users, or from the
		// device uuid for guests. If neither is available url stays null and no request is sent.
		// The response goes to DailyLotteryRequestListener.
		String url = null;
		ZContent content = Device.getInstance().getZContent();
		ZUser zuser = content.getZUser(); 
		DailyLotteryRequestListener listener = new DailyLotteryRequestListener(this);
        if(zuser != null && !zuser.isGuest())
        {
            String accessToken = PokerFacebookClient.getInstance().getEncodedAccessToken();
			if (accessToken != null)
			{
				// The token is appended as an access_token query parameter after the DAILY_LOTTERY
				// root.
				url = URLHelper.getURLRoot("DAILY_LOTTERY") + "&access_token=" + accessToken;
			}
        }
        else
        {
            // guest user, so lets pass in the IPID
            String ipid = ZUuidManager.getUuid(getApplicationContext());
            if (ipid != null)
            {
                url = URLHelper.getURLRoot("DAILY_LOTTERY") + "&ipid=" + ipid;
            }
        }
        
		if (url != null)
		{
			HTTPRequestForJSON httpRequestForJSON = new HTTPRequestForJSON(url, null, true);
			httpRequestForJSON.send(listener);
		}
	}

    // count how many friends are at tables
    private void trackFriendsAtTables()
	{
	    // This runnable is declared here to save having to do the expensive call processing right away
        this.mFindFriendsAtTablesRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    OnlineFriendsController ofc = Device.getInstance().getZContent().getZUser()
                            .getZoomController();

                    // Attaches the lobby as listener only if none is set, so an existing listener
                    // is not replaced.
                    if (ofc.getListener() == null)
                    {
                        ofc.setListener(LobbyActivity.this);
                    }

                    // The tracked value is this set's size, so a friend is counted once no matter
                    // how often the controller lists them.
                    Set<OnlineFriend> friendsAtTables = new HashSet<OnlineFriend>();

                    // cycle through friends online
                    for (OnlineFriend oFriend : ofc.getOnlineFriends())
                    {
                        if (!oFriend.getRoomInfo().isLobby())
                        {
                            friendsAtTables.add(oFriend);
                        }
                    }
                    ZTracker.getInstance().trackMain("play_with_friends", String.valueOf(friendsAtTables.size()),
                            "friends_at_tables", null, null);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "error tracking friends at tables", ex);
                }
            }
        };

        // Delay this by x seconds so that other, more important, procedures can occur first
        this.mFindFriendsPostDelayedHandler.postDelayed(this.mFindFriendsAtTablesRunnable, TRACK_FRIENDS_AT_TABLES_DELAY);
    }
    
    // Helpers for containing version of cardsContainer
    private void addCardToContainer(View cardView, int cardContainerIndex)
    {
        // Inserting at an index shifts later children right; the callers pass index 1.
        cardsContainer.addView(cardView, cardContainerIndex);
    }
    
    private void removeCardFromContainer(View cardView)
    {
        cardsContainer.removeView(cardView);
    }
    
    // Button click handlers
    /**
     * Handles the click on the play now button
     * 
     * @param v
     *            the view that was clicked
     */
    public void playNowButtonOnClick(View v)
    {
        // The plain click handler always runs the guest chip check.
        playNowButtonOnClick(v, false);
    }
    
    public void playNowButtonOnClick(View v, boolean bypassGuestChipsCheck)
    {
        // A guest whose chip limit is at or below their current points is sent to the
        // locked-feature popup instead. Example: limit 5000 with 5000 points blocks play. A bypass
        // call skips the check.
        if (!bypassGuestChipsCheck) 
        {
	        ZContent contentInst = Device.getInstance().getZContent();
	        if (null != contentInst)
	        {
	            ZUser zuserInst = contentInst.getZUser();
	            if (null != zuserInst && zuserInst.isGuest())
	            {
	                LoginInfo loginInfo = Device.getInstance().getService()
	                .getLoginInfo();
	                long currentPoints = loginInfo.getPoints();
	                if (zuserInst.getChipLimit() <= currentPoints)
	                {
	                    lockedFeatureOnClick(FbPopupFeatureOrigin.PLAY_NOW);
	                    return;
	                }
	            }
	        }
        }
        
        SoundManager.play(getApplication(), R.raw.button_click);
        ZTracker.getInstance().trackMain("page_views","1","play_now",null,null);
        
        // Starts a challenge game in play-now mode, then finishes the lobby.
        Intent intent = new Intent(getApplicationContext(), LivePokerGameActivity.class);
        intent.putExtra("playNow", true);
        IntentExtraDataHelper.putExtraData(intent, "gameType", GameType.CHALLENGE);
        startActivity(intent);
        finish();        
    }
   
    @Override
    public void onFBPopupCloseWithCallback(FbPopupFeatureOrigin fbOrigin) {
        // After the popup closes, play now and tournament are retried with the guest chip check
        // bypassed, so the user is not sent back to the same popup; other origins only remove it.
        removePlayWithFBPopUp();
        switch(fbOrigin) {
            case PLAY_NOW:                
                playNowButtonOnClick(null, true);
                break;
            case TOURNAMENT:
                sitNGoTournamentButtonOnClick(null, true);
                break;
        }
    }    
    
    /**
     * Handles the click on the hold em tables button
     * 
     * @param v
     *            the view that was clicked
     */
    public void holdEmTablesButtonOnClick(View v)
    {
        // Guest should not hit this, but check anyway
        if(!Device.getInstance().getZContent().getZUser().isGuest()) {
            // The lobby finishes first; then either the failed-to-get-tables popup is shown, or
            // the challenge table selection opens with a fade.
            finish();
            SoundManager.play(getApplication(), R.raw.button_click);
            ZTracker.getInstance().trackMain("page_views","1","hold_em_tables",null,null);
            if(Device.getInstance().getZContent().getChallengeTables() == null)
            {
                showGamePopup(GamePopupType.FAILED_TO_GET_TABLES, (Object[]) null);
            }else {
                Intent intent = new Intent(getApplicationContext(), ChallengeTableSelectionActivity.class);
                IntentExtraDataHelper.putExtraData(intent, "gameType", GameType.CHALLENGE);
                switchToActivity(intent, TransitionAnimationType.ANIMATION_FADE);
                overridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            // Guests only see the locked-feature popup.
            lockedFeatureOnClick(FbPopupFeatureOrigin.HOLDEM_TABLES);
        }
    }
    
    
    /**
     * Handles the click on the tournaments table button
     * 
     * @param v
     *            the view that was clicked
     */
    public void sitNGoTournamentButtonOnClick(View v)
    {
        sitNGoTournamentButtonOnClick(v, false);
    }
    
    public void sitNGoTournamentButtonOnClick(View v, boolean bypassGuestChipsCheck)
    {
        ZContent contentInst = null;
        ZUser zuserInst = null;
        // Same guest chip check as play now: a guest whose chip limit is at or below their points
        // gets the locked-feature popup tagged TOURNAMENT.
        if (!bypassGuestChipsCheck) 
        {
	        contentInst = Device.getInstance().getZContent();
	        if (null != contentInst)
	        {
	            zuserInst = contentInst.getZUser();
	            if (null != zuserInst && zuserInst.isGuest())
	            {
	                LoginInfo loginInfo = Device.getInstance().getService()
	                .getLoginInfo();
	                long currentPoints = loginInfo.getPoints();
	                if (zuserInst.getChipLimit() <= currentPoints)
	                {
	                    lockedFeatureOnClick(FbPopupFeatureOrigin.TOURNAMENT);
	                    return;
	                }
	            }
	        }
        }
        
        finish();
        
        SoundManager.play(getApplication(), R.raw.button_click);
        ZTracker.getInstance().trackMain("page_views","1","tournaments",null,null);
        
        // Without tournament tables the failure popup is shown; otherwise tournament table
        // selection opens with a fade.
        if(Device.getInstance().getZContent().getTournamentTables() == null)
        {
            showGamePopup(GamePopupType.FAILED_TO_GET_TABLES, (Object[]) null);
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), TournamentTableSelectionActivity.class);
            IntentExtraDataHelper.putExtraData(intent, "gameType", GameType.TOURNAMENT);
            switchToActivity(intent, TransitionAnimationType.ANIMATION_FADE);
            overridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
    
    /**
     * Static and holding only weak references, so a popup that outlives the lobby does not keep
     * the activity, view or news item in memory. Only goToNewsLink and close do anything; the
     * other callbacks are empty.
     */
    private static class LobbyActivityPopUpListener implements GamePopupViewListener 
    {
        WeakReference<LobbyActivity> theActivity;
        WeakReference<GamePopupView> theView;
        WeakReference<ZNews> znews;
        
        public LobbyActivityPopUpListener(LobbyActivity activity, GamePopupView popUpView, ZNews znews)
        {
            this.theActivity = new WeakReference<LobbyActivity>(activity);
            this.theView = new WeakReference<GamePopupView>(popUpView);            
            // znews stays null for popups other than news, so goToNewsLink then only closes.
            if(znews != null) {
                this.znews = new WeakReference<ZNews>(znews);
            }
        }

        @Override
        public void goToBuyChips()
        {
        }

        @Override
        public void goToInviteFriendsByEmail()
        {
        }
        
        @Override
        public void goToInviteFriendsBySMS()
        {
        }
        
        @Override
        public void goToNewsLink()
        {
            // Closes first, then opens the news item's button URL in whichever app handles
            // ACTION_VIEW; failures, such as no app to handle it, are logged.
            close();
            if(this.znews != null)
            {
                String url = this.znews.get().getButtonURL();
                if(url != null)
                {
                    try{
                        theActivity.get().startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(url)));
                    }catch(Exception ex){
                        Log.e(TAG, "Exception following News Link", ex);
                    }
                    
                }
            }           
        }        

        @Override
        public void returnToMenu()
        {
        }  
        
        @Override
        public void setNotifOptIn(boolean isOptedIn)
        {
        }        

        @Override
        public void close()
        {
            // Removes the view from bgFrame and clears the activity field for its popup type. A
            // news popup clears newsPopUpView only while that field still holds this same view; an
            // upgrade bonus or other popup clears its field whenever the field is set. Then the
            // view is unbound and its reference dropped.
            theActivity.get().bgFrame.removeView(this.theView.get());
            // clean up references
            if(this.theView.get() != null) { 
                if(this.theView.get().getPopupType() == GamePopupType.NEWS) {
                    if(theActivity.get().newsPopUpView == this.theView.get()) {
                        theActivity.get().newsPopUpView.unbindDrawables();
                        theActivity.get().newsPopUpView = null;
                    }
                } else if(this.theView.get().getPopupType() == GamePopupType.UPGRADE_BONUS 
                        && theActivity.get().bonusPopUpView != null) {
                    theActivity.get().bonusPopUpView.unbindDrawables();
                    theActivity.get().bonusPopUpView = null;
                }else if(theActivity.get().defaultPopUpView != null){
                    theActivity.get().defaultPopUpView.unbindDrawables();
                    theActivity.get().defaultPopUpView = null;
                }
                this.theView.get().unbindDrawables();
                this.theView = null;
            }
        }
    }
    
    private void checkFreeChipsOptIn()
    {
        Settings settingsInstance = Settings.getInstance(getApplicationContext());
        // Re-enables each notification type unless the user turned it off by hand, and saves only
        // if something changed.
        boolean isValueChanged = false;
        if(!settingsInstance.isFreeChipsManuallyDisabled() && !settingsInstance.isNotifyFreeChips())
        {
            isValueChanged = true;
            settingsInstance.setNotifyFreeChips(true);
        }
        if(!settingsInstance.isBuddyOnlineManuallyDisabled() && !settingsInstance.isNotifyBuddyOnline()){
            isValueChanged = true;
            settingsInstance.setNotifyBuddyOnline(true);
        }
        if(isValueChanged) {
            settingsInstance.save();
        }
    }
    
    private void checkOnlineFriend(String name)
    {
		// Matches the notified name against the first names on the lobby's friend cards, ignoring
		// case and surrounding spaces on both sides. The first match joins that friend's room as a
		// challenge game. With no match, the friends leaderboard opens with the missed-buddy flag.
		Collection<OnlineFriendCardView> friendCards = getFriendCards();

		for(OnlineFriendCardView friendCard : friendCards)
		{
			OnlineFriend onlineFriend = (OnlineFriend) friendCard.getTag();
			
			if(onlineFriend.getFristName().toString().trim().equalsIgnoreCase(name.trim()))
			{
				ZTracker.getInstance().trackMain("notif", null, "buddy", "buddy_active", null,null,null,null,"count");
				Intent intent = new Intent(getApplicationContext(), LivePokerGameActivity.class);	            
				intent.putExtra("serverId", onlineFriend.getRoomInfo().getServerId());	        
				intent.putExtra("roomId", onlineFriend.getRoomInfo().getRoomId());	        
				intent.putExtra("friendId", onlineFriend.getUid());
				IntentExtraDataHelper.putExtraData(intent, "gameType", GameType.CHALLENGE);
				startActivity(intent);
				return;
			}
		}
		ZTracker.getInstance().trackMain("notif", null, "buddy", "missed_buddy", null,null,null,null,"count");
		// We must have reached this point because the notified friend couldn't be found at a challenge table, so open Friends LeaderBoard
		Intent launchIntent = new Intent(getApplicationContext(), FriendsActivity.class);
		launchIntent.putExtra(FriendsCallbacks.TAB_KEY,FriendsTab.TAB_LEADERBOARD.getValue());
		launchIntent.putExtra(FriendsCallbacks.BUDDY_MISSED_KEY, true);		
		startActivity(launchIntent);
    }

    /**
     * Shows an indeterminate loading dialog and sleeps 10 seconds on a background thread. Then, on
     * the main thread, it dismisses the dialog and passes the name on to checkOnlineFriend.
     */
    private class OnlineFriendCheckDelay extends AsyncTask<String, Void, String>
    {
    	private ProgressDialog progressDialog;
    	@Override
    	protected void onPreExecute() {    		
    		super.onPreExecute();
    		progressDialog = ProgressDialog.show(com.meldelix.livepoker.presentation.LobbyActivity.this, "", LivePokerApplication.getContext().getString(R.string.loading), true);
    	}
    	
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			// An interrupt cuts the wait short, but the name is still returned and checked.
			return params[0];
		}   
    	
		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			checkOnlineFriend(result);
		}
    }
    
    /**
     * ChipGiftListChecker - a scheduled task for checking active gift list
     */
    private class ChipGiftListChecker extends TimerTask {

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run() {
            // The timer thread only hands the work off; the refresh runs on the pool, and any
            // exception from it is printed there.
            ThreadPoolHelper.executeOnThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (Device.getInstance().getGiftsData() != null) {
                            Device.getInstance().getGiftsData().refreshGiftsList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }    
    
    /**
     * Clears the daily bonus notification once a bonus has been granted from the lobby.
     */
    public void removeDailyLotteryNotifications()
    {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(LivePokerNotificationService.NOTIFCATION_ID_DAILY_BONUS);
    }
    
    /**
     * Handles the lottery response. When DAILY_LOTTERY.err is 1 and res.bonus is positive, it adds
     * the bonus to the stored points, opens DailyChipBonusActivity with the amount and clears the
     * daily bonus notification.
     */
    private class DailyLotteryRequestListener implements HTTPRequestForJSON.HTTPRequestForJSONListener
    {
        WeakReference<LobbyActivity> theActivity;

        public DailyLotteryRequestListener(LobbyActivity activity)
        {
            this.theActivity = new WeakReference<LobbyActivity>(activity);
        }

        @Override
        public void onSuccess(HTTPRequestForJSON request, JSONObject jsonObject)
        {
            try
			{
				long bonus;
				// Short-circuit && means the bonus is read only when err is 1. Example: a bonus of
				// 500 on 10000 points leaves 10500 before the bonus screen opens.
				if(jsonObject.getJSONObject("DAILY_LOTTERY").getInt("err") == 1 &&
                    (bonus = jsonObject.getJSONObject("DAILY_LOTTERY").getJSONObject("res").getInt("bonus")) > 0)
				{
					LoginInfo loginInfo = Device.getInstance().getService().getLoginInfo();
					if (loginInfo != null)
					{
						loginInfo.setPoints(loginInfo.getPoints() + bonus);
					}
					
                    Intent intent = new Intent(theActivity.get().getApplicationContext(),
                        DailyChipBonusActivity.class);
                    intent.putExtra(DailyChipBonusActivity.INTENT_EXTRA_BONUS_NAME, bonus);
                    switchToActivity(intent, TransitionAnimationType.ANIMATION_NORMAL);
                    removeDailyLotteryNotifications();
				}
			}
			catch (Exception e)
			{
				// Missing keys or a cleared activity reference end up here and are only printed.
				e.printStackTrace();
			}
        }

        @Override
        public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception)
        {
            // A failed request is only logged; the lobby shows nothing.
            Log.e(TAG, "Exception executing JSON Request", exception);
        }
    }

    @Override
    public void onDisconnected(OnlineFriendsController onlineFriendsController)
    {
        // Removes every friend card, so the lobby shows no friends while disconnected; each
        // removal rechecks the container's alignment.
        Collection<OnlineFriendCardView> friendCards = getFriendCards();
        for (OnlineFriendCardView friendCard : friendCards)
        {
            OnlineFriend onlineFriend = (OnlineFriend) friendCard.getTag();
            this.removeOnlineFriendCard(onlineFriend);
        }
    }

    @Override
    public void onFriendOnline(OnlineFriendsController onlineFriendsController, OnlineFriend onlineFriend)
    {
        // Only a friend at a hold'em table gets a card.
        if (onlineFriend.getRoomInfo().isHoldEmTable())
        {
            this.addOnlineFriendCard(onlineFriend);
        }
    }

    @Override
    public void onFriendOffline(OnlineFriendsController onlineFriendsController, OnlineFriend onlineFriend)
    {
        this.removeOnlineFriendCard(onlineFriend);
    }

    @Override
    public void onFriendUpdated(OnlineFriendsController onlineFriendsController, OnlineFriend onlineFriend)
    {
        // Keeps cards in step with the friend's room: at a hold'em table the card is updated or
        // added, and anywhere else an existing card is removed.
        if (onlineFriend.getRoomInfo().isHoldEmTable())
        {
            if (this.containsOnlineFriendCard(onlineFriend))
            {
                this.updateOnlineFriendCard(onlineFriend);
            }
            else
            {
                this.addOnlineFriendCard(onlineFriend);
            }
        }
        else if (this.containsOnlineFriendCard(onlineFriend))
        {
            this.removeOnlineFriendCard(onlineFriend);
        }
    }

    private boolean containsOnlineFriendCard(OnlineFriend onlineFriend)
    {
        // Looks up by tag, which addOnlineFriendCard sets to the OnlineFriend; findViewWithTag
        // compares tags with equals.
        return cardsContainer.findViewWithTag(onlineFriend) != null;
    }

    private void addOnlineFriendCard(OnlineFriend onlineFriend)
    {
        // Note: Set CardContainer layout params, so it aligns properly
        // with one card or two cards.  
        if(cardsContainer.getChildCount() == DEFAULT_CARD_COUNT)
        {
            // Same left-centered switch as the gift card: the container is realigned just before
            // it grows past DEFAULT_CARD_COUNT.
            FrameLayout.LayoutParams lobbyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lobbyParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            cardsContainer.setLayoutParams(lobbyParams);
        }
        
        OnlineFriendCardView friendCard = new OnlineFriendCardView(this);
        TabletHelper.reMargin(this.getApplicationContext(), friendCard, true);
        
        friendCard.configureWithOnlineFriend(onlineFriend);
        // Tagging the card with its friend is what lets contains, update and remove find it later.
        friendCard.setTag(onlineFriend);
        addCardToContainer(friendCard, DEFAULT_ONLINE_FRIEND_CARD_INSERTION_POINT);
    }

    private void removeOnlineFriendCard(OnlineFriend onlineFriend)
    {
        // After the removal the count is checked again; falling back to DEFAULT_CARD_COUNT centers
        // the container.
        OnlineFriendCardView friendCard = (OnlineFriendCardView) cardsContainer.findViewWithTag(onlineFriend);
        removeCardFromContainer(friendCard);
        
        // Note: Set CardContainer layout params, so it aligns properly
        // with one card or two cards.  
        if(cardsContainer.getChildCount() == DEFAULT_CARD_COUNT)
        {
            FrameLayout.LayoutParams lobbyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lobbyParams.gravity = Gravity.CENTER;
            cardsContainer.setLayoutParams(lobbyParams);
        }
    }

    private void updateOnlineFriendCard(OnlineFriend onlineFriend)
    {
        // Callers either check containsOnlineFriendCard first or pass friends taken from existing
        // cards, so a matching card exists.
        OnlineFriendCardView friendCard = (OnlineFriendCardView) cardsContainer.findViewWithTag(onlineFriend);
        friendCard.configureWithOnlineFriend(onlineFriend);
    }

    public void onlineFriendCardButtonOnClick(View v)
    {
        // The clicked button's tag holds its card, and the card's tag holds the friend; the
        // friend's server, room and uid are passed to the game activity as a challenge game.
        OnlineFriendCardView friendCard = (OnlineFriendCardView) v.getTag();
        OnlineFriend onlineFriend = (OnlineFriend) friendCard.getTag();
        Intent intent = new Intent(getApplicationContext(), LivePokerGameActivity.class);

        intent.putExtra("serverId", onlineFriend.getRoomInfo().getServerId());
        intent.putExtra("roomId", onlineFriend.getRoomInfo().getRoomId());
        intent.putExtra("friendId", onlineFriend.getUid());
        IntentExtraDataHelper.putExtraData(intent, "gameType", GameType.CHALLENGE);
        startActivity(intent);

        ZTracker.getInstance().trackMain("play_with_friends", "1", "clicked_join", null, null);
    }

    @Override
    public void onComplete(ZFriends zFriends, Collection<ZFriend> updatedFriends)
    {
        // After the superclass handles the friend update, every friend card is reconfigured, and
        // the online-friends controller, if there is one, reconnects.
        super.onComplete(zFriends, updatedFriends);

        Collection<OnlineFriendCardView> friendCards = getFriendCards();
        for (OnlineFriendCardView friendCard : friendCards)
        {
            OnlineFriend onlineFriend = (OnlineFriend) friendCard.getTag();
            this.updateOnlineFriendCard(onlineFriend);
        }    

        if (Device.getZoomController() != null)
        {
					Device.getZoomController().reconnect();
        }
    }
    
    @Override
    public void onLogoutBegin()
    {
		// Unregisters online friends as soon as logout starts, not only when the lobby closes.
		super.onLogoutBegin();
		unregisterForOnlineFriends();
	}
    
    /**
     * Static, so the initial chip count is tracked once per process rather than once per lobby.
     */
    private static boolean mHasTrackedInitialChipCount = false;
    private void trackInitialUserProfileStats() 
    {
      LoginInfo loginInfo = Device.getInstance().getService().getLoginInfo();
      if (loginInfo != null)
      {
        Long points = loginInfo.getPoints();
  			if (!mHasTrackedInitialChipCount)
  			{
  			  ZTracker.getInstance().trackMain("page_views",  points.toString(), "get_more_chips", null, null);
  				mHasTrackedInitialChipCount = true;
  			}
      }
    }
    
    private Collection<OnlineFriendCardView> getFriendCards()
    {
        // Scans direct children only, keeping the friend cards; since a new set is returned,
        // callers can remove cards from the container while they iterate it.
        Set<OnlineFriendCardView> friendCards = new HashSet<OnlineFriendCardView>();
        for (int childIndex = 0; childIndex < cardsContainer.getChildCount(); childIndex++)
        {
            View card = cardsContainer.getChildAt(childIndex);
            if (card instanceof OnlineFriendCardView)
            {
                OnlineFriendCardView friendCard = (OnlineFriendCardView) card;
                friendCards.add(friendCard);
            }
        }

        return friendCards;
    }
    
    /**
     * Waits 30 seconds, then checks every 500 ms until the lobby has window focus or is finishing;
     * onPostExecute shows the popup only if the lobby is not finishing.
     */
    private class RatingPopupDelay extends AsyncTask<Void,Void,Void>
    {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		try {
    			Thread.sleep(30000);
    			// Keeps the background thread waiting while another screen or dialog holds focus,
    			// so the popup is added only to a focused lobby. It stops once the lobby is finishing.
    			while(!LobbyActivity.this.hasWindowFocus() && !LobbyActivity.this.isFinishing()){
    				Thread.sleep(500);
    			}
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {			
    		super.onPostExecute(result);
    		// A lobby that finished during the wait gets no popup.
    		if(!LobbyActivity.this.isFinishing()) {
    			showRatingPopup();
    		}
    	}
    }
}
