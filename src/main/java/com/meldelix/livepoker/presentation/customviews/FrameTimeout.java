/*
 * Draws a countdown as a rounded-rectangle outline that is erased step by step along a track of
 * x,y points. The colour shifts from green through yellow to red, and the outline fades out when
 * time is up. Drawing goes into an offscreen bitmap: updateCanvas advances one step into that
 * buffer, and onDraw copies the buffer to the screen. Geometry, offsets and the erasing paint are
 * static, so instances share whatever values were set up first. setTimeout must be called before
 * the first draw, since initViewSize derives the step interval then, and startTimer does nothing
 * while that interval is zero.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.customviews.runnables.TimeoutInvalidateRunnable;
import com.meldelix.livepoker.presentation.customviews.runnables.TimeoutUpdateRunnable;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.RoundedRectangle;
import com.meldelix.livepoker.util.TabletHelper;

import java.lang.ref.WeakReference;

public class FrameTimeout extends View{
	public static final String TAG = "FrameTimeout";
	/**
	 * Built once, by the first instance that is sized, and reused by all later instances whatever
	 * their own size.
	 */
	private static RoundedRectangle mRoundedRectanlge = null ;
	/**
	 * A transparent paint with the SRC transfer mode: stroking with it writes transparent pixels
	 * into the buffer, erasing the outline beneath. Its 20px width exceeds every outline stroke
	 * width set in the constructor.
	 */
	private static Paint mInvisiPaint = null;
	
	private int mParentHeight = 0;	//OPT: this should just be static...not for every instance
	private int mParentWidth = 0;	//OPT: same goes for this
	/**
	 * Milliseconds per step, derived from timeout and track length during the first initViewSize.
	 * While it is zero, startTimer does nothing.
	 */
	private int mIncrementInterval = 0;
	/**
	 * Counted in entries of the flat x,y track, so 4 advances two points per step.
	 */
	private int increment = 4;

	private int timeout;
	private static RectF mRect = null;

	private Thread mTimerThread = null;
	private Thread mInvalidateThread = null;

	private Paint mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private static float[] mPoints = null;
	private int mProgressCount = 0;
	/**
	 * Flat track coordinates, with x at even and y at odd indices. mProgressCount indexes into
	 * this array.
	 */
	private float[] mTrackArray = null; 
	private int mArrayLength = 0;

	private static int rectangleHeight;
	private static int rectangleWidth;
	
	private static int X_START_OFFSET;
	private static int Y_START_OFFSET;

	private static int X_SIZE_OFFSET; 
	private static int Y_SIZE_OFFSET; 
	
	private static int STROKE_WIDTH;
	private static int CURVE_RADIUS;
	private static final int CURVE_SEGMENTS = 10; // Number of segments in the arc
	
	public static final int INVALIDATE_INTERVAL = 20;
	private static final int ALPHA_OFFSET = 20;
	
	boolean mFinishedTimeout = false;
	boolean mFinishedFadeout = true;
	boolean mStartedAnimation = false;
	boolean mDrawCompleteLines = false;

	int mAlpha = 255;
	int mRed = 0;
	int mGreen = 255;
	int mBlue = 0;
	
	private Canvas mCanvasBuffer = null;
	private Bitmap mBitmapBuffer = null;
	private TimeoutInvalidateRunnable mScreenInvalidateCaller = null;
	private TimeoutUpdateRunnable mUpdateTimeCaller = null;
	
	public FrameTimeout(Context context, float width, float height, int milliseconds) {
		super(context);
	}

	public FrameTimeout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Radius in pixels; for example, density 1.5 gives (int)(8.25+0.5) = 8. Each construction
		// rewrites these statics for all instances.
		CURVE_RADIUS = (int) (Device.getInstance().getContext().getResources().getDisplayMetrics().density 
				* 5.5F + 0.5F);
		switch (Device.getInstance().getContext().getResources().getDisplayMetrics().densityDpi)
		{
		case DisplayMetrics.DENSITY_HIGH: //240
			X_SIZE_OFFSET = 5;
			Y_SIZE_OFFSET = 4; 
			X_START_OFFSET = 4;
			Y_START_OFFSET = 5;
			STROKE_WIDTH = 4;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: //160
			X_SIZE_OFFSET = 2;
			Y_SIZE_OFFSET = 2; 
			X_START_OFFSET = 2;
			Y_START_OFFSET = 2;
			STROKE_WIDTH = 3;
			break;
		default:
			X_SIZE_OFFSET = 2;
			Y_SIZE_OFFSET = 2; 
			X_START_OFFSET = 2;
			Y_START_OFFSET = 2;
			STROKE_WIDTH = 2;
			break;
		}
		
		// On tablets, fixed values replace the density-based radius, offsets and stroke width.
		if (TabletHelper.isTablet()) {
			CURVE_RADIUS = 14;
		}
		
		//Overrides
		if (TabletHelper.isTablet()) {
			X_START_OFFSET = 7;
			Y_START_OFFSET = 3;
			X_SIZE_OFFSET = 6;
			Y_SIZE_OFFSET = 8;
		}
		
		if (TabletHelper.isTablet()) {
			STROKE_WIDTH = 7;
		}
		
		mPaint.setARGB(mAlpha, mRed, mGreen, mBlue);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setDither(true);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		if(mInvisiPaint == null){
			mInvisiPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			mInvisiPaint.setColor(Color.TRANSPARENT);
			mInvisiPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			mInvisiPaint.setStyle(Paint.Style.STROKE);
			mInvisiPaint.setDither(true);
			mInvisiPaint.setStrokeWidth(20);
		}
	}
	
	/**
	 * Only sets the flag, so the next step begins the fade-out instead of halting at once.
	 */
	public void stopTimer(){
		mFinishedTimeout = true;
	}
	
	public void startTimer(){
		// Zero until initViewSize has run with a timeout set, so the timer cannot start before the
		// view's first draw.
		if (mIncrementInterval != 0)
		{
			//Fresh start
			mProgressCount = 0;	
			mFinishedTimeout = false;
			mFinishedFadeout = false;
			mDrawCompleteLines = false;
			if (mPaint !=null)
			{
				//reset alpha and color values
				mAlpha = 255;
				mRed = 0;
				mGreen = 255; 
				mBlue = 0;
				mPaint.setARGB(mAlpha, mRed, mGreen, mBlue);
				mPaint.setColor(Color.GREEN);
			}
			mStartedAnimation = true;
			
			//Setup runnable that counts frames and increments progress
			if (mUpdateTimeCaller == null)
				mUpdateTimeCaller = new TimeoutUpdateRunnable(new WeakReference<FrameTimeout>(this),mIncrementInterval);
			if (mTimerThread == null)
				mTimerThread = new Thread (mUpdateTimeCaller);
			mTimerThread.run();

			//Setup runnable that invalidates the screen periodically
			if(mScreenInvalidateCaller == null){
				mScreenInvalidateCaller = new TimeoutInvalidateRunnable(new WeakReference<FrameTimeout>(this));
			}
			if(mInvalidateThread == null){
				mInvalidateThread = new Thread(mScreenInvalidateCaller);
			}
			mInvalidateThread.run();
			
			// Resets the erasing path so a restarted countdown shows the full outline again.
			invisiPath.reset();
		}
	}
	
	public void updateTimerBar(){
		postInvalidate();  //View method that invalidates screen from non-UI threads
	}

	public void cleanupResources()
	{		
		//Stop timer runnables
		if(mUpdateTimeCaller != null){
			mUpdateTimeCaller.terminate();
		}
		if(mScreenInvalidateCaller != null){
			mScreenInvalidateCaller.terminate();
		}
		stopTimerRunnables();
		
		//Clean up bitmaps
		if (mBitmapBuffer != null && !mBitmapBuffer.isRecycled())
			mBitmapBuffer.recycle();
		mCanvasBuffer = null;
		
		//Clean up objects...be ready for next usage
		mTimerThread = null;
		mInvalidateThread = null;
		mScreenInvalidateCaller = null;
		mUpdateTimeCaller = null;
	}
	
	public void stopTimerRunnables()
	{
		if(mUpdateTimeCaller != null){
			mUpdateTimeCaller.stop();
		}
		if(mScreenInvalidateCaller != null){
			mScreenInvalidateCaller.stop();
		}
	}
	/** 
	 * Draws the offscreen buffer once the view is initialized and animating
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean hasInited = false;
		hasInited = initViewSize();
		if (hasInited && mStartedAnimation && mCanvasBuffer != null) {
			//This next call just draws whatever is saved into mCanvasBuffer
			canvas.drawBitmap(mBitmapBuffer, 0, 0, null);
		}
	}
	
	/**
	 * Make sure we only initialize everything once we know
	 * that we have a screen context
	 */
	public boolean initViewSize()
	{
		// Setup runs only while both stored sizes are zero. The sizes come from the layout params
		// rather than from measurement.
		if (mParentHeight == 0 && mParentWidth == 0)
		{
			ViewGroup.LayoutParams lp = getLayoutParams();
			mParentHeight = lp.height;
			mParentWidth = lp.width;

			setLayoutParams(lp);
			
			if (mRoundedRectanlge == null)
			{
				// The rectangle is inset by the size offsets, and the RectF below uses these as
				// its right and bottom coordinates.
				rectangleHeight = mParentHeight-Y_SIZE_OFFSET;
				rectangleWidth = mParentWidth-X_SIZE_OFFSET;
				mRoundedRectanlge = new 
					RoundedRectangle(X_START_OFFSET,Y_START_OFFSET,rectangleWidth,rectangleHeight,CURVE_RADIUS,CURVE_SEGMENTS);
				
				if (mRect == null)
					mRect = new RectF(
							X_START_OFFSET, //left-x-coordinate
							Y_START_OFFSET, //top-y-coordinate
							rectangleWidth,
							rectangleHeight
						);	
			}
			if (mPoints == null)
				setPoints(mRoundedRectanlge.getPoints());
			if (mTrackArray == null)
			{
				mTrackArray = mRoundedRectanlge.getTrack(); 
				mArrayLength = mTrackArray.length;
			}
			// The track holds two floats per point, so half its length is the point count. For
			// example, a 20000 ms timeout over 400 points gives 50 ms per step. This runs only in
			// the one-time setup, so later setTimeout calls leave the interval unchanged.
			calculateIncrementPeriods(mTrackArray.length / 2);

			//If offscreen buffer hasn't been created, create it
			//Otherwise, we're returning from a minimized state and should have the buffer
			if (mBitmapBuffer == null)
				mBitmapBuffer = Bitmap.createBitmap(mParentWidth, mParentHeight, Bitmap.Config.ARGB_8888);
			else{
				Log.i(TAG, "Not creating mBitmapBuffer, already created.");
			}
			if (mCanvasBuffer == null)
				mCanvasBuffer = new Canvas(mBitmapBuffer);
			else{
				Log.i(TAG, "Not creating mCanvasBuffer, already created.");
			}
		}
		return true;
	}

	Path invisiPath = new Path(); 
	private void drawRectangle(Canvas canvas)
	{
		float endLineX = 0;
		float endLineY = 0;
		if (mTrackArray != null && mArrayLength > 0 && !mFinishedFadeout)
		{
			if (!mFinishedTimeout)
			{
				//Shift from green toward yellow for the first half, then toward red
				mProgressCount += increment;
				// Integer steps: with 800 entries and increment 4, red gains 255/(800/8) = 2 per
				// step, capped at 255.
				mRed+=255/(mArrayLength/(increment*2));
				if(mRed > 255)
					mRed = 255;
				// In the first half, red rises over full green, toward yellow. Up to three
				// quarters, red is held at 255 while green drops by 255/(800/16) = 5 per step. In
				// the last quarter the colour stays as last set.
				if (mProgressCount < mArrayLength/2)
					mPaint.setARGB(mAlpha, mRed, 255, mBlue);
				else if (mProgressCount < mArrayLength - mArrayLength/4)
				{
					mGreen-=255/(mArrayLength/(increment*4));
					if(mGreen < 0)
						mGreen = 0;
					mPaint.setARGB(mAlpha, 255, mGreen, mBlue);
				}
			}
			else //Time's up, fade out
			{
				// The buffer is cleared on each fade step so the outline is redrawn at the lower
				// alpha. Alpha drops 20 per step and reaches 0 after 13 steps; the step after that
				// ends the animation.
				mCanvasBuffer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (mAlpha > 0)
				{	
					mAlpha -= (ALPHA_OFFSET);
					if(mAlpha < 0)mAlpha = 0;
				}
				else 
				{
					mFinishedFadeout = true;
					mStartedAnimation = false;
				}
				mPaint.setAlpha(mAlpha);
			}
			
			//Default to the last point of the track
			endLineX = mTrackArray[mArrayLength-4];
			endLineY = mTrackArray[mArrayLength-3];

			//Draw remaining outline
			canvas.drawRoundRect(mRect, CURVE_RADIUS, CURVE_RADIUS, mPaint );

			if(mProgressCount < mTrackArray.length)
				endLineX = mTrackArray [mProgressCount];
			if(mProgressCount+1 < mTrackArray.length)
				endLineY = mTrackArray [mProgressCount+1];

			//Extend the erasing path up to the current progress point
			if(mProgressCount >= 2){
				// While progress is below 10, the path is re-anchored at the previous point. After
				// that, each step appends a relative segment from the previous point to the
				// current one.
				if(mProgressCount < 10)
					invisiPath.moveTo(mTrackArray[mProgressCount-increment], mTrackArray [mProgressCount-(increment-1)]);
				invisiPath.rLineTo(endLineX - mTrackArray[mProgressCount-increment], endLineY - mTrackArray [mProgressCount-(increment-1)]);
			}
			
			canvas.drawPath(invisiPath, mInvisiPaint);
			// Reaching the end of the track switches to the fade-out on the next step.
			if (mProgressCount >= mArrayLength)
			{
				mFinishedTimeout = true;
			}
		}
		else
		{
			//Stop timer runnables
			stopTimerRunnables();
			// Reached when there is no track or the fade-out is done; the view is asked to redraw
			// once more after the runnables stop.
			updateTimerBar();
		}
	}
	
	public void updateCanvas()
	{
		// Advances only once initViewSize has created the buffer.
		if(mCanvasBuffer != null)
			drawRectangle(mCanvasBuffer);
	}
	
	private void calculateIncrementPeriods(float perimeterLength) {
		//Interval between progress steps so the whole perimeter takes the timeout
		mIncrementInterval = (int)(timeout/perimeterLength);
	}
	
	public void setPoints(float[] pointArray){
		// Stored in a static field, shared by all instances.
		mPoints = pointArray;
	}
	
	/**
	 * Sets the timeout length and the progress step per update.
	 * @param milliseconds
	 * @param increment
	 */
	public void setTimeout(int milliseconds, int increment){
		// Must be called before the view's first draw, because initViewSize reads timeout only
		// once.
		this.timeout = milliseconds;
		this.increment = increment;
	}
}
