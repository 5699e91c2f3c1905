package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

public class HelpHandRanksCallbacks extends HelpCallbacks {

	/**
	 * With one page, both arrows stay hidden because haveNext and havePrevious are false.
	 */
	@Override
	protected void initImages() {
		// there is only one image to show
		images.add(R.drawable.help_handranking);
	}
}
