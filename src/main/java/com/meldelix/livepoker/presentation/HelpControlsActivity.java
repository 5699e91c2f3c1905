/*
 * Help activity for the controls pages; the callbacks are installed before super.onCreate so the
 * base class can use them when the UI is set up.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;

public class HelpControlsActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initCallbacks( new HelpControlsCallbacks() );
		super.onCreate(savedInstanceState);
	}
	
}
