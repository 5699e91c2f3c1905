/*
 * Supplies the two interface help pages, shown in the order added.
 */
package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

public class HelpInterfaceCallbacks extends HelpCallbacks {

	@Override
	protected void initImages() {
		images.add(R.drawable.help_interface_1);
		images.add(R.drawable.help_interface_2);
	}
}
