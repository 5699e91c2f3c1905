/*
 * Runs the top menu bar that shows the signed-in user's picture, name, level, XP bar, chip count
 * and gift badge, and greys out features for guest users. Once onInitializeOutlets has cached the
 * child views, it applies guest mode from the current user's isGuest flag. Callers then use
 * refreshInfo to pull fresh values from the user object and the service's LoginInfo, and
 * updateGiftCount to drive the badge. setGuestMode switches between tablet and phone views,
 * because each layout has different lock and coming-soon elements.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;

public class MenuBarView extends CustomView {

	/**
	 * Child views cached by onInitializeOutlets; they stay null until it runs, which is why
	 * refreshInfo tests mProfileImage before touching any of them.
	 */
	private ImageView mProfileImage;
	private TextView mPlayerName;
	private TextView mPlayerLevel;
	private ProgressBar mXPProgress;	
	private TextView mChipCount;	
	private NumberBadgeView mGiftCount;
	/**
	 * Popup whose contents are re-read through populateData on each connected refreshInfo.
	 */
	private PlayerStatsPopupView mStatsPopup;
	
	/**
	 * Maximum length of the user name displayed in the menu bar.
	 */
	private static final int MAX_USERNAME_SIZE = 13;
	
	
	//==========================
	// Override Methods
	//==========================

	public MenuBarView(Context context) {
		super(context);
	}

	public MenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	
	//==========================
	// Custom View Methods
	//==========================

	
	@Override
	protected int getLayoutResource() {
		// Layout holding every id that onInitializeOutlets and setGuestMode look up; a missing id
		// there gives a null view and a crash on first use.
		return R.layout.menu_bar;
	}

	
	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();
		
		mProfileImage = (ImageView)findViewById(R.id.MenuBar_profileImg);
		mPlayerName = (TextView)findViewById(R.id.MenuBar_playerName);
		mPlayerLevel = (TextView)findViewById(R.id.MenuBar_playerLevel);
		mXPProgress = (ProgressBar)findViewById(R.id.MenuBar_xpBar);
		mChipCount = (TextView)findViewById(R.id.MenuBar_txtChipCount);
		mGiftCount = (NumberBadgeView) findViewById(R.id.MenuBar_friendsCounter);
		mStatsPopup = (PlayerStatsPopupView)findViewById(R.id.player_stats_popup_view);
		
		// When no user is loaded yet, guest mode is left untouched, so the lock views keep
		// whatever visibility the layout gives them.
		ZUser zUser = Device.getInstance().getZContent().getZUser();
		
		if(zUser != null) {
			if (!zUser.isGuest()){
				setGuestMode(false);
			}else{
				setGuestMode(true);
			}
		}
	}
	
	
	
	//==========================
	// Public Methods
	//==========================
	
	/**
	 * Update the data.
	 */
	public void refreshInfo() {
		
		// Nothing is shown until both the outlets and a user exist; the picture is loaded even
		// when offline, but text fields change only while connected.
		ZUser zUser = Device.getInstance().getZContent().getZUser();
					
		if(mProfileImage != null && zUser != null) {
			
			BitmapHelper.setImageFromURL(mProfileImage, zUser.getProfilePictureURL(), R.drawable.profilepic);
			
			if(LivePokerGameContext.getInstance().isConnected()) {
				
				// Names longer than 13 characters are cut and marked, e.g. a 20-character name
				// becomes its first 13 characters plus "..." (16 in all); a name of exactly 13 is
				// kept whole.
				mPlayerName.setText(zUser.getName().length() > MAX_USERNAME_SIZE ? zUser.getName().subSequence(0, MAX_USERNAME_SIZE) + "..." : zUser.getName());					
				
				LoginInfo li = Device.getInstance().getService().getLoginInfo();
				
				// Without login info, placeholders are shown; max 1 with progress 0 draws an empty
				// XP bar instead of keeping stale values.
				if (li == null) {
					mPlayerLevel.setText(R.string.loading);
			        mXPProgress.setMax(1);
			        mXPProgress.setProgress(0);
					mChipCount.setText(R.string.loading);
				
				} else {
					mPlayerLevel.setText(String.valueOf(li.getLevel()));
					
					// XP bar spans 0 to the XP needed to end the level, so 300 of 1000 fills 30%.
					mXPProgress.setMax(li.getXpLevelEnd());
					mXPProgress.setProgress(li.getXp());					
					mChipCount.setText(PokerUtil.formatAmount(li.getPoints()));
				}				
				
				mStatsPopup.populateData();
			}
		}
	}
	
	
	/**
	 * Updates the gift count in the button icon.
	 * @param theCount the number of gifts.
	 */
	public void updateGiftCount(int theCount) {
		
		// The tracking event is sent on every call, including counts of zero or less.
		ZTracker.getInstance().trackMain("requests","1","[badge count]", "state", null, null, null, null, "count");//Hard-coded
		
		// Zero or negative counts hide the badge with INVISIBLE, which keeps its layout space so
		// neighbouring views do not shift.
		if(theCount <= 0) {
			mGiftCount.setVisibility(View.INVISIBLE);
		} else {
			mGiftCount.setVisibility(View.VISIBLE);
			mGiftCount.setNumber(theCount);
	    }
	}
	
	
	/**
	 * Indicates the guest mode to the user.
	 * @param guestMode true to show the guest mode.
	 */
	@SuppressWarnings("deprecation")
	public void setGuestMode(boolean guestMode) {
		
		//Display lock images.
		findViewById(R.id.MenuBar_lock_chips)
				.setVisibility(guestMode ? View.VISIBLE : View.GONE);
		// Lock icons use GONE rather than INVISIBLE, so they take no space when the user is not a
		// guest.
		findViewById(R.id.MenuBar_lock_gifts)
				.setVisibility(guestMode ? View.VISIBLE : View.GONE);

		// Tablet layouts carry extra send-chips and leaderboard items with their own locks; phone
		// layouts show coming-soon labels instead.
		if (TabletHelper.isTablet()) {
			findViewById(R.id.MenuBar_lock_sendChips)
					.setVisibility(guestMode ? View.VISIBLE : View.GONE);
			findViewById(R.id.MenuBar_lock_leaderboard)
					.setVisibility(guestMode ? View.VISIBLE : View.GONE);

		} else {
			TextView txtGifts = ((TextView) findViewById(R.id.coming_soon_gifts));
			TextView txtChips = ((TextView) findViewById(R.id.coming_soon_chips));

			txtGifts.setVisibility(guestMode ? View.VISIBLE : View.GONE);
			txtChips.setVisibility(guestMode ? View.VISIBLE : View.GONE);
		}
		
		// Only true reaches the tinting below; false changes just the lock and coming-soon views
		// above. Buttons are overlaid with a translucent black via SRC_ATOP, which darkens only
		// their non-transparent pixels, and they stay enabled so they still receive clicks.
		if (guestMode){	

			ImageButton btnChips = (ImageButton) findViewById(R.id.MenuBar_btnGetChips);
			btnChips.setColorFilter(getResources().getColor(
					R.color.black_transparency), PorterDuff.Mode.SRC_ATOP);
			btnChips.setEnabled(true);

			ImageButton btnGifts = (ImageButton) findViewById(R.id.MenuBar_btnGifts);
			btnGifts.setColorFilter(getResources().getColor(
					R.color.black_transparency), PorterDuff.Mode.SRC_ATOP);
			btnGifts.setEnabled(true);

			// In guest mode the gift badge is hidden while name, level and XP bar are forced
			// visible.
			mChipCount.setTextColor(getResources().getColor(R.color.BuyInDisable));
			mGiftCount.setVisibility(View.INVISIBLE);
			mPlayerLevel.setVisibility(View.VISIBLE);
			mPlayerName.setVisibility(View.VISIBLE);
			mXPProgress.setVisibility(View.VISIBLE);

			// The tablet-only items need the same greying as the shared buttons, one by one for
			// each image and label.
			if (TabletHelper.isTablet()) {

				ImageButton btnSendChips = (ImageButton) findViewById(R.id.MenuBar_btnSendChips);
				btnSendChips.setColorFilter(getResources().getColor(
						R.color.black_transparency), PorterDuff.Mode.SRC_ATOP);
				btnSendChips.setEnabled(true);

				ImageButton btnLeaderboard = (ImageButton) findViewById(R.id.MenuBar_btnLeaderboard);
				btnLeaderboard.setColorFilter(getResources().getColor(
						R.color.black_transparency), PorterDuff.Mode.SRC_ATOP);
				btnLeaderboard.setEnabled(true);

				((ImageView) findViewById(R.id.MenuBar_chipsImage01))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);
				((ImageView) findViewById(R.id.MenuBar_chipsImage02))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);
				((ImageView) findViewById(R.id.MenuBar_chipsImage03))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);

				((TextView) findViewById(R.id.MenuBar_chipsTxt01))
						.setTextColor(getResources().getColor(
								R.color.BuyInDisable));
				((TextView) findViewById(R.id.MenuBar_chipsTxt02))
						.setTextColor(getResources().getColor(
								R.color.BuyInDisable));

				((ImageView) findViewById(R.id.MenuBar_imgSendChips))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);

				((TextView) findViewById(R.id.MenuBar_txtSendChips))
						.setTextColor(getResources().getColor(
								R.color.BuyInDisable));

				((ImageView) findViewById(R.id.MenuBar_imgLeaderboard))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);

				((TextView) findViewById(R.id.MenuBar_txtLeaderboard))
						.setTextColor(getResources().getColor(
								R.color.BuyInDisable));

				((ImageView) findViewById(R.id.MenuBar_imgGifts))
						.setColorFilter(getResources().getColor(
								R.color.black_transparency),
								PorterDuff.Mode.SRC_ATOP);
				((TextView) findViewById(R.id.MenuBar_txtGifts))
						.setTextColor(getResources().getColor(
								R.color.BuyInDisable));
			}
		}
	}
}
