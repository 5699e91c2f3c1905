/*
 * Help activity for the hand-ranking page; the callbacks are installed before super.onCreate.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;

public class HelpHandRanksActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initCallbacks( new HelpHandRanksCallbacks() );
		super.onCreate(savedInstanceState);
	}
	
}
