/*
 * Generic slider callbacks for position moves and for selection changes with old and new item.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface SliderViewListener<T> {
	 void onSliderMoved(float newPosition);
	 void onSelectedObjectChanged(T oldObject, T newObject);
}
