/*
 * Chat panel with a scrolling history, a message field and send and cancel buttons. Callers reach
 * the buttons through the getters. History is one TextView inside the ScrollView; updateChat
 * appends lines to it, and after each update a posted scroll moves to the bottom. Enter or D-pad
 * centre in the message field clicks the send button.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.ChatMessageView.ChatMessageType;

public class ChatView extends LinearLayout {
	private ScrollView		chatHistory;
	private EditText 		messageText;
	private TextView 		textView;
	private Button			sendChatButton;
	private Button			cancelChatButton;

	public static int		CHAT_LINES = 20;
	
	public ChatView(Context context, String[] texts) {
		super(context);
		initChat(texts);
	}

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChat(null);
	}

	public ChatView(Context context) {
		super(context);
		initChat(null);
	}
	
	private void initChat(String[] texts) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.chat_view, this,true);

		chatHistory =(ScrollView)findViewById(R.id.ChatView_ChatHistory);

		textView = new TextView(getContext());
		if (texts != null ) {
			for(String text : texts) {
				// Each initial line is concatenated as plain text followed by a newline.
				textView.setText(textView.getText()+text+"\n");
			}
		}
		else {
					textView.setText("",TextView.BufferType.SPANNABLE);
		}
		textView.setTextSize(14);
		textView.setGravity(Gravity.BOTTOM);
		
		chatHistory.addView(textView);

		messageText = (EditText)findViewById(R.id.ChatView_ChatText);
		messageText.setText("");
		messageText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean handledKeyEvent = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER ||
					keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					// Both key actions are consumed, but only the release clicks send, so one
					// press sends once.
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						sendChatButton.performClick();
					}
					handledKeyEvent = true;
                }
				return handledKeyEvent;
			}
		});
		
		cancelChatButton = (Button)findViewById(R.id.ChatView_CancelChatButton);
		sendChatButton = (Button)findViewById(R.id.ChatView_SendChatButton);
		
		setBackgroundColor(0xFF000000);
		// 180 of 255 leaves the black background partly transparent.
		getBackground().setAlpha(180);
		
		moveScrollDown();
	}

	public void moveScrollDown() {
		//Make sure we move the scroll down only after everything is measured.
		chatHistory.post(new Runnable() {
			@Override
			public void run() {
				chatHistory.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public void updateChat(String newLine, ChatMessageType messageType) {
		
		if(messageType == ChatMessageType.DEALER_MESSAGE)
		{
			// Dealer lines are wrapped in brackets and coloured yellow across their whole length,
			// newline included.
			String tempMsg = "[" + newLine + "]" + "\n";
			
			// FIXME: Need to use resources, (esp. color)
			SpannableString spanTxt = new SpannableString(tempMsg);
			spanTxt.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, tempMsg.length(), 0);

			textView.append(spanTxt);
		}
		else
		{
			String tempMsg = newLine + "\n";
			textView.append(tempMsg);
		}
		
		moveScrollDown();
	}

	public EditText getMessageText() {
		return messageText;
	}

	public Button getCancelChatButton() {
		return cancelChatButton;
	}

	public Button getSendChatButton() {
		return sendChatButton;
	}
	
	/**
	 * Clears click listeners and background drawable callbacks so the buttons no longer hold
	 * references back to their owners.
	 */
	public void unbindDrawables() 
	{
		cancelChatButton.setOnClickListener(null);
		if ( sendChatButton != null )
		{
			sendChatButton.setOnClickListener(null);
			
			Drawable drawable = sendChatButton.getBackground();
			if ( drawable != null ) 
			{                
				drawable.setCallback(null);
			}
			
		}
		
		Drawable cbgdrawable = cancelChatButton.getBackground();
		if( cbgdrawable != null )
		{
			cbgdrawable.setCallback(null);
		}
		
	}
	
}
