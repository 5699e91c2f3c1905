/*
 * Shows a popup asking whether to add a buddy, with a message line and confirm and cancel buttons
 * whose click handling is supplied by the caller. The layout comes from getLayoutResource, and
 * onInitializeOutlets binds the three widgets. The listener setters and setMessage use those
 * fields, so they must be called only after the outlets are bound.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.livepoker.R;

public class AddBudyPopupView extends CustomView{
	// --- INSTANCE VARIABLES ---------------------------------------------------------------------------------------
	
	Button mBtnConfirm;
	Button mBtnCancel;
	TextView mMessageText;
	
	// --- METHODS --------------------------------------------------------------------------------------------------
	public AddBudyPopupView(Context context) {
		super(context);
	}
	public AddBudyPopupView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	protected int getLayoutResource(){
		return R.layout.add_buddy_popup_view;
	}
	
	protected void onInitializeOutlets(){
		super.onInitializeOutlets();
		
		mMessageText = (TextView) this.findViewById(R.id.AddBuddyPopup_Message);
		mBtnConfirm = (Button)this.findViewById(R.id.AddBuddyPopup_Confirm);
		mBtnCancel = (Button)this.findViewById(R.id.AddBuddyPopup_Close);
	}
	
	public void setConfirmListener(View.OnClickListener listener) {
		mBtnConfirm.setOnClickListener(listener);
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}
	
	public void setMessage(String userName){
		// The user name comes first, then a space, then the localized message, so "Sam" becomes
		// "Sam " followed by the add_buddy_message string.
		mMessageText.setText(userName + " " + this.getResources().getString(R.string.add_buddy_message));
	}
}
