package com.meldelix.livepoker.presentation;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.HashSet;
import java.util.Set;

public class DailyChipBonusActivity extends MenuBarActivity {

	/** Name of the incoming intent extra that specifies the bonus amount. */
	static final String INTENT_EXTRA_BONUS_NAME = "bonus";
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected int getLayoutResource() {		
        return R.layout.daily_chip_bonus;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
        // Sound is turned off around super.onCreate and back on afterwards, so any sound the base
        // class plays while creating is suppressed. The bonus sound plays later, in onStart.
        SoundManager.setSoundEnabled(false);
		super.onCreate(savedInstanceState);

        SoundManager.setSoundEnabled(true);
		
		// Defaults to 0 when the bonus extra is absent.
		long bonus = getIntent().getLongExtra(INTENT_EXTRA_BONUS_NAME, 0);
		
		TextView bonusAmountTextView = (TextView)findViewById(R.id.bonus_amount);
        bonusAmountTextView.setText(PokerUtil.formatAmount(bonus));		


        ZTracker.getInstance().trackMain("user_info", PokerUtil.formatAmount(bonus), "daily_lottery", null, null);
		
		// Start the dismiss timer
		DisplayCountDown timer = new DisplayCountDown(4000L, 4000L);
		timer.start();
	}
	
	/**
	 * Play the bonus sound when the activity becomes visible.
	 */
	@Override
	protected void onStart() {
	    
	    super.onStart();
	    SoundManager.play(getApplication(), R.raw.daily_bonus);
	    
	}
	
	/**
	 * If the activity goes to the background, make sure it finishes.
	 */
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Finishing on stop means the screen never comes back from the background. As a result,
		// the bonus sound in onStart plays once for each display.
		finish();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    
        super.onWindowFocusChanged(hasFocus);

        View raysView = findViewById(R.id.rays);
        View chipView = findViewById(R.id.chip);
    
        // A set, so a drawable shared by two glint views is started or stopped only once. Each
        // glint image must be an AnimationDrawable, or the cast throws.
        Set<AnimationDrawable> glintAnimations = new HashSet<AnimationDrawable>();
    
        glintAnimations.add((AnimationDrawable)((ImageView)findViewById(R.id.glint1)).getDrawable());
        glintAnimations.add((AnimationDrawable)((ImageView)findViewById(R.id.glint2)).getDrawable());
        glintAnimations.add((AnimationDrawable)((ImageView)findViewById(R.id.glint3)).getDrawable());
        glintAnimations.add((AnimationDrawable)((ImageView)findViewById(R.id.glint4)).getDrawable());
        glintAnimations.add((AnimationDrawable)((ImageView)findViewById(R.id.glint5)).getDrawable());
    
        // The animations run only while the window has focus and are cleared when it loses focus.
        if (hasFocus)
        {
            raysView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rays));
            chipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.chip));
    
            for (AnimationDrawable glintAnimation : glintAnimations)
            {
                glintAnimation.start();
            }
        }
        else 
        {
            chipView.clearAnimation();
            raysView.clearAnimation();
    
            for (AnimationDrawable glintAnimation : glintAnimations)
            {
                glintAnimation.stop();
            }
        }
	}
	
	/**
	 * Handle the dismiss button being pressed.
	 * @param v The view that fired the click event.
	 */
	public void dismissButtonOnClick(View v) {
		
		// Dismissing behaves exactly like the back button.
		backButtonOnClick(v);
	}
	
	/**
	 * A helper class to handler the logic for the activity dismiss timer.
	 */
	private class DisplayCountDown extends CountDownTimer {

		/**
		 * Constructor.
		 * @param millisInFuture The number of millis in the future from the call
		 * 			to {@link CountDownTimer#start()} until the countdown is done and
		 * 			{@link #onFinish()} is called.
		 * @param countDownInterval The interval along the way to receive
		 * 			{@link #onTick(long)} callbacks.
		 */
		public DisplayCountDown(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFinish() {

			// When the display timer finishes leave activity.
			DailyChipBonusActivity.this.finish();
		}

		/** Do nothing as we really don't care. */
		@Override
		public void onTick(long millisUntilFinished) {}
		
	}
	
}
