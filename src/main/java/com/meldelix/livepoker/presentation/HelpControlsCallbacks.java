/*
 * Supplies the two controls help pages, shown in the order added.
 */
package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

public class HelpControlsCallbacks extends HelpCallbacks {

	@Override
	protected void initImages() {
		images.add(R.drawable.help_controls_1);
		images.add(R.drawable.help_controls_2);
	}
}
