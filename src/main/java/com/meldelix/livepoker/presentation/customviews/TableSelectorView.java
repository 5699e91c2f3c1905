/*
 * Lets the user pick a ZTable on a slider and choose a player count and a table speed with two
 * toggle buttons, reporting each change to one optional TableSelectorViewListener. The slider's
 * callbacks store its latest position in currentSliderPosition and pass selection changes on; that
 * stored position is later sent with every table-size notification. The button labels are the only
 * record of the chosen size and speed: each toggle reads the current label to pick the next one.
 * Every notification is skipped while no listener is set.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.listeners.SliderViewListener;
import com.meldelix.livepoker.presentation.customviews.listeners.TableSelectorViewListener;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTable.NumberOfPlayers;
import com.meldelix.livepoker.zlib.ZTable.TableSpeed;

import java.util.List;

public class TableSelectorView extends CustomView {

	private SliderView<ZTable> mSlider;
	
	private Button mPlayersBtn;
	private Button mSpeedBtn;
	private Button mPlayNowBtn;
	
	private TableSelectorViewListener mListener;
	
	/*animations*/
	private AlphaAnimation mAlphaUp;
	private AlphaAnimation mAlphaDown;

	protected TextView wifiRecommend;
	
	/**
	 * Last position reported by the slider; it stays 0 until the slider first moves.
	 */
	private float currentSliderPosition;
	
	public void setListener(TableSelectorViewListener mListener) {
		this.mListener = mListener;
	}

	public TableSelectorView(Context context) {
		super(context);
	}

	public TableSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onInitializeOutlets() {
		this.mSlider = (SliderView<ZTable>) findViewById(R.id.tableSelector_slider);
		this.mSlider.setListener(new SliderViewListener<ZTable>() {
			
			@Override
			public void onSliderMoved(float position) {
				currentSliderPosition = position;
			}
			
			@Override
			public void onSelectedObjectChanged(ZTable oldObject,
												ZTable newObject) {
				if (TableSelectorView.this.mListener != null) {
					TableSelectorView.this.mListener.onSelectedTableChanged(newObject);
				}
			}
			
		});
		
		this.mPlayersBtn = (Button) findViewById(R.id.tableSelector_playersBtn);
		this.mPlayersBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TableSelectorView.this.toggleNumberOfPlayers();
			}
		});
		
		this.mSpeedBtn = (Button) findViewById(R.id.tableSelector_speedBtn);
		this.mSpeedBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TableSelectorView.this.toggleTableSpeed();
			}
		});
		
		this.mPlayNowBtn = (Button) findViewById(R.id.tableSelector_playNowBtn);
		this.mPlayNowBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TableSelectorView.this.mListener != null) {
					TableSelectorView.this.mListener.onPlayNowPressed();
				}
			}
		});
		
		this.wifiRecommend = (TextView) findViewById(R.id.tableSelector_wifiLabel);
		
		// Zero-duration fades with fillAfter hold the play-now button at half or full opacity, so
		// the disabled or enabled look appears with no visible transition.
		this.mAlphaDown = new AlphaAnimation(1.0f, 0.5f);
		this.mAlphaDown.setDuration(0);
		this.mAlphaDown.setFillAfter(true);
		
		this.mAlphaUp = new AlphaAnimation(0.5f, 1.0f);
		this.mAlphaUp.setDuration(0);
		this.mAlphaUp.setFillAfter(true);
	}
	
	@Override
	protected void onInitializeAttributes(Context context, AttributeSet attrs) {
		super.onInitializeAttributes(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableSelectorView);
		
		// Both default to 0. mSlider must already be set here or this throws NullPointerException.
		mSlider.setCorrection(a.getDimension(R.styleable.TableSelectorView_sliderLeftCorrection, 0),
							  a.getDimension(R.styleable.TableSelectorView_sliderRightCorrection, 0));
		a.recycle();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.table_selector;
	}
	
	
	private void toggleNumberOfPlayers() {
		// A label equal to FIVE's text switches to NINE; any other label, NINE's included,
		// switches to FIVE.
		if (this.mPlayersBtn.getText().equals(NumberOfPlayers.FIVE.toString())) {
			this.mPlayersBtn.setText(NumberOfPlayers.NINE.toString());
		} else {
			this.mPlayersBtn.setText(NumberOfPlayers.FIVE.toString());
		}
		if(this.mListener != null){
			// The new label is parsed with Integer.valueOf, so NumberOfPlayers text must be plain
			// digits or this throws NumberFormatException.
			this.mListener.onTableSizeChanged(Integer.valueOf(this.mPlayersBtn.getText().toString()), 
					this.getSelectedTableIndex(),
					this.currentSliderPosition);
		}
	}

	private void toggleTableSpeed() {
		// Compared ignoring case because the label is rewritten below with its first letter
		// upper-cased.
		if (this.mSpeedBtn.getText().toString().equalsIgnoreCase(TableSpeed.FAST.toString())) {
			// Fast tables show the wifi recommendation, and switching back to normal hides it.
			this.wifiRecommend.setVisibility(View.INVISIBLE);
			// Upper-cases only the first character, so a name such as "normal" shows as "Normal";
			// an empty name would throw StringIndexOutOfBoundsException.
			this.mSpeedBtn.setText(TableSpeed.NORMAL.toString().substring(0, 1).toUpperCase() + 
					TableSpeed.NORMAL.toString().substring(1));
		} else {
			this.wifiRecommend.setVisibility(View.VISIBLE);
			this.mSpeedBtn.setText(TableSpeed.FAST.toString().substring(0, 1).toUpperCase() + 
					TableSpeed.FAST.toString().substring(1));
		}
		if(this.mListener != null){
			// The speed is parsed back from the shown label, so TableSpeed.fromString has to
			// accept the capitalised form.
			this.mListener.onTableSpeedChanged(TableSpeed.fromString(this.mSpeedBtn.getText().toString()));
		}
	}
	
	public void setTables(List<ZTable> tables, int startLocation) {
		// Any start index below 1 becomes 0: -3 and 0 both select the first table, while 1 is
		// passed unchanged.
		this.mSlider.setObjects(tables, ((startLocation < 1) ? 0: startLocation));
		// The listener hears about the resulting selection at once, even when it equals the
		// previous one.
		if(this.mListener != null){
			this.mListener.onSelectedTableChanged(this.mSlider.getSelectedObject());
		}
	}
	
	/**
	 * Same as the two-argument form, but also places the slider at startPosition.
	 */
	public void setTables(List<ZTable> tables, int startLocation, float startPosition) {
		this.mSlider.setObjects(tables, ((startLocation < 1) ? 0: startLocation), startPosition);
		if(this.mListener != null){
			this.mListener.onSelectedTableChanged(this.mSlider.getSelectedObject());
		}
	}
	
	public int getSelectedTableIndex() {
		return this.mSlider.getSelectedIndex();
	}
	
	public ZTable getSelectedTable() {
		return this.mSlider.getSelectedObject();
	}
	
	public Button getPlayNowButton() {
		return this.mPlayNowBtn;
	}

	/**
	 * @return the mSpeedBtn
	 */
	public Button getSpeedButton() {
		return mSpeedBtn;
	}
	
	public void disablePlayNowButton() {
		// The fade only changes the look; setEnabled(false) is what blocks clicks.
		this.mPlayNowBtn.startAnimation(this.mAlphaDown);
		this.mPlayNowBtn.setEnabled(false);
	}
	public void enablePlayNowButton() {
		this.mPlayNowBtn.startAnimation(this.mAlphaUp);
		this.mPlayNowBtn.setEnabled(true);
	}

	public void removePlayerButtons() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tableSelector_playersBtnLayout);
		// GONE rather than INVISIBLE, so the players-button container takes no layout space.
		layout.setVisibility(View.GONE);
	}

	/**
	 * Sets both toggles to the given values instead of cycling them, then notifies speed first and
	 * size second.
	 */
	public void setPlayerButtons(NumberOfPlayers players, TableSpeed speed) {
		
		this.mPlayersBtn.setText(players.toString());

		if(speed.equals(TableSpeed.FAST)){
			this.wifiRecommend.setVisibility(View.VISIBLE);
		}
		else
		{
			this.wifiRecommend.setVisibility(View.INVISIBLE);	
		}

		this.mSpeedBtn.setText(speed.toString().substring(0, 1).toUpperCase() + 
				speed.toString().substring(1));
		if(this.mListener != null){
			this.mListener.onTableSpeedChanged(speed);
			// Takes the count from players.getValue() instead of parsing the label, along with the
			// slider's current index and stored position.
			this.mListener.onTableSizeChanged(players.getValue(), this.getSelectedTableIndex(),
					this.currentSliderPosition);
		}
	}

	/**
	 * @return the mSlider
	 */
	public SliderView<ZTable> getmSlider() {
		return mSlider;
	}

	/**
	 * @param mSlider the mSlider to set
	 */
	public void setmSlider(SliderView<ZTable> mSlider) {
		// Only swaps the field; no slider listener or correction is attached to the new slider
		// here.
		this.mSlider = mSlider;
	}
	
}
