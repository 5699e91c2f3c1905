/*
 * Draws a knob bitmap that the user drags horizontally across a list of objects, with the left end
 * meaning the first. onMeasure derives the track from the view width, half the knob width at each
 * end and optional density-scaled corrections. setObjects splits the track into equal steps and
 * sets the selection, and onDraw turns a pending start index into a pixel position once the steps
 * are known. Drags move the knob by the finger's delta, report the new X and, when the step
 * changes, pass the old and new objects to the listener with a tick sound.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.presentation.customviews.listeners.SliderViewListener;
import com.meldelix.livepoker.util.Log;

import java.util.List;

public class SliderView<T> extends View 
{
	private String TAG = "SliderView";
	
	private Bitmap mBitmap;
	private SliderViewListener<T> mListener;
	
	private List<T> mObjects;
	
	private boolean mTouchHit;
	
	private int mSelectedObjectIdx;
	private int mTotalMovements;
	private float mRightMargin;
	private float mLeftMargin;
	private float mLocationX;
	private float mLocationY;
	private float mMovementUnit;
	private float mPrevious;
	
	/**
	 * Insets in dp, converted to pixels and subtracted from each end of the track at the next
	 * measure.
	 */
	private float mCorrectionLeft;
	private float mCorrectionRight;
	
	private int mBitmapWidth;
	private int mBitmapHeight;
	
	/**
	 * Index waiting for onDraw to turn it into an X position; -1 means none is pending.
	 */
	private int mStartLocation;
	private int mLayoutWidth;
	
	public SliderView(Context context) 
	{
		super(context);
		init(context);
	}
	
	public SliderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public SliderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public void setCorrection(float correctionLeft, float correctionRight) 
	{
		mCorrectionLeft = correctionLeft;
		mCorrectionRight = correctionRight;
	}
	
	private void init(Context context)
	{
		mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_slider);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		mLocationY = getTop();
		mTouchHit = false;
		// A count of 1 gives onMeasure a real step before any list is set.
		mTotalMovements = 1;
		mLocationX = mLeftMargin;
		mStartLocation = 0; 
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		mLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		//Total margin extended with an image half in each side;
		setMeasuredDimension(mLayoutWidth, mBitmapHeight);
		
		// Example: width 400, knob 40, no corrections gives left margin 20, right 380 and a track
		// of 360; with 6 objects each step is 60 px. Odd knob widths lose half a pixel to integer
		// division.
		mLeftMargin = (mBitmapWidth / 2) - getLeftCorrectionFactor();
		mRightMargin = (mLayoutWidth - getRightCorrectionFactor()) - (mBitmapWidth / 2);
		
		float layoutSize = mRightMargin - mLeftMargin;
		mMovementUnit = layoutSize / mTotalMovements;
		
	}
	
	private void playSound()
	{
		Log.v(TAG, "Playing sliding sound");
		SoundManager.play(LivePokerApplication.getContext(), R.raw.betting_wheel_tick );
	}
	
	/**
	 * Places the knob at a pixel position. mStartLocation -1 stops onDraw from moving it, and
	 * passing -1 below keeps that -1.
	 */
	public void setObjects(List<T> theObjects, int startLocation, float startPosition)
	{
		mLocationX = startPosition;
		mStartLocation = -1;
		
		// Set before delegating, because passing -1 makes the other setObjects leave the index
		// alone.
		this.mSelectedObjectIdx = startLocation;
		this.setObjects(theObjects, -1);
	}
	
	public void setObjects(List<T> theObjects, int startLocation)
	{
		if (theObjects != null)
		{
			mObjects = theObjects;
			mTotalMovements = theObjects.size();
			
			float layoutSize = mRightMargin - mLeftMargin;
			// If the margins are not measured yet, this step is 0, but onMeasure recomputes it
			// from the stored count.
			mMovementUnit = layoutSize / mTotalMovements;
			
			// A start location of 0 or more selects that index; a negative one keeps the current one.
			if(startLocation >= 0)
			{
				mStartLocation = startLocation;
				mSelectedObjectIdx = mStartLocation;
			}
			
			invalidate();
		}		
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// A pending start location is turned into a position once margins are known
		if(mStartLocation >= 0)
		{
			mLocationX = (mStartLocation * mMovementUnit) + mLeftMargin;
			mStartLocation = -1;
		}
		
		canvas.drawBitmap(mBitmap, mLocationX, mLocationY, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		final float X = event.getX();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press starts a drag only if it lands within the knob's width to the right of its
			// left edge.
			if(X - mLocationX > 0 && X - mLocationX <= mBitmapWidth)
			{
				mTouchHit = true;
				mPrevious = X;
			}
			else
			{
				mTouchHit = false;
			}
		}
		
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(mTouchHit)
				onTouchMoved(X);
		}
		
		return true;
	}	
	
	private void onTouchMoved(float X)
	{
		// A move past either margin is dropped without updating mPrevious, so the knob resumes
		// once the finger's total travel brings it back onto the track. Only accepted moves reach
		// onSliderMoved.
		final float value = (mLocationX + X) - mPrevious;
		
		if(value <= mRightMargin && value >= mLeftMargin)
		{
			if(mListener != null)
				mListener.onSliderMoved(value);
			mPrevious = X;
			
			mLocationX = value;
			
			// With left margin 20 and step 60, X 200 gives (200 - 20) / 60 = 3; at the right end,
			// X 380 gives 6, capped to 5 for 6 objects.
			final int newIdx = Math.min((int) ((mLocationX -  mLeftMargin) / mMovementUnit), mTotalMovements - 1);
			
			if(newIdx >  mSelectedObjectIdx && mSelectedObjectIdx < mTotalMovements - 1)
				onSelectedObjectChanged(mSelectedObjectIdx, newIdx);
			else if(newIdx <  mSelectedObjectIdx && mSelectedObjectIdx > 0)
				onSelectedObjectChanged(mSelectedObjectIdx, newIdx);
			
			invalidate();
		}
	}
	
	private void onSelectedObjectChanged(int previousIdx, int newIdx)
	{
		Log.d(TAG, "idx = " + newIdx);
		mSelectedObjectIdx = newIdx;
		if(mListener != null)
			mListener.onSelectedObjectChanged(mObjects.get(previousIdx), mObjects.get(newIdx));
		playSound();
	}
	
	public void setListener(SliderViewListener<T> listener)
	{
		mListener = listener;
	}
	
	public int getSelectedIndex()
	{
		return mSelectedObjectIdx;
	}
	
	public T getSelectedObject()
	{
		// Returns null before any list is set; after that, the index is used as it stands.
		return mObjects == null ? null : mObjects.get(mSelectedObjectIdx);
	}
	
	
	private int getLeftCorrectionFactor()
	{
		// Converts dp to pixels and truncates, so 4 dp at density 1.5 gives 6 px and 3 dp gives 4.
		float scale = getContext().getResources().getDisplayMetrics().density;
		int correction = (int)(mCorrectionLeft * scale);
		
		return correction;
	}
	
	private int getRightCorrectionFactor()
	{
		float scale = getContext().getResources().getDisplayMetrics().density;
		int correction = (int)(mCorrectionRight * scale);
		
		return correction;
	}
	
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
}
