/*
 * Single callback that receives a chosen table size as an int.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface OnTableSizeSelectedListener {
	void onTableSizeSelected(int sizeAsInt);
}
