/*
 * Receives TableSelectorView events: the selected table, a size change with the slider's index and
 * position, a speed change, and the play-now press.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

import com.meldelix.livepoker.zlib.ZTable;

public interface TableSelectorViewListener {
	
	void onSelectedTableChanged(ZTable newSelectedTable);
	void onTableSizeChanged(int playerAmount, int newSelectedTableIndex, float newCenterOffset);
	void onTableSpeedChanged(ZTable.TableSpeed newSpeed);
	void onPlayNowPressed();

}
