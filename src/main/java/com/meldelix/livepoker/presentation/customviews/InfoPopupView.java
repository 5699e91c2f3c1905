/*
 * Player info card that inflates its layout into itself in either constructor and binds the
 * picture, name, chip count, level and three buttons. Callers fill it through the setters and
 * attach click handlers through the button getters, since the view sets none itself. watching,
 * disableBuddyButton and resetUs turn the add-buddy and buy-gift actions off and on, dimming or
 * restoring their frames with two shared zero-length alpha animations. unbindDrawables removes the
 * button listeners and detaches drawable callbacks.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.RankToString;

public class InfoPopupView extends FrameLayout{
      
    private ImageView   playerImage;
    private TextView    playerName;
    private TextView    playerChips;
    private TextView    playerLevel;
    private TextView    playerLevelLabel;
    
    private Button      addBuddyButton;
    private Button      buyGiftButton;
    private Button      closeButton;
    private FrameLayout   buyGiftFrame;
    private FrameLayout   addBuddyFrame;
    
    /**
     * Created once in bindUIElements and shared by both frames. Each has zero duration and
     * fill-after, so mAlphaDown drops a frame to 50% opacity at once and holds it there, and
     * mAlphaUp brings it back to full opacity.
     */
    private AlphaAnimation mAlphaDown;
    private AlphaAnimation mAlphaUp;
    
    public InfoPopupView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.info_popup_view, this, true);
        bindUIElements();
    }

    public InfoPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.info_popup_view, this, true);
        bindUIElements();
    }
    
    public void setPlayerImage(Bitmap img) {
        playerImage.setImageBitmap(img);
    }
    
    public void setPlayerName(String name) {
        // Names longer than 13 characters are cut to their first 13 plus an ellipsis, so a
        // 16-character name shows as 13 characters and "...". The name must not be null.
        if (name.length() > 13) {
            name = name.subSequence(0, 13) + "...";
        }
        playerName.setText(name);
    }
    
    public void setPlayerChips(long amount) {
        playerChips.setText(PokerUtil.formatAmountShort(amount));
    }

    public void setPlayerLevel(int level) {
        // Zero or a negative level hides both the label and the value; INVISIBLE rather than GONE
        // keeps their space in the layout. A positive level is shown as the text RankToString
        // returns for it.
        if (level <= 0) {
            playerLevelLabel.setVisibility(INVISIBLE);
            playerLevel.setVisibility(INVISIBLE);
            return;
        } else {
            playerLevelLabel.setVisibility(VISIBLE);
            playerLevel.setVisibility(VISIBLE);
            playerLevel.setText(RankToString.getStringRank(level));
        }
    }
    
    public void watching() {
        // Both actions are disabled and dimmed together; resetUs is the call that reverses this.
        addBuddyButton.setEnabled(false);
        addBuddyFrame.setAnimation(mAlphaDown);
        
        buyGiftButton.setEnabled(false);
        buyGiftFrame.setAnimation(mAlphaDown);
    }
    public void resetUs(){
        // Also makes the buddy button visible and re-enables both actions, so it undoes either
        // watching or disableBuddyButton.
        addBuddyButton.setVisibility(VISIBLE);
        addBuddyButton.setEnabled(true);
        addBuddyFrame.setAnimation(mAlphaUp);
        buyGiftButton.setEnabled(true);
        buyGiftFrame.setAnimation(mAlphaUp);
    }
    public void disableBuddyButton() {
        addBuddyButton.setEnabled(false);
        addBuddyFrame.setAnimation(mAlphaDown);
    }
    
    private void bindUIElements(){
        playerImage = (ImageView) findViewById(R.id.InfoPopupView_PlayerImage);
        playerName  = (TextView) findViewById(R.id.InfoPopupView_PlayerName);
        playerChips = (TextView) findViewById(R.id.InfoPopupView_PlayerChips);
        playerLevel = (TextView) findViewById(R.id.InfoPopupView_PlayerRank);
        playerLevelLabel = (TextView) findViewById(R.id.InfoPopupView_PlayerRankLabel);
        addBuddyButton = (Button) findViewById(R.id.InfoPopupView_AddBuddyButton);

        buyGiftButton  = (Button) findViewById(R.id.InfoPopupView_BuyGiftButton);
        closeButton = (Button) findViewById(R.id.InfoPopupView_CloseButton);
        buyGiftFrame = (FrameLayout) findViewById(R.id.InfoPopupView_BuyGiftFrame);
        addBuddyFrame = (FrameLayout) findViewById(R.id.InfoPopupView_AddBuddyFrame);

        mAlphaDown = new AlphaAnimation(1.0f, 0.5f);
        mAlphaDown.setDuration(0); // set animation duration
        mAlphaDown.setFillAfter(true);

        mAlphaUp = new AlphaAnimation(0.5f, 1.0f);
        mAlphaUp.setDuration(0); // set animation duration
        mAlphaUp.setFillAfter(true);
        
        
    }
    
    public Button getBuyGiftButton(){
        return buyGiftButton;
    }
    
    public Button getAddBuddyButton(){
        return addBuddyButton;
    }
    public Button getCloseButton(){
    	return closeButton; 
    }
    
	/**
	 * The background and player-image drawables have their callbacks cleared so they no longer
	 * point back to their views. The null checks cover a view that has no drawable set.
	 */
	public void unbindDrawables() {
		buyGiftButton.setOnClickListener(null);
		addBuddyButton.setOnClickListener(null);
		closeButton.setOnClickListener(null);
		
		FrameLayout infoPopupViewBackground = (FrameLayout) findViewById(R.id.InfoPopupView_Background);
		
		if (infoPopupViewBackground.getBackground() != null) {
			infoPopupViewBackground.getBackground().setCallback(null);
		}

		if (playerImage.getDrawable() != null) {
			playerImage.getDrawable().setCallback(null);
		}
	} 

}
