/*
 * Shows a rating prompt whose body text is chosen by setText. Its close, yes and no buttons
 * forward to the listener as onClose, onConfirm and onCancel. The layout comes from
 * getLayoutResource, and setText uses the label found in onInitializeOutlets, so it must be called
 * after that.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.listeners.RatingPopupViewListener;

public class RatingPopupView extends CustomView {
	
	private RatingPopupViewListener mListener;		
	private TextView mMessageText;
	

	public RatingPopupView(Context context) {
		super(context);
	}
	public RatingPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected int getLayoutResource() {
		return R.layout.rating_popup_view;
	}
	
	@Override
	protected void onInitializeOutlets() {

		super.onInitializeOutlets();		
		
		mMessageText = (TextView)findViewById(R.id.Rating_MessageLabel);
		
		Button btn = (Button)findViewById(R.id.RatingPopup_closeButton);
		btn.setOnClickListener( new OnClickListener() {
			public void onClick(View arg0) {

				RatingPopupClose_onClick();
			}
			
		} );
		
		
		btn = (Button)findViewById(R.id.RatingPopup_YesButton);
		btn.setOnClickListener( new OnClickListener() {
			public void onClick(View arg0) {

				RatingPopupYesButton_onClick();
			}
			
		} );
		
		
		
		btn = (Button)findViewById(R.id.RatingPopup_NoButton);
		btn.setOnClickListener( new OnClickListener() {
			public void onClick(View arg0) {

				RatingPopupNoButton_onClick();
			}
			
		} );
	}	
	

	
	public void setText(boolean isIncentivized) {
		
		// The incentivized body text is used when the flag is true, otherwise the plain one.
		mMessageText.setText(  getResources().getText(isIncentivized?R.string.RatingPopup_BodyText_incentivized:R.string.RatingPopup_BodyText) );
		
	}

	
	public void setListener(RatingPopupViewListener listener)
	{
		mListener = listener;
	}
	
	public void RatingPopupNoButton_onClick(){
		// Each of these handlers does nothing until setListener has supplied a listener.
		if( mListener != null )
			mListener.onCancel();		
	}

	public void RatingPopupYesButton_onClick(){
		if( mListener != null )		
			mListener.onConfirm();
	}
	
	public void RatingPopupClose_onClick(){
		if( mListener != null )		
		mListener.onClose();
	}
	
	
}
