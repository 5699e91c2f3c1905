/*
 * Drives a friends screen with two tabs: a leaderboard of friends sorted by score, and a list of
 * received chip-gift requests. Both tabs render into one shared ListView owned by the tab control,
 * and its adapter is swapped whenever a tab loads or data arrives. initializeUIElements must run
 * first, because it assigns the views, the list and parentContext that the lifecycle methods, the
 * tab listener and the static updateRequestsCount all use. Friend data comes from ZFriends through
 * onComplete and onError, and gift data comes from the gifts data object. A single progress dialog
 * is shown while friends are still null and is dismissed on the next update or on error.
 */
package com.meldelix.livepoker.presentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.livepoker.ChipGiftsUserData;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.presentation.customviews.FriendsTabControl;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.LeaderboardAdapter;
import com.meldelix.livepoker.presentation.customviews.RequestsAdapter;
import com.meldelix.livepoker.presentation.customviews.listeners.FriendsTabControlListener;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZFriends;
import com.meldelix.livepoker.zlib.ZTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Callbacks for the friends screen (leaderboard and requests tabs).
 */
public class FriendsCallbacks implements 
    ZFriends.ZFriendsRequestListener, 
    LeaderboardAdapter.LeaderboardAdapterListener, 
    RequestsAdapter.RequestsAdapterListener,
    ChipGiftsUserData.ChipGiftsListener
{
    
	private static final String TAG = "FriendsActivity";
	/**
	 * One-shot flag taken from the launch extras; the next leaderboard load shows the buddy-missed
	 * popup and then clears it, so the popup appears once.
	 */
	private static boolean buddyMissed = false;
	public static final String BUDDY_MISSED_KEY = "BuddyMissed";
	/**
	 * Extra holding the tab to open; a value equal to the requests tab value selects requests, any
	 * other positive value selects the leaderboard, and 0 or a missing extra lets the badge count
	 * decide.
	 */
	public static final String TAB_KEY = "tab_to_show";
	/**
	 * At most one loading dialog is held; every update dismisses it before deciding whether a new
	 * one is needed, so dialogs never stack.
	 */
	private ProgressDialog loadingProgressDialog;
	private ImageButton backButton;
	private FrameLayout backgroundImageFrame; 	
	private TextView mRequestsText; 
	private TextView mRequestsCount;
	private ImageButton mAddFriendsButton;
	/**
	 * Static so the static updateRequestsCount can reach these views without an instance; they are
	 * assigned in initializeUIElements.
	 */
	private static ListView mList;
	private static FriendsTabControl mTab;
	private static ImageButton mSendChipsButton;
	/**
	 * Weak reference to the hosting screen, used as the context for dialogs and, on tablets, cast
	 * to MenuBarActivity.
	 */
	private static WeakReference<Context> parentContext;
	/**
	 * Holds only the requests adapter; the leaderboard builds a local adapter of the same name, so
	 * this field stays null until the requests tab has been filled.
	 */
	private static RequestsAdapter adapter;
	private GamePopupView popupView;
	private FrameLayout bgFrame; 
	private LinearLayout tabFrame;
	
	/*
	 * update the request count displayed in:
	 * - the tab
	 * - the gift button, flashing when there are no requests
	 * - the parent menu bar on tablets
	 */
	public static void updateRequestsCount()
	{
	    mTab.setRequestsCount(Device.getInstance().getGiftsData().badgeCount());
	    
        // An empty requests adapter means no gifts are waiting, so the send-chips button flashes
        // to invite sending; the cast holds only if the flash drawable is an animation list.
        if (adapter != null && 
                adapter.getCount() == 0 && 
                mSendChipsButton != null) 
        {
            mSendChipsButton.setImageResource(R.drawable.gifts_button_flash);
            
            AnimationDrawable frameAnimation = (AnimationDrawable) mSendChipsButton.getDrawable();
            
            frameAnimation.start();
        } 
        
        // On tablets the parent context must be a MenuBarActivity, or this cast throws.
        if (TabletHelper.isTablet()) {
            // notify parent layout
            ((MenuBarActivity)parentContext.get()).updateRequestsCount(Device.getInstance().getGiftsData().badgeCount());
        }        
	}

    public void receiveRequestsList()
	{
		// Before the requests tab has built its adapter there is nothing to refresh, so the call
		// does nothing.
		if (adapter != null) 
		{
			adapter.setContent(Device.getInstance().getGiftsData().getChipGiftsReceived());
			adapter.notifyDataSetChanged();
		}
	}

	protected void onCreate(Bundle savedInstanceState, Bundle extras) 
	{
		
		if (extras != null) 
		{
			buddyMissed = extras.getBoolean(BUDDY_MISSED_KEY, false);
		}
		
		// Example: tab extra 0 with a badge count of 3 opens requests, with a badge count of 0 it
		// opens the leaderboard; a positive value not equal to the requests tab value opens the
		// leaderboard.
		int currentTab = 0;
	   
		if (extras != null)
		{
		    currentTab = extras.getInt(TAB_KEY, 0);
		}
		
        if (currentTab > 0)
        {
            mTab.setCurrentTab(currentTab == FriendsTabControl.FriendsTab.TAB_REQUESTS.getValue() ? FriendsTabControl.FriendsTab.TAB_REQUESTS : FriendsTabControl.FriendsTab.TAB_LEADERBOARD);
        }
	    else 
		{
	        mTab.setCurrentTab(
	            Device.getInstance().getGiftsData().badgeCount() > 0 
                ? FriendsTabControl.FriendsTab.TAB_REQUESTS 
                : FriendsTabControl.FriendsTab.TAB_LEADERBOARD
	        );
        } 
		
	}
    
    /**
     * Registers for gift callbacks and starts a refresh each time the screen resumes; onStop
     * clears the listener again.
     */
    protected void onResume()
    {
        Device.getInstance().getGiftsData().setListener(this);
        Device.getInstance().getGiftsData().refreshGiftsList();
    }
    
    /**
     * Hides the header controls and removes the tab's top margin so the tab control sits at the
     * very top; the cast needs the tab's layout params to be margin params.
     */
    public void clearTopContent() 
    {       
        tabFrame.setVisibility(View.GONE); 
        mRequestsText.setVisibility(View.GONE);
        mRequestsCount.setVisibility(View.GONE);
        mAddFriendsButton.setVisibility(View.GONE);
        mSendChipsButton.setVisibility(View.GONE);
        backgroundImageFrame.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        ((ViewGroup.MarginLayoutParams) mTab.getLayoutParams()).topMargin = 0;
    }

    
    /**
     * Must be called before onCreate, onStart or any callback, since it assigns every view field
     * and parentContext.
     */
    protected void initializeUIElements(View view, Context parent)
    {        		
        bgFrame = (FrameLayout) view.findViewById(R.id.friends);
        mTab = (FriendsTabControl) view.findViewById(R.id.friends_tabControl); // also used for requests
        mRequestsText = (TextView) view.findViewById(R.id.friends_requestsText);
        mRequestsCount = (TextView) view.findViewById(R.id.friends_requestsCount);
        mAddFriendsButton = (ImageButton) view.findViewById(R.id.friends_addFriendsButton);
        mSendChipsButton = (ImageButton) view.findViewById(R.id.friends_sendChipsButton);
        backButton = (ImageButton) view.findViewById(R.id.friends_backBtn);
        backgroundImageFrame = (FrameLayout) view.findViewById(R.id.friends_background_frame);
        tabFrame = (LinearLayout) view.findViewById(R.id.friends_tab_topframe);
        
        mRequestsText.setVisibility(View.VISIBLE);
        mRequestsCount.setVisibility(View.VISIBLE);
        // The tab control owns the list, so leaderboard and requests share this one ListView and
        // differ only by adapter.
        mList = mTab.getList();  
        
        mAddFriendsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addFriendsButtonOnClick(v);
            }
        });
        
        mSendChipsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendChipsButtonOnClick(v);
            }
        });
        
        // set up callbacks on the tab so that when a new tab
        // is active, its contents can be refreshed:
        mTab.setListener(new FriendsTabControlListener() 
        {
            // Switching to the leaderboard swaps the header buttons, shows the pending
            // buddy-missed popup once, then registers for friend updates and renders whatever
            // friends are cached now.
            public void notifyLoadLeaderboard() 
            {
                FriendsCallbacks.this.mAddFriendsButton.setVisibility(View.VISIBLE);
                FriendsCallbacks.mSendChipsButton.setVisibility(View.GONE);
                if ( buddyMissed )
                {
                    showGamePopup(GamePopupView.GamePopupType.BUDDY_MISSED, LivePokerApplication.getContext().getResources().getString(R.string.NotificationService_BuddyMissed_Text));
                    buddyMissed = false;
                }
                
                ZFriends zfriends = null;
                // A failure to reach the content is logged and treated like having no friends
                // source, so the tab simply stays as it is.
                try 
                {
                    zfriends = Device.getInstance().getZContent().getZFriends();
                }
                catch (Exception exc) 
                {
                    Log.i(TAG, "Error retrieving ZContent");
                }
                
                if (zfriends != null) 
                {
                    zfriends.addListener(FriendsCallbacks.this);
                    zfriends.requestFriends();
                    
                    // Renders the cached friends at once; onComplete renders again when the
                    // request finishes, and a null collection shows the loading dialog meanwhile.
                    updateLeaderboard(zfriends, zfriends.getFriends());                    
                }
            }
            // Switching to requests shows the send-chips button instead of add-friends and
            // rebuilds the requests list.
            public void notifyLoadRequests() 
            {
               
                FriendsCallbacks.this.mAddFriendsButton.setVisibility(View.GONE);
                FriendsCallbacks.mSendChipsButton.setVisibility(View.VISIBLE);

                updateRequests();
            }
        });
        
        // badge count
        if(Device.getInstance().getGiftsData() != null)
        {
            // The badge is set only when gift data exists; the static updateRequestsCount does not
            // make this check.
            mTab.setRequestsCount(Device.getInstance().getGiftsData().badgeCount());
        }
        
        //making sure parentContext is set.
        parentContext = new WeakReference<Context>(parent);
        
    }
    
    /**
     * Same friend-loading path as the leaderboard tab listener, run when the screen starts, but
     * without changing button visibility.
     */
    protected void onStart() 
    {
        ZFriends zfriends = null;
        try 
        {
            zfriends = Device.getInstance().getZContent().getZFriends();
        }
        catch (Exception exc) 
        {
            Log.i(TAG, "Error retrieving ZContent");
        }
        
        if (zfriends != null) 
        {
            zfriends.addListener(this);
            zfriends.requestFriends();
            
            updateLeaderboard(zfriends, zfriends.getFriends());
        }
    }
    
    protected void onStop() 
    {
        // Removes the friends listener added by onStart or the leaderboard tab, and clears the
        // gift listener set in onResume.
        ZFriends zfriends = Device.getInstance().getZContent().getZFriends();
        if (zfriends != null) 
        {
            zfriends.removeListener(this);
        }
        Device.getInstance().getGiftsData().setListener(null);
    }
    
    /** Function to handle onClick events for the Addfriends button. */
    public void addFriendsButtonOnClick(View view)
    {		
    	SoundManager.play(LivePokerApplication.getContext(), R.raw.button_click);
    	
        // Records an invites tracking event before opening the invite screen.
        ZTracker.getInstance().trackMain("invites", "1", "gifts", null, null);
    	
        Intent intent = new Intent();
        intent.setClass(LivePokerApplication.getContext(), InviteFriendsActivity.class);
        // Starting an activity from the application context rather than an activity requires the
        // new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LivePokerApplication.getContext().startActivity(intent); 
    }
    
    /** Function to handle onClick events for the SendChips button. */
    public void sendChipsButtonOnClick(View view)
    {
    	SoundManager.play(LivePokerApplication.getContext(), R.raw.button_click);
    	
        Intent intent = new Intent();
        intent.setClass(LivePokerApplication.getContext(), SendChipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LivePokerApplication.getContext().startActivity(intent);
    }

    /** Function to update the requests list. */
    private void updateRequests()
    {
       
    	// Acts only while the requests tab is showing, so a late onComplete cannot replace the
    	// leaderboard's adapter.
    	if (mTab.getCurrentTab() == FriendsTabControl.FriendsTab.TAB_REQUESTS) 
    	{ 
    		if (loadingProgressDialog != null) 
    		{
    			loadingProgressDialog.dismiss();
    			loadingProgressDialog = null;
    		} 
    		
    		// Gift requests are shown only after friends data has loaded; until then a loading
    		// dialog is shown instead.
    		if (Device.getInstance().getZContent().getZFriends() == null ||
    				 Device.getInstance().getZContent().getZFriends().getFriends() == null)
    		{
                loadingProgressDialog = ProgressDialog.show(
                    parentContext.get(), 
                    "", 
                    LivePokerApplication.getContext().getString(R.string.loading),
                    true);
    		}
    		else
    		{
            // A new adapter is built on each call and kept in the static field, so
            // updateRequestsCount and receiveRequestsList work on the adapter being shown.
            adapter = new RequestsAdapter(LivePokerApplication.getContext(), R.layout.requests_list_item);
            adapter.setListener(FriendsCallbacks.this);
            
            // pass the received requests, which can be empty
            // (to show "no requests" message)
            adapter.setContent(Device.getInstance().getGiftsData().getChipGiftsReceived());
            
            mList.setAdapter(adapter);
            // An empty list shows the tab's no-requests message and starts the flashing send-chips
            // button.
            mTab.showNoRequests(adapter.getCount() == 0);
            if (adapter.getCount() == 0) 
            {
                mSendChipsButton.setImageResource(R.drawable.gifts_button_flash);
                
                AnimationDrawable frameAnimation = (AnimationDrawable) mSendChipsButton.getDrawable();
                
                frameAnimation.start();
            } 
    		}
       }
    }
    

    /** Function to update leaderboard. */
    private void updateLeaderboard(ZFriends zfriends, Collection<ZFriend> friends)
    {
    	// Acts only while the leaderboard tab is showing, mirroring the guard in updateRequests.
    	if (mTab.getCurrentTab() == FriendsTabControl.FriendsTab.TAB_LEADERBOARD) 
    	{ 
    	    if(loadingProgressDialog != null) 
    	    {
    	        loadingProgressDialog.dismiss();
    	        loadingProgressDialog = null;
    	    }
    	    
    	    // Null means friends have not arrived yet, which shows the loading dialog; an empty
    	    // collection instead renders an empty leaderboard.
    	    if(friends == null) 
    	    {
    	        loadingProgressDialog = ProgressDialog.show(
    	                parentContext.get(), 
    	            "", 
    	            LivePokerApplication.getContext().getString(R.string.loading), 
    	            true);
    	    }
    	    else 
    	    {
    	        // Sorting a copy leaves the collection owned by ZFriends in its own order.
    	        List<ZFriend> friendList = new ArrayList<ZFriend>(friends);
    	        Collections.sort(
    	            friendList, 
    	            new Comparator<ZFriend>()
    	            {
    	                // Orders by descending score: scores 10, 50, 30 become 50, 30, 10; equal
    	                // scores compare as 0, and Collections.sort is stable, so tied friends
    	                // keep their input order.
    	                public int compare(ZFriend friend1, ZFriend friend2)
    	                {
    	                    //descending order: 
    	                    return (friend1.getScore() > friend2.getScore() ? -1 :
                                    (friend1.getScore() < friend2.getScore() ? 1: 0));             
    	                }                     
    	            });
    	        // This local adapter hides the static field, so the requests adapter and its count
    	        // stay as they were.
    	        LeaderboardAdapter adapter = new LeaderboardAdapter(LivePokerApplication.getContext(), R.layout.leaderboard_list_item);
    	        adapter.setListener(FriendsCallbacks.this);
    	        adapter.setContent(friendList);
    	        mList.setAdapter(adapter);
    	        
                // A leaderboard page view is tracked each time the list is rendered, including
                // re-renders from onComplete.
                ZTracker.getInstance().trackMain("page_views", "1", "leaderboard", null, null);
    	    }
        }
    }
    
     /** Get's called when the request for friends data has finished. */
    public void onComplete(ZFriends zfriends, Collection<ZFriend> friends)
    {
        // Tracks the friend count, then runs both updates; only the one whose tab is current does
        // anything.
        ZTracker.getInstance().trackMain("user_info", Integer.toString(zfriends.getFriendCount()), "friend_count", null, null);         
    	
        updateLeaderboard(zfriends, friends);
    	updateRequests();
    }
    
    /**
     * Clears any loading dialog so it cannot stay up after a failed load, then tells the user the
     * friends list could not be loaded.
     */
    public void onError(ZFriends zfriends, Exception exc)
    {
        if (loadingProgressDialog != null) 
        {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
        
        try 
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentContext.get());
            
            builder.setTitle(R.string.error_loading_friends_title)
                .setMessage(R.string.error_loading_friends_message)
                .setNeutralButton(R.string.error_loading_friends_neutral_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
        }
        catch(Exception e)
        {
            // If building or showing the alert throws, the caught exception is dropped and the
            // original load error's message is logged.
            Log.e(TAG, exc.getMessage());
        }
    }
    
    /** Function to show all friends. */
    private void showAll()
    {
    	// Assumes the leaderboard adapter is installed; otherwise this cast throws. The list then
    	// scrolls back to its first row.
    	LeaderboardAdapter adapter = (LeaderboardAdapter)mList.getAdapter();
		adapter.showAll();
		mList.setSelection(0);
    }
    
    /** Function to show the next friends. */
    private void showNext()
    {
    	// Lets the leaderboard adapter reveal its next set of friends; the same adapter cast
    	// applies.
    	LeaderboardAdapter adapter = (LeaderboardAdapter)mList.getAdapter();
		adapter.showNext();
    }
    
    /** Function to display the correct popup message. */
    private void showGamePopup(GamePopupView.GamePopupType theType, Object... args)
    {
        // Only one popup exists at a time; an earlier one is detached and its drawables released
        // before the new one is built.
        if (popupView != null)
        {
          bgFrame.removeView(popupView);
          popupView.unbindDrawables();
    	  popupView = null;
        }
    	
        popupView = new GamePopupView(LivePokerApplication.getContext());
        
        // The popup sizes to its content and sits centered in the background frame.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER); 
       
        popupView.setGamePopupViewListener(new GamePopupViewListener()
        {
            // These popup actions are left empty here, so choosing them does nothing on this
            // screen.
            public void goToBuyChips() 
            {
            }

            public void returnToMenu() 
            {
            }

            // Saves the free-chips notification choice at once and then closes the popup.
            public void setNotifOptIn(boolean status) 
            {
            	Settings settings = Settings.getInstance(LivePokerApplication.getContext());
            	settings.setNotifyFreeChips(status);
            	settings.save();
            	
            	// close the popup
            	close();
            }
            
            // Detaches the popup and releases its drawables; clearing the field lets the next
            // showGamePopup skip removal.
            public void close() 
            {
                bgFrame.removeView(popupView);
                if (popupView != null)
                {
                    popupView.unbindDrawables();
                	  popupView = null;
                }
            }

            public void goToInviteFriendsByEmail() 
            {
            }

            public void goToInviteFriendsBySMS() 
            {
            }

            public void goToNewsLink() 
            {
            }
        });
        
        bgFrame.addView(popupView, frameLayoutParams);
        // The popup is attached to the frame first and then told which message type and arguments
        // to show.
        popupView.show(theType, args);
    }

    /** Is fired on successful gifts sending. */
    public void giftsSent()
    {      
            Settings settings = Settings.getInstance(LivePokerApplication.getContext());
            // The opt-in popup appears after a gift send only when settings say it may be shown.
            if (settings.canDisplayOptInNotif())
            {
	        	 // The cast passes a null varargs array rather than an array holding one null
	        	 // element.
	        	 showGamePopup(GamePopupView.GamePopupType.PUSH_NOTIF_ENABLE, (Object[])null);
	    	}
    }
    
    /**
     * Adapter listener callbacks pass paging requests on to the leaderboard adapter.
     */
    public void showAllFriends()
    {
        showAll();
    }

    public void showNextFriends()
    {
        showNext();
    }

    /**
     * Shown when the requests adapter reports that no more gifts may be claimed.
     */
    public void noMoreGiftToAccept()
    {
        showGamePopup(GamePopupView.GamePopupType.NO_MORE_GIFTS_CLAIM_ALLOWED,(Object[])null);
    }
      
    
    /**
     * Instance form of the badge update: it takes the count from the caller and leaves the tablet
     * parent's menu bar as it is.
     */
    public void updateRequestsCount(int count) 
    {
        mTab.setRequestsCount(count);
        
        if (adapter != null && 
                adapter.getCount() == 0 && 
                mSendChipsButton != null) 
        {
            mSendChipsButton.setImageResource(R.drawable.gifts_button_flash);
            
            AnimationDrawable frameAnimation = (AnimationDrawable) mSendChipsButton.getDrawable();
            
            frameAnimation.start();
        } 
    }
  
    
}
