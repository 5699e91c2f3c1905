/*
 * Buy-in view callbacks for selection changes, confirmation with the chosen amount, and cancel.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface TableBuyinViewListener<T> {
	 void onSelectedObjectChanged(T oldObject, T newObject);
	 void onConfirm(T amount);
	 void onCancel();
}
