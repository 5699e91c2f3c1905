/*
 * Displays one gift as a selectable cell: its name, a dollar price and an image fetched from the
 * gift's picture URL, all laid over an image button. A tap on the button first reports the cell to
 * the registered GiftListener and then marks the cell pressed. The overridden setPressed swaps the
 * button art between selected and normal, so the pressed state is what shows selection, and
 * setEnabled also dims the cell. The view fields are assigned only in onInitializeOutlets, and
 * setGift, setPressed and setEnabled all dereference them.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.TabletHelper;

public class GiftCellView extends CustomView {

    /**
     * Callback for a tap on a cell; it receives the cell itself, from which getGift gives the gift
     * shown.
     */
    public interface GiftListener {
        public void giftSelected(GiftCellView gcv);
    }

    private GiftListener mListener;

    private Gift mGift;

    private TextView mName;
    private TextView mValue;
    private ImageView mImage;
    private ImageButton mButton;

    public GiftCellView(Context context) {
        super(context);
    }

    public GiftCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.gift_cell_view;
    }

    @Override
    protected void onInitializeOutlets() {
        super.onInitializeOutlets();

        //bind us up with our xml stuff
        mName  = (TextView) findViewById(R.id.GiftCellView_GiftName);
        mValue = (TextView) findViewById(R.id.GiftCellView_GiftValue);
        mImage = (ImageView) findViewById(R.id.GiftCellView_GiftImage);
        mButton = (ImageButton) findViewById(R.id.GiftCellView_GiftButton);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //change button images to reflect selected state
                if (mListener != null) {
                    mListener.giftSelected(GiftCellView.this);
                }
                // Runs after the listener, so whatever the listener did to this cell's pressed
                // state, the cell ends up pressed.
                GiftCellView.this.setPressed(true);
            }
        });

        TabletHelper.reMargin(getContext(), this, true);
    }

    public void setGiftListener(GiftListener listener) {
        mListener = listener;
    }

    public void setGift(Gift g) {
        mName.setText(g.getName());
        // The price is appended to a dollar sign by string concatenation, so a price of 25 reads
        // "$25".
        mValue.setText("$" + g.getPrice());
        BitmapHelper.setImageFromURL(mImage, g.getPictureURL());
        mGift = g;
    }

    /**
     * Null until setGift has completed once.
     */
    public Gift getGift() {
        return mGift;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The image follows the flag, and super is still called so the View's own pressed state
        // matches it.
        if (pressed) {
            mButton.setImageResource(R.drawable.giftpanel_selected);
        } else{
            mButton.setImageResource(R.drawable.giftpanel);
        }

        super.setPressed(pressed);
    }
    @Override
    public void setEnabled(boolean enabled) {
        // The button follows the state. On disabling, a zero-length animation with fill-after
        // drops the cell to 50% opacity at once and holds it there; enabling clears it.
        mButton.setEnabled(enabled);
        if (!enabled) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.50f);
            alphaAnimation.setDuration(0); // set animation duration
            alphaAnimation.setFillAfter(true);
            setAnimation(alphaAnimation);
        } else {
            clearAnimation();
        }

        super.setEnabled(enabled);
    }
}
