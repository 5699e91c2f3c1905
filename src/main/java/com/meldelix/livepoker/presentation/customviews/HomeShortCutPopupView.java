/*
 * Popup with a message and three buttons (close, yes and no), each forwarding to one method of a
 * HomeShortCutPopupViewListener: onClose, onConfirm and onCancel. setText chooses the message from
 * one of two string resources. Every button handler is a public method that does nothing while no
 * listener is set, so the popup can be shown before setListener is called.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.listeners.HomeShortCutPopupViewListener;

public class HomeShortCutPopupView extends CustomView {

    private TextView mMessageText;
    private HomeShortCutPopupViewListener mListener;

    public HomeShortCutPopupView(Context context) {
        super(context);
    }

    public HomeShortCutPopupView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.home_shourtcut_popup_view;
    }

    /**
     * The message label kept here is what setText writes to, so setText relies on this having run.
     */
    @Override
    protected void onInitializeOutlets() {
        super.onInitializeOutlets();
        mMessageText = (TextView)findViewById(R.id.HomeShortCut_MessageLabel);
        Button closeB = (Button)findViewById(R.id.HomeShortCut_closeButton);
        closeB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeShortCutPopupClose_onClick();
            }
        });

        Button yes = (Button)findViewById(R.id.HomeShortCut_YesButton);
        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeShortCutPopupYesButton_onClick();
            }
        });

        Button no = (Button)findViewById(R.id.HomeShortCut_NoButton);
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeShortCutPopupNoButton_onClick();
            }
        });
    }

    /**
     * True selects the incentivized prompt and false the plain one; getText keeps any styling the
     * string resource carries.
     */
    public void setText(boolean isIncentivized) {
        CharSequence text;
        if (isIncentivized) {
            text = getResources().getText(R.string.HomeShourtCut_Prompt_Incentivized_Text);
        } else {
            text = getResources().getText(R.string.HomeShourtCut_Prompt_Text);
        }
        mMessageText.setText(text);
    }

    /**
     * Replaces any earlier listener; passing null makes all three buttons do nothing.
     */
    public void setListener(HomeShortCutPopupViewListener listener) {
        mListener = listener;
    }

    /**
     * These handlers can also be called directly, with the same effect as tapping the button.
     */
    public void HomeShortCutPopupNoButton_onClick() {
        if (mListener != null) {
            mListener.onCancel();
        }

    }

    public void HomeShortCutPopupYesButton_onClick() {
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    public void HomeShortCutPopupClose_onClick() {
        if (mListener != null) {
            mListener.onClose();
        }
    }

}
