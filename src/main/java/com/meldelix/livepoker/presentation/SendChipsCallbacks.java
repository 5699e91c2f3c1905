package com.meldelix.livepoker.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.meldelix.livepoker.ChipGiftSender;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.Collection;
import java.util.List;

/**
 * A friend selector that sends free chip gifts. It shows game popups inside the selector frame
 * and, as the ChipGiftSender delegate, receives the send results.
 */
public class SendChipsCallbacks extends FriendsSelectorCallbacks implements ChipGiftSender.ChipGiftSenderDelegate
{
	private ProgressDialog mSendingGiftsDialog;// Dialog is not dismissed until chips are successfully received
	private FrameLayout mBackgroundFrame;// Used as the container for the popup window
	private GamePopupView mPopupView;// Game specific modal view (not to be confused with the Android.view.View version)
	private int mPendingGiftSends;// Number of senders that have not yet reported back
	
	protected void onStop()
	{
		// mBackgroundFrame is set in initializeUIElements, which must have run whenever a popup
		// exists.
		if (mPopupView != null)
		{
			// We could get a leak here so remove the popup if it's open on closing the activity
			mBackgroundFrame.removeView(mPopupView);
			mPopupView.unbindDrawables();
			mPopupView = null;
		}
	}
	
	/**
	 * Displays a popup on this activity.
	 * @param type The type of popup you wish to show.
	 * @param formatArgs An optional list of object type format fillers that are required for specific popup types.
	 */
	private void showGamePopup(GamePopupType type, Object...formatArgs)
	{
		// Only one popup at a time: while one is open, later requests are dropped, not queued.
		if (mPopupView == null)
		{
			// The popup is built with the application context, not the hosting activity.
			mPopupView = new GamePopupView(LivePokerApplication.getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// Set the callbacks immediately so they are listening when the popup is shown
			mPopupView.setGamePopupViewListener(new GamePopupViewListener()
			{
				@Override
				public void returnToMenu()
				{// Never used in this activity
				}
				
				@Override
				public void goToInviteFriendsByEmail()
				{// Never used in this activity
				}
				
				@Override
				public void goToInviteFriendsBySMS()
				{// Never used in this activity
				}
				
				@Override
				public void goToBuyChips()
				{// Never used in this activity
				}
				
				@Override
				public void close()
				{
					// Remove the popup from the frame layout and delete the instance
					mBackgroundFrame.removeView(mPopupView);
					if (mPopupView != null)
					{
						mPopupView.unbindDrawables();
						// Clearing the field lets the next showGamePopup create a fresh popup.
						mPopupView = null;
					}
				}
				
				@Override
				public void setNotifOptIn(boolean isOptInSet)
				{
					Settings settings = Settings.getInstance(LivePokerApplication.getContext());
					settings.setNotifyFreeChips(isOptInSet);
					// The preference is saved before the popup closes.
					settings.save();
					close();
				}

				@Override
				public void goToNewsLink()
				{// Do nothing
				}
			});
			// Add the new popup to this layout and display its view
			mBackgroundFrame.addView(mPopupView, layoutParams);
			mPopupView.show(type, formatArgs);
		}
	}
	
	/*
	 * FRIENDS SELECTOR CALLBACKS STUFF -----------------------------------------------------------------------------------------------
	 */

	@Override
	protected void initializeUIElements(View v, Context context)
	{
		super.initializeUIElements(v, context);// Setup the friends list
		v.findViewById(R.id.unselected_friends_list_nocontacts).setVisibility(View.INVISIBLE);
		mBackgroundFrame = (FrameLayout)v.findViewById(R.id.friend_selector);
		if (!TabletHelper.isTablet())
		{
			// Only phones show the title here.
			v.findViewById(R.id.friend_selector_title).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isTabPanelVisible()
	{
		return false;// Not needed for sending gifts
	}

	@Override
	protected boolean isSelectedFriendsSubtitleViewVisible()
	{
		return false;
	}

	@Override
	protected CharSequence getActioButtonText()
	{
		return LivePokerApplication.getContext().getString(R.string.send_chips);
	}

	private boolean hasAlreadySentChipGift(String zid)
	{
		return Device.getInstance().getGiftsData().hasAlreadySentChipGiftToFriend(zid);
	}
	
	@Override
	protected void loadFriendsList(List<FriendSelectorListItem> friendsList)
	{
		Collection<ZFriend> zfriends = Device.getInstance().getZContent().getZFriends().getFriends();
		// A null friend collection leaves the list empty.
		if (zfriends != null)
		{
			for (ZFriend zfriend : zfriends)
			{
				// Leaves out the current user, compared by id, and friends already gifted, checked
				// by zid.
				if (!zfriend.getId().equals(Device.getInstance().getZContent().getZUser().getId()) && !hasAlreadySentChipGift(zfriend.getZid()))
				{
					friendsList.add(new FriendSelectorListItem(zfriend.getFirstName(), zfriend));
				}
			}
		}
	}

	@Override
	protected void performActionWithSelectedFriends(List<FriendSelectorListItem> selectedFriendsList)
	{
		if ((selectedFriendsList == null) || (selectedFriendsList.size() == 0))
		{
			// selection cannot be null or 0
			return;
		}
		// The limit check comes first, so with no gifts left NO_MORE_GIFTS_ALLOWED wins.
		// Otherwise, selecting 5 with 3 remaining shows NO_ENOUGH_GIFTS, and 3 of 3 is sent.
		if (Device.getInstance().getGiftsData().hasReachedChipGiftLimit())
		{
			showGamePopup(GamePopupType.NO_MORE_GIFTS_ALLOWED, (Object[]) null);// User has no gifts left
		}
		else if (selectedFriendsList.size() > Device.getInstance().getGiftsData()
				.remainingChipGiftCount())
		{
			showGamePopup(GamePopupType.NO_ENOUGH_GIFTS, (Object[]) null);// User attempting to send more gifts than they have remaining
		}
		else
		{
			ZTracker.getInstance().trackMain("send_free_chips", Integer.toString(selectedFriendsList.size()),
					"friends_selected", null, null, null, null, null, "count");
			// Not a tablet, show a progress dialog while the gifts are sent
			if (!TabletHelper.isTablet())
			{
				// This dialog is shown on phones only and can be cancelled by the user; it is
				// cleared when results arrive.
				mSendingGiftsDialog = ProgressDialog.show
				(
						parentContext.get(), "", "Sending gifts...", true, true, null
				);
			}
			// Loop through each friend we are sending chips to and send them to them all
			mPendingGiftSends = selectedFriendsList.size();
			for (FriendSelectorListItem friend : selectedFriendsList)
			{
				ZFriend zfriend = (ZFriend) friend.getTag();
				// Send chip gift via Z Server.
				ChipGiftSender sender = new ChipGiftSender(this);
				sender.giftChipsToBuddyThroughZMC(PokerUtil.uidFromZid(zfriend.getZid()), PokerUtil.snidFromZid(zfriend
						.getZid()), null);
			}
		}
	}
	
	@Override
	public void chipGiftsSentTozIDs(List<String> zIDs)
	{
		// The dialog may never have been shown (tablets) or may already be cleared, hence the null
		// check.
		mPendingGiftSends--;
		if (mPendingGiftSends <= 0 && mSendingGiftsDialog != null)
		{
			mSendingGiftsDialog.dismiss();// Remove the dialog when all chips are sent
			mSendingGiftsDialog = null;
		}
		// Clear the selected friends, this will uncheck any items in the group view
		if (mPendingGiftSends <= 0)
		{
			clearSelectedFriends();
		}
		Settings settingsInstance = Settings.getInstance(LivePokerApplication.getContext());
		if (settingsInstance.canDisplayOptInNotif())
		{
			// If a popup is already open, this prompt is dropped by showGamePopup.
			showGamePopup(GamePopupType.PUSH_NOTIF_ENABLE, (Object[]) null);// User can opt in to notifications for free chips?  Prompt them here
		}
		if(Device.getInstance().getGiftsData()!= null)
		{
			// Update and save the gifts sent into the settings instance.
			settingsInstance.updateGiftsSent(Device.getInstance().getGiftsData().getZMCGiftsSent().toString());
			settingsInstance.save();
		}
	}

	/*
	 * END FRIENDS SELECTOR CALLBACKS STUFF -----------------------------------------------------------------------------------------------
	 */
}
