package com.meldelix.livepoker.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.ChipGiftsUserData;
import com.meldelix.livepoker.LivePokerListener;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.customviews.BuyChipsPopupView;
import com.meldelix.livepoker.presentation.customviews.BuyChipsPopupView.BuyChipsPopupViewListener;
import com.meldelix.livepoker.presentation.customviews.BuyChipsPopupView.PopupMessage;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.MenuBarView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBPopupView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBPopupView.FbPopupFeatureOrigin;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBTablePopupView;
import com.meldelix.livepoker.presentation.customviews.PlayerStatsPopupView;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.PlayWithFBPopupViewListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZFriends;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;

import java.util.Collection;

/**
 * Activity that manages the menu bar view and the popups and fragments opened from it.
 * 
 */
public abstract class MenuBarActivity extends ScreenActivity
	implements ZFriends.ZFriendsRequestListener, LivePokerListener, ChipGiftsUserData.ChipGiftsListener,
	  PlayWithFBPopupViewListener
{
	/**
	 * Phone-only blocker shown behind modal popups.
	 */
	protected FrameLayout bgNoClickFrame;

	/**
	 * View that displays the buy chips popup
	 */
	protected BuyChipsPopupView buyChipsPopupView;
	protected GamePopupView buyChipsErrorPopup;

	/**
	 * Root frame for modal views
	 */
	protected FrameLayout bgFrame;

	/**
	 * View that displays player statistics and popup
	 */
	protected PlayerStatsPopupView playerStatsPopupView;

	/**
	 * Guest Flow Component
	 */
	protected PlayWithFBPopupView playWithFBPopupView;

	public static float GUEST_COMING_SOON_TEXT_ALPHA = 15;

	/**
	 * Indicate if the connection was lost and we are already showing the dialog
	 */
	protected boolean lostConnectionDialogShowing = false;

	/**
	 * Frame shown behind opened fragments; clicking it closes them
	 */
	protected FrameLayout fragmentCloseFrame;

	/**
	 * May be null in layouts without a menu bar. Several lifecycle steps are skipped in that case.
	 */
	protected MenuBarView menuBarView;

	/**
	 * The one fragment currently opened from the menu bar, or null when none is open.
	 */
	protected Fragment currentFragment = null;

	/**
	 * The root view id for the activity
	 */
	protected int rootViewId = 0;

	/**
	 * Receive request count from users
	 */
	@Override
	public void updateRequestsCount(int count)
	{
		// Counts that arrive while there is no menu bar are dropped.
		if(menuBarView != null)
		{
			menuBarView.updateGiftCount(count);
		}
	}

	/**
	 * Receive requests list from other users, not implemented
	 */
	@Override
	public void receiveRequestsList() {}

	public void facebookLoginButtonOnClick(View view)
	{
		lockedFeatureOnClick(FbPopupFeatureOrigin.FB_LOGIN);
	}

	public void lockedFeatureOnClick(View view)
	{
		lockedFeatureOnClick(FbPopupFeatureOrigin.NONE);
	}

	public void lockedFeatureOnClick(FbPopupFeatureOrigin clickOrigin)
	{
		// While a Facebook popup is open, any locked feature click closes it instead of opening
		// another.
		if(this.playWithFBPopupView != null)
		{
			this.removePlayWithFBPopUp();
		}
		else
		{
			// Only PLAY_NOW and TOURNAMENT use the table variant of the popup.
			if(clickOrigin== FbPopupFeatureOrigin.PLAY_NOW ||
			   clickOrigin== FbPopupFeatureOrigin.TOURNAMENT)
			{
				this.playWithFBPopupView = new PlayWithFBTablePopupView(MenuBarActivity.this,clickOrigin);
			}
			else
			{
				this.playWithFBPopupView = new PlayWithFBPopupView(MenuBarActivity.this,clickOrigin);
			}

			this.playWithFBPopupView.setListener(MenuBarActivity.this);

			// bgFrame must have been assigned by the subclass before a locked feature is clicked.
			this.bgFrame.addView(this.playWithFBPopupView);
			this.playWithFBPopupView.bringToFront();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Initialize the elements in the view
	 */
	@Override
	protected void onInitializeUIElements()
	{
		super.onInitializeUIElements();

		// CookieSyncManager.getInstance requires createInstance to have been called first.
		CookieSyncManager.createInstance(getApplicationContext());

		// Subclass layouts must contain these ids. onStop and the click handlers use
		// playerStatsPopupView without a null check.
		this.menuBarView = (MenuBarView)findViewById(R.id.menu_bar);
		this.bgNoClickFrame = (FrameLayout)findViewById(R.id.noclick_frame);
		this.playerStatsPopupView = (PlayerStatsPopupView)findViewById(R.id.player_stats_popup_view);
		this.fragmentCloseFrame = (FrameLayout)findViewById(R.id.closefragment_frame);
	}

	/**
	 * Start
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// Only layouts with a menu bar listen to friends, as onStop removes the listener only
		// from them.
		ZFriends friends = Device.getInstance().getZContent().getZFriends();

		if(friends != null )
		{
			if(this.menuBarView != null)
			{
				friends.addListener(this);
			}
			friends.requestFriends();
		}
	}

	/**
	 * Set the activity context to be accessible in the LivePokerGameContext.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// The setup below runs only for layouts that have a menu bar.
		if(this.menuBarView != null)
		{
			LivePokerGameContext.getInstance().setActivityListener(this);
			this.menuBarView.refreshInfo();
			updateRequestsCount(Device.getInstance().getGiftsData().badgeCount());

			ChipGiftsUserData giftsData = Device.getInstance().getGiftsData();
			if(giftsData != null)
			{
				// Registered here and cleared in onPause, so gift updates reach this activity only
				// while it is in the foreground.
				giftsData.setListener(this);
			}

			// A service that exists but is disconnected is reported as soon as the activity
			// returns to the foreground.
			if (null != Device.getInstance().getService() && !Device.getInstance().getService().isConnected())
			{
				this.notifyConnectionError();
			}
		}
	}
	
	/**
	 * Make sure we aren't listening to GiftsUserData when we pause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	    // Cleared even when no menu bar exists, since setting null on a listener that was never
	    // set changes nothing.
	    ChipGiftsUserData giftsData = Device.getInstance().getGiftsData();
		if(giftsData != null)
		{
			giftsData.setListener(null);
		}
	}

	/**
	 * Overrides the base stop to remove the listener of friends request
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(this.menuBarView != null)
		{
			this.playerStatsPopupView.setVisibility(View.GONE);

			ZFriends friends = null;
			
			// ZContent may already have been reset, for example by restartWithFacebookLogin, so
			// its existence is checked before looking up friends.
			if(Device.getInstance().existsZContent())
			{
				friends = Device.getInstance().getZContent().getZFriends();
			}

			if(friends != null )
			{
				friends.removeListener(this);
			}
		    // Any open purchase message popup and the buy chips popup are closed so none is left
		    // showing when the activity returns.
		    if(this.buyChipsErrorPopup != null)
		    {
		      this.buyChipsErrorPopup.unbindDrawables();
		      this.buyChipsErrorPopup.closePopup();
		      this.buyChipsErrorPopup = null;
		    }
		    this.removeBuyChipsPopupView();
		}
	}

	/**
	 * Restart Application flow
	 */
	protected void restartWithFacebookLogin()
	{
		// Device state is reset only when ZContent exists. LoadingActivity then starts over with
		// the Facebook login flag set.
		if(Device.getInstance().existsZContent())
		{
			Device.getInstance().resetInstance();
		}
		
		Intent intent = new Intent(getApplicationContext(), LoadingActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(LoadingActivity.FACEBOOK_LOGIN_INTENT_KEY, new Boolean(true));
		intent.putExtras(bundle);
		
		this.startActivity(intent);

		// Finishing keeps this activity from remaining in the back stack after the restart.
		this.finish();
	}

    /**
     * Phones only. Tablets block the screen behind a modal with fragmentCloseFrame instead.
     */
    private void showNoClickFrame()
    {
      if(!TabletHelper.isTablet())
      {
        if(this.bgNoClickFrame != null)
        {
          this.bgNoClickFrame.setVisibility(View.VISIBLE);
        }
      }
    }

    private void hideNoClickFrame()
    {
      if(!TabletHelper.isTablet())
      {
        if(this.bgNoClickFrame != null)
        {
          this.bgNoClickFrame.setVisibility(View.GONE);
        }
      }
    }
  
    /**
     * Close the buy chips screen
     */
    protected void removeBuyChipsPopupView()
    {
      if(this.buyChipsPopupView != null)
      {
        SoundManager.play(getApplication(), R.raw.player_menu_disappear);
        hideNoClickFrame();
        
        //tablet shows buy chips with fragment transaction
        if(TabletHelper.isTablet())
        {
          clearFragments();
        }
        else
        {
          this.bgFrame.removeView(this.buyChipsPopupView);
          this.buyChipsPopupView = null;
        }
      }
    }

    protected void showBuyChipsPopupView()
    {
      if(this.buyChipsPopupView == null)
      {
	    // Tablets close any open fragment and dim the screen behind the popup to 30% over 250 ms.
	    if(TabletHelper.isTablet())
	    {
			clearFragments();
			//notify user that modal is about to open
			this.fragmentCloseFrame.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnim = new AlphaAnimation(0, 0.3f);
			alphaAnim.setDuration(250);
			this.fragmentCloseFrame.startAnimation(alphaAnim);
	    }
      	ZTracker.getInstance().trackMain("page_views", "1", "get_more_chips", "home_page", null);
      	// A null result also leads to the purchase popup, the same as a value of 3. Any other
      	// value shows only the error popup.
      	Integer inAppBillingExp = ExperimentManager.getInstance().getInAppBilling();
      	// Show an error instead of the buy chips popup unless the in-app billing experiment is set to 3
      	if((inAppBillingExp != null) && (inAppBillingExp.intValue() != 3))
      	{
      		displayBuyChipsMessagePopup(GamePopupType.BUY_CHIPS_ERROR, PopupMessage.DEFAULT_ERROR);
      	}
      	else
      	{
	        this.buyChipsPopupView = new BuyChipsPopupView(MenuBarActivity.this, getApplicationContext(), new BuyChipsPopupViewListener()
	        {
	          @Override
	          public void notifyClose()
	          {
	            removeBuyChipsPopupView();
	          }
	          @Override
	          public void notifyClose(String errorStr, PopupMessage errorType)
		      {
		        removeBuyChipsPopupView();
		        displayBuyChipsMessagePopup(GamePopupType.BUY_CHIPS_ERROR, errorType);
		      }
	          @Override
	          public void notifyUpdateChipAmount(long chipAddition)
	          {
	        	Log.v("ScreenActivity", "Attempting to grant: " + chipAddition + " in chip update");
	        	if(Device.getInstance().getService() != null)
				{
		            final LoginInfo loginInfo = Device.getInstance().getService().getLoginInfo();
		            long newAmount = loginInfo.getPoints();
		            newAmount += chipAddition;
		            Device.getInstance().getService().getLoginInfo().setPoints(newAmount);
	        	    Log.i("ScreenActivity", "Updating chip amount to " + newAmount + " and refreshing menu bar");
		            menuBarView.refreshInfo();
		            final String[] extraMessageContent = { PokerUtil.formatAmount(chipAddition,false) };
		            displayBuyChipsMessagePopup(GamePopupType.BUY_CHIPS_ERROR, PopupMessage.SUCCESSFUL_PURCAHSE, extraMessageContent);
				}
				else
				{
        	      Log.e("ScreenActivity", "Error: Service not available to update chip quantity.");
				}
	          }
	        });
	      
	    // Animate buyChipsLayout appearing
	        if(TabletHelper.isTablet())
	        {
	          AnimationSet animation = new AnimationSet(true);
	          // This branch runs only on tablets, so the multiplier is always -1 here. The popup
	          // slides down from 500 px above its place while fading in.
	          TranslateAnimation translateIn = new TranslateAnimation(0.0f, 0.0f, 500 * (TabletHelper.isTablet() ? -1 : 1), 0.0f);
	          AlphaAnimation animIn = new AlphaAnimation(0, 1);
	          animation.addAnimation(translateIn);
	          animation.addAnimation(animIn);
	          animation.setDuration(500);
	          animation.setInterpolator(new AccelerateDecelerateInterpolator());
	          this.buyChipsPopupView.startAnimation(animation);
	        }
	      
	        // Display only if billing is supported
	        if(this.buyChipsPopupView.billingSupported)
	        {
	          SoundManager.play(getApplication(), R.raw.player_menu_appear);
	          showNoClickFrame();
	          this.bgFrame.addView(this.buyChipsPopupView);

          } 
	        else 
	        {
	        	this.buyChipsPopupView = null;
	        }
	    }
      }
    }
    
    /**
     * Display Error Message
     */
    private void displayBuyChipsMessagePopup(final GamePopupType popupType, final PopupMessage message)
    {
      displayBuyChipsMessagePopup(popupType, message, null);
    }
    
    /**
     * Display Error Message
     */
    private void displayBuyChipsMessagePopup(final GamePopupType popupType, final PopupMessage message, final String[] extraMessageContent)
    {
      // Close possible open popup on screen
      if(this.buyChipsErrorPopup != null)
      {
        this.buyChipsErrorPopup.closePopup();
        this.buyChipsErrorPopup = null;
      }
      
      this.buyChipsErrorPopup = new GamePopupView(getApplication());
      
      String messageStr = null;
      
      switch(message)
      {
        case ZVERIFY_ERROR:
          messageStr = getResources().getString(R.string.chip_zverify_error);
          break;
        case GOOGLE_ERROR:
          messageStr = getResources().getString(R.string.google_chip_products_error);
          break;
        case PURCHASE_ERROR:
          messageStr = getResources().getString(R.string.chip_purchase_error);
          break;
        // If no amount text is supplied, messageStr stays null and the popup is shown with a null
        // argument.
        case SUCCESSFUL_PURCAHSE:
          if(extraMessageContent != null && extraMessageContent[0] != null)
          {
            messageStr = getResources().getString(R.string.chip_purchase_success, extraMessageContent[0]);
          }
          break;
        // DEFAULT_ERROR has no case of its own and lands here. It is tracked as "no_chips_avail"
        // and shows the generic products error.
        default:
          // Track this error
    	      ZTracker.getInstance().trackMain("page_views", "1", "get_more_chips", "no_chips_avail", null);
          messageStr = getResources().getString(R.string.get_chip_products_error);
          break;
      }
      
      Log.v("ScreenActivity", "Displaying error message: " + messageStr);
      
      final Object[] args = { messageStr };
      this.buyChipsErrorPopup.show(popupType, args);
      
      this.buyChipsErrorPopup.setGamePopupViewListener(new GamePopupViewListener()
      {
        @Override
        public void goToNewsLink() { }
        
        @Override
        public void close()
        {
          // The popup is removed from bgFrame before being released. hideNoClickFrame only affects
          // phones.
          bgFrame.removeView(buyChipsErrorPopup);
          if(buyChipsErrorPopup != null)
          {
            buyChipsErrorPopup.unbindDrawables();
            buyChipsErrorPopup = null;
          }
          
          hideNoClickFrame();
        }
        
        @Override
        public void returnToMenu() { }
        @Override
        public void goToInviteFriendsByEmail() { }
        @Override
        public void goToBuyChips() { }
        @Override
        public void goToInviteFriendsBySMS() { }
        @Override
        public void setNotifOptIn(boolean optin) { }
      });
      
      // The message popup is centered and sized to its own content inside bgFrame.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
      showNoClickFrame();
      this.bgFrame.addView(this.buyChipsErrorPopup, params);
    }

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "GIFTS" View click and
	 * open the gifts fragment
	 */
	public void giftsButtonOnClick(View view)
	{
		ZUser zUser = Device.getInstance().getZContent().getZUser();
		// Guests get the Facebook popup. Other users get the gifts fragment only on tablets; on
		// phones the click does nothing.
		if (!zUser.isGuest()) 
		{
			if(TabletHelper.isTablet())
			{
			  SoundManager.play(getApplication(), R.raw.button_click);
			  SoundManager.play(getApplication(), R.raw.player_menu_appear);
			  startFragment(new GiftsFragment());
			}
		}
		else
		{
			lockedFeatureOnClick(FbPopupFeatureOrigin.GIFTS);
		}
	}
  
	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "PLAYER" View click and
	 * show the player menu
	 */
	public void playerButtonOnClick(View view)
	{
		SoundManager.play(getApplication(), R.raw.button_click);
		
		clearFragments();
		// A second click while the stats popup is showing closes it. clearFragments above starts
		// the hide animation, but the popup is still VISIBLE at this check, so it is not reopened.
		if (this.playerStatsPopupView.getVisibility() == View.GONE)
		{
			AnimationSet animation = new AnimationSet(true);
			// On tablets the popup slides down from 500 px above. On phones it slides up from 500
			// px below. Either way it fades from 0 to 1 over 500 ms.
			TranslateAnimation translateIn = new TranslateAnimation(0.0f, 0.0f, 500 * (TabletHelper.isTablet() ? -1 : 1), 0.0f);
			AlphaAnimation animIn= new AlphaAnimation(0, 1);
			animation.addAnimation(translateIn);
			animation.addAnimation(animIn);
			animation.setDuration(500);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			this.playerStatsPopupView.startAnimation(animation);
			this.playerStatsPopupView.setVisibility(View.VISIBLE);
			SoundManager.play(getApplication(), R.raw.player_menu_appear);
		  
		  if(TabletHelper.isTablet())
		  {
        	  this.fragmentCloseFrame.setVisibility(View.VISIBLE);
			  AlphaAnimation alphaAnim = new AlphaAnimation(0, 0.3f);
			  alphaAnim.setDuration(250);
			  this.fragmentCloseFrame.startAnimation(alphaAnim);
		  }
		}
	}
  
  	/**
	 * Toggle the invite friends fragment
	 */
	public void sendChipsButtonOnClick(View view)
	{
		// This toggles InviteFriendsFragment directly into R.id.lobby without going through
		// startFragment, so the close frame is not shown. If a different fragment is open, this
		// click only removes it.
		if (TabletHelper.isTablet(getApplicationContext())) 
		{
			if (this.currentFragment == null)
	        {
	          FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
	          fragTrans.setCustomAnimations(R.anim.menu_fragment_in, R.anim.menu_fragment_out);
	        
	          InviteFriendsFragment inviteFriendsFrag = new InviteFriendsFragment();
	          fragTrans.add(R.id.lobby, inviteFriendsFrag);
	          
	          fragTrans.commit();
	          this.currentFragment = inviteFriendsFrag;
	        }
	        else
	        {
	          FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
	          fragTrans.setCustomAnimations(R.anim.menu_fragment_in, R.anim.menu_fragment_out);
	        
	          fragTrans.remove(this.currentFragment);
	          
	          fragTrans.commit();
	          this.currentFragment = null;
	        }
		}
	}

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "CHIPS" View click and
	 * toggle the buy chips popup.
	 * 
	 * @param view
	 */
	public void chipsButtonOnClick(View view)
	{
		if(!Device.getInstance().getZContent().getZUser().isGuest())
		{
			SoundManager.play(getApplication(), R.raw.button_click);
			// Any message popup is closed first. The click then opens the buy chips popup if it is
			// closed and closes it if it is open.
			if(this.buyChipsErrorPopup != null) 
			{ 
			    this.buyChipsErrorPopup.unbindDrawables();
			    this.buyChipsErrorPopup.closePopup();
			    this.buyChipsErrorPopup = null;
			}

			if(this.buyChipsPopupView != null)
			{
				this.removeBuyChipsPopupView();
			}
			else
			{
				this.showBuyChipsPopupView();
			}
		}
		else
		{
			this.lockedFeatureOnClick(FbPopupFeatureOrigin.SEND_CHIPS);
		}
	}

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "FRIENDS" View click and
	 * perform the correct action of friends.
	 * 
	 * @param view
	 */
	public void friendsButtonOnClick(View view)
	{
		if(!Device.getInstance().getZContent().getZUser().isGuest())
		{
			SoundManager.play(getApplication(), R.raw.button_click);
		
		    ZTracker.getInstance().trackMain("page_views", "1", "get_more_chips", "home_page", null);
		    
		    // Tablets open the chips fragment in place. Phones switch to FriendsActivity.
		    if(TabletHelper.isTablet())
		    {
		      SoundManager.play(getApplication(), R.raw.button_click);
			  SoundManager.play(getApplication(), R.raw.player_menu_appear);
			  startFragment(new SendChipsFragment());
    		}
    		else
    		{
			  this.startActivity(FriendsActivity.class, TransitionAnimationType.ANIMATION_NORMAL);
    		}
		}
		else
		{
			this.lockedFeatureOnClick(FbPopupFeatureOrigin.INVITE);
		}
	}

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "SETTINGS" View click and
	 * perform the correct action of settings.
	 * 
	 * @param view
	 */
	public void settingsButtonOnClick(View view)
	{
    	SoundManager.play(getApplication(), R.raw.button_click);
    	ZTracker.getInstance().trackMain("page_views", "1", "gifts", null, null);
		
		// The settings fragment needs both callback objects pointed at this activity before it
		// starts.
		if(TabletHelper.isTablet(getApplicationContext()))
	    {
	      SoundManager.play(getApplication(), R.raw.player_menu_appear);
	      SettingsFragment sFragment = new SettingsFragment();
    	  sFragment.settingsCallbacks.setRootActivity(this);
    	  sFragment.settingsGuestCallbacks.setRootActivity(this);
	      startFragment(sFragment);
	    }
	    else
	    {
    	  Intent settingsIntent = new Intent().setClass(MenuBarActivity.this, SettingsActivity.class);
    	  // CLEAR_TOP reuses an existing SettingsActivity in the stack rather than stacking a new
    	  // one.
    	  settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	  startActivity(settingsIntent);
	    }
	}
  
  /**
   * handle add friends
   */
	public void addFriendsButtonOnClick(View view)
	{
      // Phones ignore this click.
      if(TabletHelper.isTablet(getApplicationContext()))
      {
        SoundManager.play(getApplication(), R.raw.button_click);
        SoundManager.play(getApplication(), R.raw.player_menu_appear);
        startFragment(new InviteFriendsFragment());
      }
	}

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the "LEADERBOARDS" View click and
	 * load the Leaderboards fragment
	 */
	public void leaderboardsButtonOnClick(View view)
	{
		if(!Device.getInstance().getZContent().getZUser().isGuest())
		{
			SoundManager.play(getApplication(), R.raw.button_click);
			// On phones a non-guest click only plays the click sound.
			if(TabletHelper.isTablet())
		    {
		      SoundManager.play(getApplication(), R.raw.button_click);
			  SoundManager.play(getApplication(), R.raw.player_menu_appear);
			  startFragment(new LeaderboardsFragment());
		    }
		}
		else
		{
			this.lockedFeatureOnClick(FbPopupFeatureOrigin.LEADERBOARD);
		}
	}

	/**
	 * Implement {@link android.view.View.OnClickListener#onClick(android.view.View)} to handle the background view click and
	 * removes fragments from screen.
	 * 
	 * @param view
	 */
	public void backgroundOnClick(View view)
	{
		this.clearFragments();
	}
  
    /**
     * Shutdown all currently visible fragments
     */
    protected void clearFragments()
    {
        // Only one fragment is tracked at a time, through currentFragment.
        if (this.currentFragment != null)
        {
          FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
          fragTrans.setCustomAnimations(R.anim.menu_fragment_in, R.anim.menu_fragment_out);
        
          fragTrans.remove(this.currentFragment);
          
          fragTrans.commit();
          this.currentFragment = null;
        }

        // Visibility becomes GONE only at the end of the 500 ms hide animation. Code that checks
        // visibility right after clearFragments still sees VISIBLE.
        if (this.playerStatsPopupView.getVisibility() == View.VISIBLE)
        {
          AnimationSet animation = new AnimationSet(true);
          // The hide animation mirrors the show animation in playerButtonOnClick. The popup moves
          // 500 px up on tablets or 500 px down on phones, fading from 1 to 0.
          TranslateAnimation translateOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, 500 * (TabletHelper.isTablet() ? -1 : 1));
          AlphaAnimation animOut= new AlphaAnimation(1, 0);
          animation.addAnimation(translateOut);
          animation.addAnimation(animOut);
          animation.setDuration(500);
          animation.setInterpolator(new AccelerateDecelerateInterpolator());
          animation.setAnimationListener(new AnimationListener()
          {
            @Override
            public void onAnimationStart(Animation animation)
            {
              
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
              
            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
              playerStatsPopupView.setVisibility(View.GONE);
            }
          });
          this.playerStatsPopupView.startAnimation(animation);
          SoundManager.play(getApplication(), R.raw.player_menu_disappear);
        }
        
        if(this.buyChipsPopupView != null)
        {
          AnimationSet animation = new AnimationSet(true);
          TranslateAnimation translateOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, 500 * (TabletHelper.isTablet() ? -1 : 1));
          AlphaAnimation animOut= new AlphaAnimation(1, 0);
          animation.addAnimation(translateOut);
          animation.addAnimation(animOut);
          animation.setDuration(500);
          animation.setInterpolator(new AccelerateDecelerateInterpolator());
          animation.setAnimationListener(new AnimationListener()
          {
            @Override
            public void onAnimationStart(Animation animation)
            {
              
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
              
            }
            // buyChipsPopupView is nulled only when this 500 ms animation ends. Until then it
            // stays non-null, so startFragment and showBuyChipsPopupView still treat the buy chips
            // popup as open.
            @Override
            public void onAnimationEnd(Animation animation)
            {
              buyChipsPopupView.setVisibility(View.GONE);
              bgFrame.removeView(buyChipsPopupView);
              buyChipsPopupView = null;
            }
          });
          this.buyChipsPopupView.startAnimation(animation);
        }
        
        // Fade out the close frame
        if(this.fragmentCloseFrame != null && this.fragmentCloseFrame.getVisibility() == View.VISIBLE)
        {
          // Fades the dim frame from 30% to transparent over 250 ms, then hides it.
          AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 0);
          alphaAnim.setDuration(250);
          this.fragmentCloseFrame.startAnimation(alphaAnim);
          alphaAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener()
          {
            @Override
            public void onAnimationStart(Animation animation)
            {
              
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
              
            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
              fragmentCloseFrame.setVisibility(View.GONE);
            }
          });
        }
    }
  
    /**
     * Starts a new fragment, overriding all previous ones
     * @param fragment
     */
    protected void startFragment(Fragment fragment)
    {
    	// Two cases. If neither the stats popup nor the buy chips popup is open, this acts as a
    	// toggle: asking for the fragment class already showing just closes it, and a different
    	// class replaces it. Otherwise the open popups are cleared and the new fragment always
    	// opens.
    	if ((this.playerStatsPopupView.getVisibility() != View.VISIBLE) && this.buyChipsPopupView == null)
        {
    		if (this.currentFragment == null)
    		{
    			forceStartFragment(fragment);
    		}
    		else
    		{
    			boolean isOtherFragment = false; 
    			// isOtherFragment ends up true only when the requested fragment's class differs from
    			// the one showing. Only then is the fragment re-added after clearing.
    			if(!this.currentFragment.getClass().equals(fragment.getClass()))
    			{
    				isOtherFragment = true;
    			}
  
    			clearFragments();
    			if(isOtherFragment) //only re-add when a different fragment was requested
    			{
    				forceStartFragment(fragment);
    			}
    		}
        }
        else
        {
          clearFragments();
          forceStartFragment(fragment);
        }
    }
  
    /**
     * Method used to load fragment
     * @param fragment
     */
    protected void forceStartFragment(Fragment fragment)
    {
        // Fragments open only once a subclass has set rootViewId to a real container id. While it
        // is still 0 this call does nothing, and currentFragment keeps its old value.
        if (this.rootViewId!=0)
        {
    	  FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
    	  fragTrans.setCustomAnimations(R.anim.menu_fragment_in, R.anim.menu_fragment_out);
	  
    	  fragTrans.add(this.rootViewId, fragment);
    	  fragTrans.commit();
    	  this.currentFragment = fragment;
  
  		  // The dim frame behind the fragment fades in to 30% over 250 ms. Clicking it calls
  		  // backgroundOnClick, which closes the fragment.
  		  this.fragmentCloseFrame.setVisibility(View.VISIBLE);
  		  AlphaAnimation alphaAnim = new AlphaAnimation(0, 0.3f);
  		  alphaAnim.setDuration(250);
  		  this.fragmentCloseFrame.startAnimation(alphaAnim);
        }
    }

	/**
	 * @see com.meldelix.livepoker.zlib.ZFriends.ZFriendsRequestListener#onComplete(com.meldelix.livepoker.zlib.ZFriends, java.util.Collection)
	 */
	@Override
	public void onComplete(ZFriends friends, Collection<ZFriend> collection)
	{
		if(this.menuBarView != null)
		{
			this.menuBarView.refreshInfo();
		}
	}


  @Override
  public void onFBPopupClose()
  {
    this.removePlayWithFBPopUp();
  }
  
  @Override
  public void onFBPopupConfirm()
  {
    // The popup is removed before the restart, because the restart finishes this activity.
    this.removePlayWithFBPopUp();
    this.restartWithFacebookLogin();
  }
  
  @Override
  public void onFBPopupCancel()
  {
    this.removePlayWithFBPopUp();
  }
  
  @Override
  public void onFBPopupCloseWithCallback( FbPopupFeatureOrigin origin )
  {
  }
  
  /**
   * Detaching the listener keeps a removed popup from calling back into this activity.
   */
  protected void removePlayWithFBPopUp()
  {
    if(this.playWithFBPopupView != null)
    {
      this.bgFrame.removeView(this.playWithFBPopupView);
      this.playWithFBPopupView.setListener(null);
      this.playWithFBPopupView = null;
    }
  }

	/**
	 * @see com.meldelix.livepoker.zlib.ZFriends.ZFriendsRequestListener#onError(com.meldelix.livepoker.zlib.ZFriends, java.lang.Exception)
	 */
	@Override
	public void onError(ZFriends friends, Exception e) { }

	/**
	 * Empty method we are not using because we dont need to do any logic about this
	 */
	@Override
	public void notifyLoggedIn(LivePokerService service, LoginInfo loginInfo) { }

	@Override
	public void notifyLogInFail(LivePokerService service)
	{
		this.showLoginFailErrorMessage();
	}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyLostConnection() { }

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyJoinedToLobby(LivePokerService service) {}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyJoinedToRoom(LivePokerService service, Room room) {}

	@Override
	public void notifySeatTaken(LivePokerService livePokerService, Room room, int seatNumber) {	}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerSatIn(LivePokerService service, Room room, ZPlayer player){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerSatOut(LivePokerService service, Room room, ZPlayer player){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyHandEnded(LivePokerService service, Room room){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyBlindsChanged(LivePokerService livePokerService, Room room, long smallBlind, long bigBlind) { }

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyHandStarted(LivePokerService service, Room room, ZPlayer dealer){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyBlindPosted(LivePokerService service, Room room, ZPlayer player, long amount){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerFolded(LivePokerService service, Room room, ZPlayer player){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerChecked(LivePokerService service, Room room, ZPlayer player){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerCalled(LivePokerService service, Room room, ZPlayer player, long amount){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerAllIn(LivePokerService service, Room room, ZPlayer player, long amount){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerRaised(LivePokerService service, Room room, ZPlayer player, long amount){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyHoleCards(LivePokerService service, Room room, Collection<Card> holeCards){}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyFlopCards(LivePokerService service, Room room, Collection<Card> flop) {}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyStreetCard(LivePokerService service, Room room, Card street){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyRiverCard(LivePokerService service, Room room, Card river){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyCallOption(LivePokerService service, Room room, long amount){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyRaiseOption(LivePokerService service, Room room, long minimum, long maximum) { }

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyTurnChanged(LivePokerService service, Room room, ZPlayer player){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPot(LivePokerService service, Room room, Pot pot){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyWinners(LivePokerService service, Room room, Collection<Winner> winners){}
  
  @Override
  public void notifyPlayersInHand(LivePokerService service, Room room, int[] players) {}

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyAllInWar(LivePokerService service, Room room, Collection<AllInWarPlayer> players){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyTournamentResult(LivePokerService service, Room room, int place, String won){}
  
	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyPlayerUpdated(LivePokerService service, Room room, ZPlayer player){}
  
	@Override
	public void notifyGiftShopCategoriesReceived(LivePokerService service, Room room, Collection<GiftCategory> categories) { }
  
	@Override
	public void notifyGiftShopCategoryItemsReceived(LivePokerService service, Room room, GiftCategory category, Collection<Gift> gifts) { }
  
	@Override
	public void notifyGiftBought(LivePokerService service, Room room, Gift gift, ZPlayer sender, ZPlayer receiver) { }

	/**
	 * Empty method not implemented because in this view there is nothing interesting to observe.
	 */
	@Override
	public void notifyChatMessageReceived(LivePokerService service, Room room, int userId, String userName, String message){}

	@Override
	public void notifyPointsUpdate(Long totalPoints)
	{
	}

	@Override
	public void notifyGetUserInfo(Integer level, Integer xp, Integer xpLevelEnd)
	{
		this.menuBarView.refreshInfo();
	}
  
	@Override
	public void notifyNoPlayer()
	{
	}

	@Override
	public void notifyConnectionError()
	{
		this.showConnectionLostErrorMessage();		
	}

	@Override
	public void notifyServerError()
	{
	}

	@Override
	public void notifyBuddyRequestReceived(String fromId, String fromName, Room room) { }

	@Override
	public void notifyBuddyRequestAccepted(String toZid, String toName, Room room) { }
}
