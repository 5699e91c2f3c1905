/*
 * Panel where a player picks a table buy-in amount on a stepping slider, then buys in, cancels or
 * becomes a spectator. configure fills the labels, builds the amount list and sets the slider's
 * start. From then on the slider reports each step to selectedObjectChanged. That method updates
 * the amount label, enables or dims the buy button against the stored balance, and forwards the
 * change. onInitializeOutlets must have found the views before configure runs, because configure
 * writes to them.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.presentation.customviews.listeners.SliderViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.TableBuyinViewListener;
import com.meldelix.livepoker.util.PokerUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyIntoGameView extends CustomView {

	/**
	 * Receives cancel, confirm and amount-change events; every call to it is null-checked, so the
	 * panel works without one.
	 */
	private TableBuyinViewListener<Long> mListener;

    public void setListener(TableBuyinViewListener<Long> theListener) {
		mListener = theListener;
	}

    private ImageView plusButton;
    private ImageView minusButton;
    private ImageView gauge;
    
    private Button beASpectatorButton;
    private Button buyIntoGameButton;
    private Button cancelButton;
    
    private TextView tableBuyinValueTextView;
    private TextView accountBalanceTextView;
    private TextView tableMaximumTextView;
    private TextView tableMinimumTextView;

    private AlphaAnimation mAlphaDown;
	private AlphaAnimation mAlphaUp;
    
    
    public BuyIntoGameView(Context context) {
		super(context);
	}

	public BuyIntoGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuyIntoGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onInitializeOutlets() {
		// The gauge's layout width sizes the slider below, so it is looked up first.
		gauge = ((ImageView)findViewById(R.id.table_buyin_gauge)) ;
        plusButton = ((ImageView)findViewById(R.id.table_buyin_plus_button));
        plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlider.plus();
			}
		});
        
        minusButton = ((ImageView)findViewById(R.id.table_buyin_minus_button));
        minusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlider.minus();
			}
		});
        
        mSlider = ((BuyinSliderView<Long>)findViewById(R.id.table_buyin_slider));
        // Must run before configure calls setObjects, since the slider derives its margins and
        // step size from this width.
        mSlider.setDimensions((gauge.getLayoutParams().width));
        // Only index changes matter here; raw drag positions are ignored.
        mSlider.setListener(new SliderViewListener<Long>() {			
			@Override
			public void onSliderMoved(float aNewPosition) {
			}
			
			@Override
			public void onSelectedObjectChanged(Long previousObject, Long newObject) {
				selectedObjectChanged(previousObject, newObject);
			}
		});
        
        tableMinimumTextView = (TextView)findViewById(R.id.table_buyin_minimum_text_view);
        tableMaximumTextView = (TextView)findViewById(R.id.table_buyin_maximum_text_view);
        tableBuyinValueTextView = (TextView)findViewById(R.id.table_buyin_value_text_view);
        accountBalanceTextView = (TextView)findViewById(R.id.table_buyin_account_balance_text_view);
        
        // Spectator and cancel both go through cancel, so the listener cannot tell them apart.
        beASpectatorButton = (Button)findViewById(R.id.table_buyin_be_a_spectator_button);
        beASpectatorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
        
        buyIntoGameButton = (Button)findViewById(R.id.table_buyin_buy_into_game_button);
        buyIntoGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
        
        cancelButton = (Button)findViewById(R.id.table_buyin_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
        
        // Zero-duration animations with fill-after act as instant opacity switches: down holds the
        // buy button at half opacity, up at full.
        mAlphaDown = new AlphaAnimation(1.0f, 0.5f);
		mAlphaDown.setDuration(0);
		mAlphaDown.setFillAfter(true);
		
		mAlphaUp = new AlphaAnimation(0.5f, 1.0f);
		mAlphaUp.setDuration(0);
		mAlphaUp.setFillAfter(true);
	}
	
	
	
	
	/**
	 * Each slider change compares the new amount against this balance from the last configure
	 * call.
	 */
	private long mBalance;
	
	public void configure(Room aRoom, long theBalance) {

		
		mBalance = theBalance;
		
        tableMinimumTextView.setText(PokerUtil.formatAmount(aRoom.getMinBuyIn()));
        tableMaximumTextView.setText(PokerUtil.formatAmount(aRoom.getMaxBuyIn()));
        accountBalanceTextView.setText(PokerUtil.formatAmount(theBalance));
       
        // 21 evenly spaced amounts from the minimum to the maximum buy-in
        List<Long> theAmounts = new ArrayList<Long>();
        
        for(int i = 0; i <= 20; i++) {
        	// Multiplying before dividing keeps the last step exact: with min 100 and max 2100,
        	// index i gives 100 + 100*i, index 10 is 1100 and index 20 is 2100.
        	theAmounts.add(aRoom.getMinBuyIn() + (((aRoom.getMaxBuyIn() -  aRoom.getMinBuyIn()) * i) / 20));
        }
        
        // Start at the middle amount, or at the highest of the lowest five amounts the balance covers
        if (theBalance < theAmounts.get(10)) {
        	// Stays 0 when the balance is below the minimum; with the amounts above, a balance of
        	// 350 misses 500 and 400 and stops at index 2 (300).
        	int defaultAmount=0;
        	for (int i = 4; i >= 0; i--) {
        		if (theBalance >= theAmounts.get(i)) {
                    defaultAmount=i;
        			break;        			
        		}
        	}
        	mSlider.setObjects(theAmounts,defaultAmount);
        } else {
        	mSlider.setObjects(theAmounts,10);
        }
        
        tableBuyinValueTextView.setText(PokerUtil.formatAmount(mSlider.getSelectedObject()));
        
        // setObjects sends no change event, so the button state for the start amount is set here.
        changeTextColor(mBalance >= mSlider.getSelectedObject());

	}
	
	
	
	private void cancel() {
		
		if (mListener != null) {
			mListener.onCancel();
		}
		
	}
	
	/**
	 * Sends the amount under the handle; a disabled buy button is what keeps taps from confirming
	 * an amount above the balance.
	 */
	private void confirm() {

		if (mListener != null) {
			mListener.onConfirm(mSlider.getSelectedObject());
		}
		
	}
	
	private void selectedObjectChanged(Long previousObject, Long newObject) {
		
		boolean aShouldEnableBuyinButtons = mBalance >= newObject;
		tableBuyinValueTextView.setText(PokerUtil.formatAmount(newObject));
		
		changeTextColor(aShouldEnableBuyinButtons);
		
		if (mListener != null) {
			mListener.onSelectedObjectChanged(previousObject,newObject);
		}
	}
	
	/**
	 * Besides the text colour, this enables or disables the buy button and swaps its opacity
	 * animation.
	 */
	public void changeTextColor(boolean enabled) {
		
		buyIntoGameButton.setEnabled(enabled);
		
		if (enabled) {
			tableBuyinValueTextView.setTextColor(0xFFFFFFFF);
			buyIntoGameButton.setAnimation(mAlphaUp);
		}
		else {
			tableBuyinValueTextView.setTextColor(0xFF888888);
			buyIntoGameButton.setAnimation(mAlphaDown);
		}
	}

	private BuyinSliderView<Long> mSlider;
	
	@Override
	protected void onInitializeAttributes(Context aContext, AttributeSet anAttributeSet) {
		super.onInitializeAttributes(aContext,anAttributeSet);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.buy_into_game_view;
	}
	
	/**
	 * Passes the layout root to the inherited unbindDrawables helper.
	 */
	public void unbindDrawables() {
		unbindDrawables(findViewById(R.id.table_buyin_root));
	}
}
