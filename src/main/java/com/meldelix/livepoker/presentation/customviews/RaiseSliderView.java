/*
 * Draws a knob bitmap that the user drags vertically over a list of objects, with the top of the
 * track meaning the last object and the bottom meaning the first. setDimensions must be called
 * first, because it builds the scaled bitmap and the sizes that onMeasure and setObjects read.
 * setObjects then sets the track, the step size and the start position. Drags move the knob by the
 * finger's delta and report index changes with a tick sound, and every redraw reports the knob's Y
 * to the listener.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.presentation.customviews.listeners.RaiseSliderViewListener;

import java.util.List;

public class RaiseSliderView<T> extends View 
{
	private Bitmap mSliderBitmap;
	private RaiseSliderViewListener<T> mListener;
	
	private List<T> mObjects;

	private boolean mTouchHit;
	
	private int mSelectedObjectIdx;
	private int mTotalMovements;
	private float mTopMargin;
	private float mBottomMargin;
	private float mLocationX;
	private float mLocationY;
	private float mMovementUnit;
	private float mPrevious;

	
	private int mLayoutHeight;
	private int mBitmapWidth;
	private int mBitmapHeight;
	
	/**
	 * Kept across setObjects calls, so a later call with a value of 0 or less reuses it. indexOf
	 * compares it with equals, so it matches only list items equal to this Long.
	 */
	private Long mStartValue;
	
	public RaiseSliderView(Context context) 
	{
		super(context);
	}
	
	public RaiseSliderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public RaiseSliderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void setDimensions(int bitmapWidth, int bitmapHeight, int layoutHeight) {
		this.mBitmapWidth = bitmapWidth;
		this.mBitmapHeight = bitmapHeight;
		mSliderBitmap = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_raise_slider), bitmapWidth, bitmapHeight, true );		
		mLayoutHeight = layoutHeight;
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Ignores the parent's specs and uses the sizes from setDimensions, which are zero until
		// that call.
		setMeasuredDimension(mBitmapWidth, mLayoutHeight);
	}
		
	private void playSound()
	{
		SoundManager.play( getContext(), R.raw.betting_wheel_tick);
	}
	

	/**
	 * A null list is ignored, and the knob starts in the band of the start object. E.g. layout 300, bitmap
	 * 50, 5 objects: range 250, 50 px per object. A start value of 0 or less keeps the earlier
	 * one. A value not in the list gives index -1.
	 */
	public void setObjects(List<T> theObjects, Long startValue)
	{
		if (theObjects != null)
		{
			mTopMargin = 0;
			mBottomMargin = mLayoutHeight - mBitmapHeight;
			
			mObjects = theObjects;
			mTotalMovements = theObjects.size();
			float layoutSize = mBottomMargin - mTopMargin;
			mLocationY = layoutSize;
			
			mMovementUnit = layoutSize / mTotalMovements;
			
			if ( startValue>  0 )
				mStartValue = startValue;
			
			final int startIdx = theObjects.indexOf(mStartValue);
			if ( startIdx > 0 )
				mLocationY = (mTotalMovements - 1 - startIdx) * mMovementUnit;
			
			// Runs even for index -1: the index is stored and the tick plays, but the listener is
			// skipped.
			onSelectedObjectChanged(startIdx);
			
			invalidate();
		}		
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawBitmap(mSliderBitmap, mLocationX, mLocationY, null);

		if (mListener!=null)
			mListener.onSliderMoved(mLocationY);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		final float Y = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press starts a drag only if it lands within the knob's height below its top edge;
			// otherwise moves are ignored until the next press.
			if(Y - mLocationY > 0 && Y -mLocationY <= mBitmapHeight)
			{
				mTouchHit = true;
				mPrevious = Y;
			}
			else
			{
				mTouchHit = false;
			}
		}
		
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(mTouchHit)
				onTouchMoved(Y);
		}
		
		return true;
	}	
	
	
	private void onTouchMoved(float Y)
	{
		// The knob follows the finger's travel since the last accepted point. A move that would
		// leave the track is dropped without updating mPrevious, so the knob resumes once the
		// finger's total travel brings it back in range.
		final float value = (mLocationY + Y) - mPrevious;
		
		if(value <= mBottomMargin && value >= mTopMargin)
		{
			mPrevious = Y;
			
			mLocationY = value;
			
			// The top of the gauge maps to the last object
			final int newIdx = mTotalMovements - 1 - (int) (mLocationY / mMovementUnit);
			
			// With a track of 250 and 5 objects (step 50), Y 120 gives 4 - 2 = 2. Y 250 at the
			// very bottom gives 4 - 5 = -1, which the range check skips, so the old selection
			// stays.
			if (newIdx != mSelectedObjectIdx )	{
				
				if( newIdx >= 0 && newIdx <= mTotalMovements - 1 )
				onSelectedObjectChanged(newIdx);
			}
			invalidate();
		}
	}
	
	private void onSelectedObjectChanged(int newIdx)
	{
		mSelectedObjectIdx = newIdx;
		
		if(mListener != null && newIdx >= 0 && newIdx < mObjects.size())
			mListener.onSelectedObjectChanged(mObjects.get(newIdx), mObjects.get(newIdx).equals(mObjects.get(mTotalMovements - 1)));
		playSound();
	}
	
	public void setListener(RaiseSliderViewListener<T> listener)
	{
		mListener = listener;
	}
	
	public int getSelectedIndex()
	{
		if ( mObjects != null )	
			mSelectedObjectIdx = Math.max( Math.min( mSelectedObjectIdx, mObjects.size() - 1 ), 0 );
		return mSelectedObjectIdx;
	}
	
	public T getSelectedObject()
	{
		return mObjects.get(getSelectedIndex());
	}
	
	
	public void setmBitmap(Bitmap mBitmap) {
		this.mSliderBitmap = mBitmap;
	}
	
}
