/*
 * Loading indicator view. It inflates its layout, shows the indicator image at a fixed drawable
 * level and gives the background button an empty click listener. unbindDrawables strips
 * backgrounds and images from the whole inflated tree.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.livepoker.R;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
        ImageView anim = (ImageView) findViewById(R.id.loading_indicator);
        // The cast requires the indicator's drawable to be a LevelListDrawable; setLevel picks
        // which of its images is shown.
        LevelListDrawable drawable = (LevelListDrawable) anim.getDrawable();
        drawable.setLevel(6);
        findViewById(R.id.loading_bg_button).setVisibility(View.VISIBLE);
        // The empty listener makes the button clickable, so it consumes taps instead of letting
        // them reach views behind it.
        findViewById(R.id.loading_bg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { /* do nothing */ }
        });
    }
    
	public void unbindDrawables() {
		unbindDrawables(findViewById(R.id.loading_view));
    }
	
	/**
	 * Depth-first: clears this view's background, then either its image or, for a group, each
	 * child in turn.
	 */
	private void unbindDrawables(View view) {
        view.setBackgroundDrawable(null);
        
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                
                unbindDrawables(child);
            }
        }
    }
}
