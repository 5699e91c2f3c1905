/*
 * Help activity for the interface pages; the callbacks are installed before super.onCreate.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;

public class HelpInterfaceActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initCallbacks( new HelpInterfaceCallbacks() );
		super.onCreate(savedInstanceState);
	}
}
