/*
 * Popup offering to play with Facebook, logging analytics events and passing button presses to a
 * listener. The origin given to the two-argument constructor picks the tracking location and
 * decides which listener callback cancel and close produce. The other constructors leave the
 * origin null, so nothing is tracked and cancel and close use the plain callbacks. With no
 * listener set, only the confirm click is tracked and presses do nothing else.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.listeners.PlayWithFBPopupViewListener;
import com.meldelix.livepoker.zlib.ZTracker;

public class PlayWithFBPopupView extends CustomView {
	
	/**
	 * Screen or feature that opened the popup; PLAY_NOW, TOURNAMENT and NONE map to no tracking
	 * location.
	 */
	public enum FbPopupFeatureOrigin {
		HOLDEM_TABLES,
		FB_LOGIN,
		GET_CHIPS,
		GIFTS,
		SEND_CHIPS,
		LEADERBOARD,
		INVITE,
		CHIP_LIMIT,
		PLAY_NOW,
		TOURNAMENT,
		NONE,
	}
	
	protected PlayWithFBPopupViewListener mListener;
	protected FbPopupFeatureOrigin mOrigin;
	
	public PlayWithFBPopupView(Context context) {
		super(context);
	}
	
	public PlayWithFBPopupView(Context context, FbPopupFeatureOrigin origin) {
		super(context);
		mOrigin = origin;
		// Logs the view as soon as the origin is known; skipped when the origin has no location
		// string.
		trackView();
	}
	
	public PlayWithFBPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(PlayWithFBPopupViewListener listener) {
		mListener = listener;
	}
	
	private void trackView() {
		String viewLocation = getTrackingLocationString();
		if (viewLocation != null)
			ZTracker.getInstance().trackSocial("fb_prompt", viewLocation, "view", null);
	}
	
	protected void trackClicked() {
		String viewLocation = getTrackingLocationString();
		if (viewLocation != null)
			ZTracker.getInstance().trackSocial("fb_prompt", viewLocation, "clicked", null);
	}
	
	/**
	 * Maps the origin to its tracking label; a null origin and PLAY_NOW, TOURNAMENT or NONE (via
	 * default) give null, which both tracking methods treat as do not track.
	 */
	private String getTrackingLocationString() {
		String viewLocation = null;
		if (mOrigin == null) return viewLocation;
		switch(mOrigin) {
			case HOLDEM_TABLES:
				viewLocation = "holdem_tables";
			break;
			case FB_LOGIN:
				viewLocation = "fb_login";
			break;
			case GET_CHIPS:
				viewLocation = "get_chips";
			break;
			case GIFTS:
				viewLocation = "gifts";
			break;
			case SEND_CHIPS:
				viewLocation = "send_chips";
			break;
			case LEADERBOARD:
				viewLocation = "leaderboard";
			break;
			case INVITE:
				viewLocation = "invite";
			break;
			case CHIP_LIMIT:
				viewLocation = "chip_limit";
			break;
			default:
			break;
		}
		return viewLocation;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.play_with_fb_popup;
	}

	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();
		
		Button cancel = (Button) this.findViewById(R.id.playWithFBPopup_buttonCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancelOnClick();
			}
		});
		
		Button confirm = (Button) this.findViewById(R.id.playWithFBPopup_buttonConfirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmOnClick();
			}
		});
		
		Button close = (Button) this.findViewById(R.id.playWithFBPopup_closeButton);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeOnClick();
			}
		});
		
	}
	
	/**
	 * PLAY_NOW and TOURNAMENT get the callback that carries the origin; any other origin, null
	 * included, gets the plain cancel.
	 */
	public void cancelOnClick() {
		if (mListener != null) {
			if(mOrigin == FbPopupFeatureOrigin.PLAY_NOW || mOrigin == FbPopupFeatureOrigin.TOURNAMENT) mListener.onFBPopupCloseWithCallback(mOrigin);
			else mListener.onFBPopupCancel();
		}
	}
	
	/**
	 * Tracks before notifying, so the click is logged even when no listener is set.
	 */
	public void confirmOnClick() {
		trackClicked();
		if (mListener != null) mListener.onFBPopupConfirm();
	}
	
	/**
	 * Unlike cancel, close sends PLAY_NOW and HOLDEM_TABLES, not TOURNAMENT, to the
	 * origin-carrying callback.
	 */
	public void closeOnClick() {
		if (mListener != null) {
			if(mOrigin == FbPopupFeatureOrigin.PLAY_NOW || mOrigin == FbPopupFeatureOrigin.HOLDEM_TABLES) mListener.onFBPopupCloseWithCallback(mOrigin);
			else mListener.onFBPopupClose();
		}
	}
}
