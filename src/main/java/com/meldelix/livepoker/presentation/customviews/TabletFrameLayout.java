/*
 * FrameLayout that, once inflation has finished, hands itself to TabletHelper.reMargin with its
 * context and false as the last argument; its three constructors only forward to FrameLayout.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meldelix.livepoker.util.TabletHelper;

public class TabletFrameLayout extends FrameLayout { 
	public TabletFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	}

	public TabletFrameLayout(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	}

	public TabletFrameLayout(final Context context) {
	    super(context);
	}
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    TabletHelper.reMargin(this.getContext(), this, false);
	}
}
