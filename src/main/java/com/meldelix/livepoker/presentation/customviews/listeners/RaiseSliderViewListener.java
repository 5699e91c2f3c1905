/*
 * Slider callbacks with a boxed position and an all-in flag on selection.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface RaiseSliderViewListener<T> {
	 void onSliderMoved(Float newPosition);
	 void onSelectedObjectChanged(T newObject, boolean isAllIn);
}
