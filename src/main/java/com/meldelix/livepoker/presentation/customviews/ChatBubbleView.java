/*
 * Button styled as a chat bubble. It shows a shortened message, fades in, and hides itself four
 * seconds later. The class is its own Runnable, so the delayed hide and its cancellation both go
 * through run.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.util.Log;

public class ChatBubbleView extends Button implements Runnable {

	private static String TAG = "ChatBubbleView";
	
	public ChatBubbleView(Context context, AttributeSet attrs) {
		super (context, attrs);
	    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-SemiboldSemiCn.otf");
	    setTypeface(tf);
	    setTextColor(0xFF000000);
	}

	public void updateMessage(String newMessage) {
	    // The sound plays before the empty check, so a null or empty message still plays it but
	    // changes nothing on screen.
	    SoundManager.play(getContext(), R.raw.chat_text_appear);

	    if (newMessage != null && newMessage.length() != 0) {
            StringBuffer finalMessage = new StringBuffer();
            
            // Messages over 30 characters keep their first 30 plus an ellipsis.
            if (newMessage.length() <= 30) {
                finalMessage.append(newMessage);
            }
            else {
                finalMessage.append(newMessage.substring(0,30));
                finalMessage.append("...");
            }
	        
            setText(finalMessage.toString());
	        setVisibility(View.VISIBLE);
	        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	        alphaAnimation.setDuration(200);
	        startAnimation(alphaAnimation);
	        // Dropping any pending hide first makes each new message restart the full 4000 ms.
	        removeCallbacks(this);
	        postDelayed(this, 4000);
	        Log.v(TAG,"Displaying chat bubble: "+newMessage);
	    }
	}

	@Override
	public void run() {
	    setVisibility(View.INVISIBLE);
	}
}
