/*
 * Shows a short upper-cased tip that fades in over 500 ms and, when given a lifetime, hides itself
 * afterwards. The view is its own Runnable, so the pending hide can be found and cancelled.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.livepoker.R;

public class ToolTipView extends FrameLayout implements Runnable {
	private TextView tipText;

	public ToolTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tool_tip_view, this, true);
		tipText = (TextView)findViewById(R.id.ToolTipView_TipLabel);
	}
	public void setTipText(String newTip, long ttl) {
		this.tipText.setText(newTip.toUpperCase());
		this.setVisibility(View.VISIBLE);
		Animation anim = new AlphaAnimation(0.0f,1.0f);
		anim.setDuration(500);
		this.startAnimation(anim);
		// Cancels any pending hide so a new tip gets its full lifetime: a 3000 ms tip replaced
		// after 2000 ms hides 3000 ms after the replacement.
		this.removeCallbacks(this);
		// A ttl of 0 or less posts no timer, so the tip stays shown.
		if (ttl > 0) {
			this.postDelayed(this, ttl);
		}
	}
	@Override
	public void run() {
		this.setVisibility(View.INVISIBLE);
	}
}
