/*
 * Base for help screens that shows the help layout and hands it to helpCallbacks; subclasses call
 * initCallbacks before super.onCreate, so the callbacks exist when onInitializeUIElements runs.
 */
package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

public abstract class HelpActivity extends ScreenActivity {

	HelpCallbacks helpCallbacks;
	
	public void initCallbacks(HelpCallbacks _helpCallbacks){
		helpCallbacks = _helpCallbacks;
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.help_detail_menu;
	}

	@Override
	protected void onInitializeUIElements() {
		super.onInitializeUIElements();
		helpCallbacks.initializeUIElements(findViewById(R.id.help_detail_menu), getApplicationContext());
	}

}
