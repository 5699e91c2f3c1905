/*
 * Base for compound views that inflate a layout into themselves. Each constructor runs a fixed
 * series of hooks: inflate the layout from getLayoutResource, look up child views, read XML
 * attributes, then attach listeners. Subclasses fill in these hooks rather than their own
 * constructors. The Context-only constructor skips the attribute hook. unbindDrawables recursively
 * drops drawables from a view tree.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class CustomView extends FrameLayout {
	
	/**
	 * The hooks run inside this superclass constructor, before a subclass's own field
	 * initializers, so a subclass field with an initializer would overwrite what a hook assigned.
	 */
	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInflateLayout();
		onInitializeOutlets();
		onInitializeAttributes(context, attrs);
		onInitializeEventListeners();
	}
	
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInflateLayout();
		onInitializeOutlets();
		onInitializeAttributes(context, attrs);
		onInitializeEventListeners();
	}
	
	public CustomView(Context context) {
		super(context);
		onInflateLayout();
		onInitializeOutlets();
		onInitializeEventListeners();
	}
	
	protected abstract int getLayoutResource();
	
	/**
	 * Use this to inflate a custom view.
	 * Note: Default implementation inflates layout
	 * @param inflater
	 */
	protected void onInflateLayout(LayoutInflater inflater) {
        // Passing this as root attaches the layout's views directly as children of the frame.
        inflater.inflate(getLayoutResource(), this);
    }
	
	private void onInflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onInflateLayout(inflater);
    }
    
	protected void onInitializeOutlets() {
    }
    
	protected void onInitializeAttributes(Context context, AttributeSet attrs) {
	}
	
	protected void onInitializeEventListeners() {
	}
	
	/**
	 * Clears the background of every view in the tree, plus the image of each ImageView.
	 * ViewGroups are walked depth-first through all of their children.
	 */
	protected void unbindDrawables(View view) {
		view.setBackgroundDrawable(null);
		
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            imageView.setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                unbindDrawables(v);
            }
        }
    }
}
