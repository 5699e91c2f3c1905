/*
 * Fills a card for a friend who is online, showing their picture, first name, chip score, an
 * online status and a join prompt naming their room's stakes. onInitializeOutlets must have cached
 * the child views before configureWithOnlineFriend runs. That method takes name, picture and room
 * from the OnlineFriend, and the chip score from the friend list held in the device content,
 * matched by uid.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.onlinefriends.OnlineFriend;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZFriends;

public class OnlineFriendCardView extends CustomView {

	private ImageButton onlineFriendCardImageButton;
	private ImageView onlineFriendProfilePictureImageView;
	private TextView onlineFriendNameTextView;
	private TextView onlineFriendChipsTextView;
	private TextView onlineFriendStatusTextView;
	private TextView onlineFriendActionTextView;
	
	
	//==========================
	// Override Methods
	//==========================
	
	public OnlineFriendCardView(Context context) {
		super(context);
	}

	public OnlineFriendCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	
	//==========================
	// Custom View Methods
	//==========================
	
	@Override
	protected int getLayoutResource() {
		return R.layout.online_friend_card;
	}
	
	
	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();
		
		onlineFriendCardImageButton = (ImageButton) findViewById(R.id.online_friend_card);
		onlineFriendProfilePictureImageView = (ImageView) findViewById(R.id.online_friend_profile_picture);
		onlineFriendNameTextView = (TextView) findViewById(R.id.online_friend_name);
		onlineFriendChipsTextView = (TextView) findViewById(R.id.online_friend_chips);
		onlineFriendStatusTextView = (TextView) findViewById(R.id.online_friend_status);
		onlineFriendActionTextView = (TextView) findViewById(R.id.online_friend_action);
	}
	
	
	
	//==========================
	// Public Methods
	//==========================
	
	/** Configures the view with the data received. */
	public void configureWithOnlineFriend(OnlineFriend onlineFriend) {
		
		// The button's tag points back to this card, so a click handler given only the button can
		// reach the card.
		onlineFriendCardImageButton.setTag(this);
		
		BitmapHelper.setImageFromURL(onlineFriendProfilePictureImageView
				, onlineFriend.getPictureURL(), R.drawable.profilepic);
		
		onlineFriendNameTextView.setText(onlineFriend.getFristName());
		
		ZFriends zFriends = Device.getInstance().getZContent().getZFriends();
		// Chips come from the cached friend list, not from the OnlineFriend itself, so they depend
		// on that list having loaded.
		ZFriend zFriend = zFriends.getFriend(onlineFriend.getUid());
		
		// The friend's data may not be loaded yet
		if (zFriend == null) {
			// When the uid is not in the list yet, a loading text replaces the chip count.
			onlineFriendChipsTextView.setText(R.string.loading);
		} else {
			// Short amount format keeps large scores narrow on the card.
			onlineFriendChipsTextView.setText(PokerUtil.formatAmountShort(zFriend.getScore()));
		}
		
		onlineFriendStatusTextView.setText(R.string.online_friend_status_now_online);
		
		// The join prompt is a format string filled with the room's stakes.
		onlineFriendActionTextView.setText(
				getResources().getString(R.string.online_friend_action_join
				, onlineFriend.getRoomInfo().getStakes()));
	}
}
