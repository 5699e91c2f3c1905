/*
 * Chat line text view whose colour and style follow its message type: dealer lines are gray
 * italic, player lines white and upright.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.meldelix.livepoker.R;

public class ChatMessageView extends TextView {
	private ChatMessageType mMessageType;
	
	public enum ChatMessageType {
		DEALER_MESSAGE,
		PLAYER_MESSAGE;
	};

	public ChatMessageType getMessageType() {
		return mMessageType;
	}

	public void setMessageType(ChatMessageType messageType) {
		mMessageType = messageType;
		
		if(messageType == ChatMessageType.DEALER_MESSAGE)
		{
			setTextColor(getResources().getColor(R.color.gray));
			setTypeface(getTypeface(), Typeface.ITALIC);
		}
		else
		{
			setTextColor(getResources().getColor(android.R.color.white));
			// Building a NORMAL typeface from the current one removes italic left over from an
			// earlier dealer setting.
			setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
		}
	}

	public ChatMessageView(Context context) {
		super(context);
	}
}
