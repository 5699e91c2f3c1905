/*
 * Horizontal slider that draws a handle bitmap and maps its x position to an index into a list of
 * objects. setDimensions must run before setObjects, and both before the first measure: the
 * margins and the movement unit come from the stored width. Index changes from plus, minus or a
 * drag all end in onSelectedObjectChanged. It stores the index, reports the old and new objects to
 * the listener and plays a tick sound. onDraw places the handle at the start index once; after
 * that, mLocationX moves by steps or by drag distance.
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
import com.meldelix.livepoker.presentation.customviews.listeners.SliderViewListener;
import com.meldelix.livepoker.util.TabletHelper;

import java.util.List;

/**
 * Horizontal slider whose handle steps through a list of objects.
 *
 * @param <T> The view will work with a list of objects of this type
 */
public class BuyinSliderView<T> extends View
{
    
    private static final int SLIDER_OFFSET = 10;
    
    private Bitmap mBitmap;
    private float mLocationX;
    private float mLocationY;
    /**
     * X of the last accepted drag event; each move adds only the distance since this point.
     */
    private float mPrevious;
    private float mLeftMargin;
    private float mRightMargin;
    /**
     * Width of one step: the travel span divided by the object count. With 21 objects and a 350 px
     * span it is about 16.67 px.
     */
    private float mMovementUnit;
    /**
     * Pending start index; onDraw applies it once and then sets it to -1.
     */
    private int mStartLocation;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mLayoutWidth;
    private int mSelectedObjectIdx;
    private int mTotalMovements;
    /**
     * Set on a down event that lands on the handle; move events are ignored unless it is true.
     */
    private boolean mTouchHit;
    private List<T> mObjects;
    private SliderViewListener<T> mListener;

    public BuyinSliderView(Context context) 
    {
        super(context);
        
        init(context);
    }
    
    public BuyinSliderView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        init(context);
    }
    
    public BuyinSliderView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_slider);
    }
    
    /**
     * Reads the size of the bitmap loaded now, so a bitmap set later through setmBitmap is only
     * measured by another call. The track width is reduced by the tablet-scaled offset.
     */
    public void setDimensions(int aLayoutWidth)
    {
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight  = mBitmap.getHeight();
        mLayoutWidth = aLayoutWidth - (int)(SLIDER_OFFSET * TabletHelper.tabletScale());
        
    }

    @Override
     protected void onFinishInflate() 
    {
        super.onFinishInflate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // Ignores the parent's measure specs; the size is 0 until setDimensions has run.
        setMeasuredDimension(mLayoutWidth,mBitmapHeight);
    }
    
    private void playSound() {
    	
    	SoundManager.play(getContext(), R.raw.betting_wheel_tick);    	
    }
    
    /**
     * Steps one unit right; nothing happens at the last index. Requires setObjects first, since it
     * reads the list size.
     */
    public void plus()
    {
        int aSelectedObjectIdx = mSelectedObjectIdx + 1;
        
        if (aSelectedObjectIdx <= mObjects.size()-1)
        {
            mLocationX += mMovementUnit;
            
            onSelectedObjectChanged(mSelectedObjectIdx,aSelectedObjectIdx);
            invalidate();
        }
        
    }
    
    public void minus()
    {
        int aSelectedObjectIdx = mSelectedObjectIdx - 1;
        
        if (aSelectedObjectIdx >= 0)
        {
            mLocationX -= mMovementUnit;
            
            onSelectedObjectChanged(mSelectedObjectIdx,aSelectedObjectIdx);
            invalidate();
        }
        
    }
    
    /**
     * A null list is ignored and leaves the previous state in place.
     */
    public void setObjects(List<T> theObjects, int startLocation)
    {
        
        if (theObjects != null) 
        {
            mLeftMargin = 0;
            mRightMargin = mLayoutWidth - mBitmapWidth;
            mObjects = theObjects;
            mTotalMovements = theObjects.size();
            
            float totalDistance = mRightMargin - mLeftMargin;
            
            mMovementUnit = totalDistance / mTotalMovements;
            
            // Only a positive start index is stored; a start of 0 leaves the stored start and
            // selected index as they were.
            if ( startLocation > 0 ) {
            	mStartLocation = startLocation;
            	mSelectedObjectIdx=mStartLocation;
            }
            invalidate();
            
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Applying the start here, not in setObjects, places the handle at index times the unit on
        // the next draw.
        if (mStartLocation >= 0)
        {
        	mLocationX = mStartLocation * mMovementUnit + mLeftMargin;
        	mStartLocation = -1;
        }
        canvas.drawBitmap(mBitmap, mLocationX, mLocationY, null);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent theEvent)
    {
        float X = theEvent.getX();
        
        if (theEvent.getAction() == MotionEvent.ACTION_DOWN) 
        {        
            // A hit needs the touch strictly right of the handle's left edge and at most one
            // bitmap width past it.
            if (X - mLocationX > 0 && (X - mLocationX) <= mBitmapWidth)
            {
                mTouchHit = true;
                mPrevious = X;
            }
            else 
            {
                mTouchHit = false;
            }
        } 
        
        if (theEvent.getAction() == MotionEvent.ACTION_MOVE) 
        {        
            if (mTouchHit) 
            {
                onTouchMoved(X);
            }
        } 
        
        // Always claims the event so that move events of the same gesture keep arriving.
        return true;
    }
    
    private void onTouchMoved(float X)
    {
        
        // A move that would leave the track is dropped whole, and mPrevious stays put so the
        // handle does not drift.
        float aNewLocation = mLocationX + X - mPrevious;
        
        if (aNewLocation <= mRightMargin && aNewLocation >= mLeftMargin)
        {
            mListener.onSliderMoved(aNewLocation);
            mPrevious = X;
            mLocationX = aNewLocation;
            
            // Truncates to the step under the handle and clamps to the last index. At x = 350 with
            // a 16.67 px unit the quotient is 21, which the clamp turns into 20.
            int aSelectedObjectIdx = Math.min((int)((mLocationX - mLeftMargin)/mMovementUnit), mTotalMovements - 1);
            
            // A fast drag can jump several indices at once; the listener then gets that jump as
            // one change.
            if (aSelectedObjectIdx > mSelectedObjectIdx && mSelectedObjectIdx < mTotalMovements - 1) 
            {
                
                onSelectedObjectChanged(mSelectedObjectIdx,aSelectedObjectIdx);
                
            }
            
            else if (aSelectedObjectIdx < mSelectedObjectIdx && mSelectedObjectIdx>0) {
                
                onSelectedObjectChanged(mSelectedObjectIdx,aSelectedObjectIdx);
            }
            
            invalidate();
        }
    }
    
    private void onSelectedObjectChanged(int previousObjectIdx, int newObjectIdx)
    {
        
    	mSelectedObjectIdx=newObjectIdx;
    	
        if (mListener != null)
        {
            T previousObject = mObjects.get(previousObjectIdx);
            T newObject = mObjects.get(newObjectIdx);
            mListener.onSelectedObjectChanged(previousObject,newObject);
            
        }
    	
    	playSound();
    	
    }
    
    public void setListener(SliderViewListener<T> listener)
    {
        
        mListener = listener;
    }
    
    public int getSelectedIndex() {    
        return mSelectedObjectIdx;
    }    
    
    public T getSelectedObject() {    
        return mObjects == null ? null : mObjects.get(mSelectedObjectIdx);
    }

    /**
     * Replaces the drawn bitmap; the stored width and height only change on the next setDimensions
     * call.
     */
    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
