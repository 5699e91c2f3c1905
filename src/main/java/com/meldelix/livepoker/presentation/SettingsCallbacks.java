/*
 * Wires the settings screen's buttons to toggle handlers. Each handler flips the button's selected
 * state, writes the matching flag to Settings and reports an event through ZTracker.
 * InitializeUIElements must run first, because it looks up every button and seeds its selected
 * state from stored settings, and the handlers read that state to choose on or off. Help, about
 * and support pages open as a single overlay fragment on tablets and as separate activities
 * otherwise. Facebook logout waits until an asynchronous settings save reports back through
 * notifySaveSettingsRequestFinished.
 */
package com.meldelix.livepoker.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.LivePokerNotificationService;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.SaveSettingsRequestListener;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;

import java.lang.ref.WeakReference;

public class SettingsCallbacks  implements SaveSettingsRequestListener
{	
    private static final String TAG = "SettingsActivity";	
	
	/**
	 * Stays null for guests, because InitializeUIElements only looks this button up when isGuest()
	 * is false.
	 */
	private ImageButton onlineFriends;
	private ImageButton freeChips;
	private ImageButton interfaceBtn;

	private ImageButton controls;		
	private ImageButton handRanks;
	private ImageButton about;		
	private ImageButton legal;		

	private ImageButton chat;	
	private ImageButton dealerChat;
	private ImageButton vibrate;
	private ImageButton sfx;

	private ImageButton facebook;

	/**
	 * Assigned only on tablets; on other devices these stay null and rootViewId stays 0.
	 */
	private FrameLayout fragmentCloseFrame;
	/**
	 * The one overlay fragment currently shown on tablets, or null when none is open.
	 * startFragment and clearFragments keep it in step with the close frame's visibility.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	
	/**
	 * A weak reference does not keep the activity from being collected, so get() can return null
	 * once the activity is gone.
	 */
	WeakReference<Activity> rootActivity;
	
	/**
	 * Set by facebookOnClick; notifySaveSettingsRequestFinished runs the logout only while this is
	 * true and the user is not a guest.
	 */
	private boolean mFaceLogoutClicked = false;

	/**
	 * Container for overlay fragments; 0 means there is no container, and startFragment then adds
	 * nothing.
	 */
	private int rootViewId = 0;
	/**
	 * Decided once in the constructor; a missing user leaves it false.
	 */
	protected boolean mIsGuest = false;
	
    public SettingsCallbacks()
    {
    	ZContent zcontent = Device.getInstance().getZContent();
    	ZUser zuser = zcontent.getZUser();
    	if (zuser != null && zuser.isGuest())  mIsGuest = true;
    }	

	protected boolean isGuest() { return mIsGuest;}
		
	/**
	 * Looks up each button in v and attaches a listener that forwards to the matching handler. v
	 * must contain every id used here, plus the online and facebook buttons for non-guests and the
	 * close frame on tablets. _fragmentManager is kept only on tablets.
	 */
	public void InitializeUIElements(View v, final FragmentManager _fragmentManager, Activity _rootActivity)
	{
		vibrate = (ImageButton) v.findViewById(R.id.settings_vibrate_btn);
		vibrate.setOnClickListener(
			new View.OnClickListener() 
			{
				public void onClick(View v) {
					vibrateOnClick(v);
				}
			}
		);
		sfx = (ImageButton) v.findViewById(R.id.settings_sfx_btn);
		sfx.setOnClickListener(
			new View.OnClickListener() 
			{
				public void onClick(View v) {
					sfxOnClick(v);
				}
			}
		);


		chat = (ImageButton) v.findViewById(R.id.settings_chat_btn);
		chat.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						chatOnClick(v);
					}
				}
			);

		dealerChat = (ImageButton) v.findViewById(R.id.settings_dealer_chat_btn);
		dealerChat.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						dealerChatOnClick(v);
					}
				}
			);
		
		freeChips = (ImageButton) v.findViewById(R.id.free_chips_btn);
		freeChips.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						freeChipsOnClick(v);
					}
				}
			);
		
		// Guest layouts skip these two lookups, so onlineFriends and facebook remain null.
		if (!isGuest())
		{
			onlineFriends = (ImageButton) v.findViewById(R.id.settings_online_btn);
			onlineFriends.setOnClickListener(
					new View.OnClickListener() 
					{
						public void onClick(View v) {
							onlineOnClick(v);
						}
					}
				);
			
			facebook = (ImageButton) v.findViewById(R.id.facebook_logout_btn);
			facebook.setOnClickListener(
					new View.OnClickListener() 
					{
						public void onClick(View v) {
							facebookOnClick(v);
						}
					}
					);
		}
		
		controls = (ImageButton) v.findViewById(R.id.settings_controls) ;
		controls.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						controlsOnClick(v);
					}
				}
		);
		
		interfaceBtn = (ImageButton) v.findViewById(R.id.settings_interface) ;
		interfaceBtn.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						interfaceOnClick(v);
					}
				}
		);
		handRanks = (ImageButton) v.findViewById(R.id.settings_handranks) ;
		handRanks.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						handsOnClick(v);
					}
				}
		);
		about = (ImageButton) v.findViewById(R.id.settings_about) ;
		about.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						aboutOnClick(v);
					}
				}
		);

		legal = (ImageButton) v.findViewById(R.id.settings_support);
		legal.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						legalOnClick(v);
					}
				}
		);
		
		// On tablets, overlay pages go into the settings fragment frame, and tapping the close
		// frame dismisses the page that is open.
		if (TabletHelper.isTablet()) {
			rootViewId = R.id.settings_fragment_frame;
            fragmentCloseFrame = (FrameLayout) v.findViewById(R.id.settings_fragment_closeframe);            
            fragmentCloseFrame.setOnClickListener(
            		new View.OnClickListener()
            		{
						public void onClick(View v) {
		                	clearFragments();							
						}            			
            		}
            );

            fragmentManager = _fragmentManager;
        }
		
		// A null activity leaves any reference set earlier unchanged.
		if (_rootActivity != null) rootActivity =  new WeakReference<Activity>(_rootActivity);


		// The selected state mirrors the stored flags; the toggle handlers below read it to decide
		// whether a tap turns an option on or off.
		if (!isGuest()) onlineFriends.setSelected(Settings.getInstance(LivePokerApplication.getContext()).isNotifyBuddyOnline());
		freeChips.setSelected(Settings.getInstance(LivePokerApplication.getContext()).isNotifyFreeChips());
		
		vibrate.setSelected( Settings.getInstance(LivePokerApplication.getContext()).isVibrateEnabled());
		sfx.setSelected(Settings.getInstance(LivePokerApplication.getContext()).isSoundFXEnabled());

		chat.setSelected(Settings.getInstance(LivePokerApplication.getContext()).isChatEnabled());
		dealerChat.setSelected(Settings.getInstance(LivePokerApplication.getContext()).isDealerChatEnabled());
		

		// Starts as true, so if hasVibrator() throws NoSuchMethodError the vibrate row stays
		// visible and the stored setting is untouched.
		boolean hasVibrator = true;
		try
		{
			Vibrator vibrator = (Vibrator)LivePokerApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				// With no vibrator hardware, vibration is forced off in Settings and the vibrate
				// row is hidden.
				if (!vibrator.hasVibrator())
				{
					Settings.getInstance(LivePokerApplication.getContext()).setVibrateEnabled(false);
					hasVibrator = false;
				}
		}
		catch(NoSuchMethodError nsme)
		{
			Log.e(TAG, "hasVibrator not supported on this Android version");
		}
		
		if (!hasVibrator)
			 v.findViewById(R.id.VibrateFrame).setVisibility(View.GONE);
	}
	
	public void setRootActivity(Activity _rootActivity)
	{
		rootActivity =  new WeakReference<Activity>(_rootActivity);		
	}
	
	/**
	 * Called back once the save started by facebookOnClick ends. The success flag is not read, so
	 * logout follows a failed save as well as a successful one.
	 */
	public void notifySaveSettingsRequestFinished(boolean success) {
		// run the facebook logout after your preferences have saved
		if (!isGuest() && mFaceLogoutClicked){
			facebookLogout();		
		}		
	}
	
	/**
	 * Turning notifications off also records a manual disable and reports "off". If buddy-online
	 * notifications are off too, it stops the notification service. Turning them on does not start
	 * the service here. For example, with buddy-online on and free chips switched off, the service
	 * keeps running.
	 */
	public void freeChipsOnClick(View v)
	{
		if(freeChips.isSelected())
		{
			freeChips.setSelected(false);
			Settings.getInstance(LivePokerApplication.getContext()).setNotifyFreeChips(false);
			Settings.getInstance(LivePokerApplication.getContext()).setFreeChipsManuallyDisabled(true);
            ZTracker.getInstance().trackMain("options", "1", "push_notif", "free_chips", null, null, "off", null, "count");            
            if (!Settings.getInstance(LivePokerApplication.getContext()).isNotifyBuddyOnline()) stopNotificationService();
		}
		else
		{
			freeChips.setSelected(true);
			Settings.getInstance(LivePokerApplication.getContext()).setNotifyFreeChips(true);			
            ZTracker.getInstance().trackMain("options", "1", "push_notif", "free_chips", null, null, "on", null, "count");
		}		
	}

	/**
	 * Mirrors freeChipsOnClick: the service is stopped only when free-chip notifications are also
	 * off. This handler is wired only for non-guests.
	 */
	public void onlineOnClick(View v)
	{
		if(onlineFriends.isSelected())
		{
			onlineFriends.setSelected(false);
			Settings.getInstance(LivePokerApplication.getContext()).setNotifyBuddyOnline(false);
			Settings.getInstance(LivePokerApplication.getContext()).setBuddyOnlineManuallyDisabled(true);
            ZTracker.getInstance().trackMain("options", "1", "push_notif", "buddy_online", null, null, "off", null, "count");		
            if (!Settings.getInstance(LivePokerApplication.getContext()).isNotifyFreeChips()) stopNotificationService();            
		}
		else
		{
			onlineFriends.setSelected(true);
			Settings.getInstance(LivePokerApplication.getContext()).setNotifyBuddyOnline(true);			
            ZTracker.getInstance().trackMain("options", "1", "push_notif", "buddy_online", null, null, "on", null, "count");
		}			
	}
	
	public void tablesOnClick(View v)
	{
		
	}
	
	/**
	 * The four display toggles share one pattern: flip the selected state, report num_on or
	 * num_off under options_and, and write the flag. Unlike the notification toggles, none of them
	 * records a manual disable.
	 */
	public void vibrateOnClick(View v)
	{
		
		if(vibrate.isSelected())
		{
			vibrate.setSelected(false);
			ZTracker.getInstance().trackMain("options_and", "1", "vibrate", "num_off", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setVibrateEnabled(false);
		}
		else
		{
			vibrate.setSelected(true);
			ZTracker.getInstance().trackMain("options_and", "1", "vibrate", "num_on", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setVibrateEnabled(true);
		}		
	}	
	public void sfxOnClick(View v)
	{
		if(sfx.isSelected())
		{
			sfx.setSelected(false);
			ZTracker.getInstance().trackMain("options_and", "1", "sound_FX", "num_off", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setSoundFXEnabled(false);
		}
		else
		{
			sfx.setSelected(true);
			ZTracker.getInstance().trackMain("options_and", "1", "sound_FX", "num_on", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setSoundFXEnabled(true);
		}
	}
		
	public void chatOnClick(View v)
	{
		if(chat.isSelected())
		{
			chat.setSelected(false);
			ZTracker.getInstance().trackMain("options_and", "1", "chat", "num_off", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setChatEnabled(false);
		}
		else
		{
			chat.setSelected(true);
			ZTracker.getInstance().trackMain("options_and", "1", "chat", "num_on", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setChatEnabled(true);
		}
	}
	
	public void dealerChatOnClick(View v)
	{
		if(dealerChat.isSelected())
		{
			dealerChat.setSelected(false);
			ZTracker.getInstance().trackMain("options_and", "1", "dealer_chat", "num_off", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setDealerChatEnabled(false);
		}
		else
		{
			dealerChat.setSelected(true);
			ZTracker.getInstance().trackMain("options_and", "1", "dealer_chat", "num_on", null, null, null, null, "count");
			Settings.getInstance(LivePokerApplication.getContext()).setDealerChatEnabled(true);
		}
	}
	
	/**
	 * With nothing open, it adds the fragment to rootViewId with animations and shows the close
	 * frame; when rootViewId is 0 it does nothing. With a fragment already open, it clears that
	 * fragment first and reopens only if the new one is of a different class. So tapping the same
	 * page twice closes it, while going from help to about removes help and adds about through the
	 * recursive call.
	 */
	protected void startFragment(Fragment fragment) {
        if (currentFragment == null) {
            if (rootViewId != 0) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.help_fragment_in, R.anim.help_fragment_out);
                fragmentTransaction.add(rootViewId, fragment);
                fragmentTransaction.commit();
                currentFragment = fragment;
                fragmentCloseFrame.setVisibility(View.VISIBLE);
            }
        } else {
            boolean shouldLaunchFragment = false;

            if (!currentFragment.getClass().equals(fragment.getClass())){
                shouldLaunchFragment = true;
            }

            clearFragments();

            if (shouldLaunchFragment) {
                startFragment(fragment);
            }
        }
    }

	/**
	 * Does nothing when no fragment is open. Otherwise it removes the fragment and hides the close
	 * frame, so the next startFragment adds a fresh one.
	 */
	protected void clearFragments() {
        if (currentFragment != null) {
        	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        	fragmentTransaction.setCustomAnimations(R.anim.help_fragment_in, R.anim.help_fragment_out);
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commit();
            currentFragment = null;
            fragmentCloseFrame.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Each help page builds a new HelpFragment with its own callbacks, and its close button
	 * dismisses it through clearFragments. On non-tablets the matching activity starts instead.
	 */
	public void controlsOnClick(View v)
	{
		if(TabletHelper.isTablet()) {
			HelpFragment controlsFragment = new HelpFragment();
			controlsFragment.initCallbacks(new HelpControlsCallbacks());
			controlsFragment.setCloseButtonOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					clearFragments();
				}
			});
			startFragment(controlsFragment);
		} else startActivity(HelpControlsActivity.class);
	}
	
	public void interfaceOnClick(View v)
	{    
		if(TabletHelper.isTablet()) {
			HelpFragment interfaceFragment = new HelpFragment();
			interfaceFragment.initCallbacks(new HelpInterfaceCallbacks());
			interfaceFragment.setCloseButtonOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					clearFragments();
				}
			});
			startFragment(interfaceFragment);
		} else startActivity(HelpInterfaceActivity.class);
	}
	
	public void handsOnClick(View v)
	{
		if(TabletHelper.isTablet()) {
			HelpFragment handsFragment = new HelpFragment();
			handsFragment.initCallbacks(new HelpHandRanksCallbacks());
			handsFragment.setCloseButtonOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					clearFragments();
				}
			});
			startFragment(handsFragment);
		} else startActivity(HelpHandRanksActivity.class);
	}
	
	public void aboutOnClick(View v) {
		if (TabletHelper.isTablet()) {
			AboutFragment aboutFragment = new AboutFragment();
			aboutFragment.setCloseButtonOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					clearFragments();
				}
			});			
			startFragment(aboutFragment);
		} else {
			startActivity(AboutActivity.class);
		}
	}
	
	public void legalOnClick(View v) {
		if (TabletHelper.isTablet()) {
			// Passes whatever activity the weak reference currently holds.
			SupportFragment legalFragment = new SupportFragment(rootActivity.get());
			legalFragment.setCloseButtonOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					clearFragments();
				}
			});
			startFragment(legalFragment);
		} else startActivity(SupportActivity.class);
	}

	/**
	 * Launches from the application context, which is not an activity, so Android requires
	 * FLAG_ACTIVITY_NEW_TASK for the launch.
	 */
	protected void startActivity(Class activityClass) {
    	Intent activityIntent = new Intent();
    	activityIntent.setClass(LivePokerApplication.getContext(), activityClass);
    	activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	LivePokerApplication.getContext().startActivity(activityIntent);
    }
	
	/**
	 * The flag is set before the save begins, so the listener callback sees it even if the save
	 * reports back at once.
	 */
	public void facebookOnClick(View v)
	{
		/**
		 * Save the settings, then log out of facebook once the save
		 * has finished
		 */
		mFaceLogoutClicked = true;
		Settings.getInstance(LivePokerApplication.getContext()).save( this);
	}
	/**
	 * Logs out of facebook and tracks the logout.
	 */
	private void facebookLogout()
	{
		PokerFacebookClient.getInstance().logout(LivePokerApplication.getContext());		
		ZTracker.getInstance().trackMain("tap_and", "1", "facebook_logout", "num_fb_logout", "facebook_logout", null, null, null, "count");
	}
	
    /**
     * Reached only when both the free-chip and buddy-online notification settings are off.
     */
    private void stopNotificationService()
    {
    	Log.i(TAG, "Stopping service.");
    	LivePokerApplication.getContext().stopService(new Intent(LivePokerApplication.getContext(), LivePokerNotificationService.class));
    }	
    
	/**
	 * Persists the toggled flags; the hosting activity and fragment call this from their own
	 * onStop.
	 */
	public void onStop()
	{
		Settings.getInstance(LivePokerApplication.getContext()).save();		
	}

}
