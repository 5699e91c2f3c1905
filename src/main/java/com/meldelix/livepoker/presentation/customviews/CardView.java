/*
 * Card image view that shows a card face, a card back or nothing. onDraw can also draw the bitmap
 * rotated and scaled. setCard finds the face image by a name that PokerUtil builds, using the app
 * package's drawables. rotateImage stores an angle and two scale factors. When all three are zero,
 * onDraw leaves drawing to ImageView. Otherwise it draws the bitmap itself.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.PokerUtil;

public class CardView extends ImageView {

	private Card card;
	private Paint mPaint;
	
	/**
	 * These three start at zero, which keeps the plain ImageView drawing.
	 */
	private float rotationAngle;
	private float xScale;
	private float yScale;

	public Card getCard() {
		return card;
	}

	public CardView(Context context) {
		super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

	public void setBackCard() {
	    setImageResource(R.drawable.card_back_large);
	}

	public void setCard(Card newCard) {
	    card = newCard;
        
        if (card != null) 
        {
            // The resource is looked up by name at runtime, so a renamed drawable would not be
            // caught when compiling.
            int cardImageId = getResources().getIdentifier(PokerUtil.getCardImageName(newCard),"drawable","com.meldelix.livepoker");
            setImageResource(cardImageId);
        }
        else
        {
            // A null card clears the image and sets the card to null.
            setImageBitmap(null);
        }
	}
	
	@Override
	public void setImageBitmap(Bitmap bmp) {
		super.setImageBitmap(bmp);
	}
	
	@Override
	protected void onDraw (Canvas canvas) 
	{
	    if (rotationAngle == 0 && xScale == 0 && yScale == 0)
	    {
	        super.onDraw (canvas);

	    }
	    
	    else
	    {
            Drawable d = getDrawable();
            float w = getWidth();
            float h = getHeight();
            float cx = w / 2f;
            float cy = h / 2f;
            
            // Only bitmap-backed images take the custom path; other drawables draw nothing here.
            if (d != null && d instanceof BitmapDrawable && ((BitmapDrawable)d).getBitmap() != null)
            {
                canvas.save();
                // Rotation is about the view centre, scaling about the origin, and the bitmap is
                // shifted 6 dp right and down before it is drawn with the filtering paint.
                canvas.rotate(rotationAngle, cx, cy);
                canvas.scale(xScale, yScale);
                canvas.translate(PokerUtil.convertDIPToPixel(getContext(), 6), PokerUtil.convertDIPToPixel(getContext(), 6));
                canvas.drawBitmap(((BitmapDrawable)d).getBitmap(), 0, 0, mPaint);
                canvas.restore();
                
            }
	    }
	}
	
	public void rotateImage(float theAngle, float xScale, float yScale)
	{
	    rotationAngle = theAngle;
	    this.xScale = xScale;
	    this.yScale = yScale;
	    invalidate();
	}
	
	public void unbindDrawables() 
	{
        // Clearing the callback detaches the drawable from this view before the image is removed.
        if ( getDrawable() != null ) 
        {                
            getDrawable().setCallback(null);
            setImageDrawable(null);
        }
	}

	
	
	
}
