/*
 * Builds a settings row by inflating a text-and-checkbox layout into this FrameLayout and exposing
 * the checkbox's state, label and change listener.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.livepoker.R;

/**
 * Option cell made of a text and a checkbox.
 */
public class OptionCellView extends FrameLayout {

	private TextView text;
	private CheckBox checkBox;

	public OptionCellView(Context context) {
		super(context);
		
		// Inflating with this as root attaches the layout's views directly, so the findViewById
		// calls below can locate them.
		LayoutInflater.from(context).inflate(R.layout.options_cell_view, this);
		text = (TextView) findViewById(R.id.Options_Cell_Text);
		checkBox = (CheckBox) findViewById(R.id.Options_Cell_Checkbox);
	}
	
	/*
	 * Getters and Setters.
	 */
	
	public boolean getCheckboxStatus() {
		return checkBox.isChecked();
	}

	public void setCheckboxStatus(boolean checked) {
		// Setting the state programmatically also notifies any listener registered through
		// setOnCheckListener.
		checkBox.setChecked(checked);
	}

	public void setText(String theText) {
		text.setText(theText);
	}

	public void setOnCheckListener(CompoundButton.OnCheckedChangeListener theListener) {
		checkBox.setOnCheckedChangeListener(theListener);
	}
}
