package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.listeners.RaiseSliderViewListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;

import java.util.List;

/**
 * Wraps a RaiseSliderView of bet amounts. It moves a bubble showing the selected amount along the
 * slider and shows the All-In banner when the slider reports all-in.
 */
public class RaiseSelectorView extends CustomView implements RaiseSliderViewListener<Long>
{
	private static String                TAG = "RaiseSelectorView";

    /** This button displays the amount in the betting seek bar */
    private Button                       bubble;
    /** This image displays the All-In icon */
    private ImageView                    allIn;
    /** This image contains the betting slider background. */
	private ImageView                    gauge;
	/** This widget holds the values and updates the bet seek bar depending on the user action. */
	private RaiseSliderView<Long>        slider;

    // %%%[ Constructors ]%%%

    public RaiseSelectorView(Context context)
    {
        super(context);
    }

    public RaiseSelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RaiseSelectorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // %%%[ CustomView Implementation ]%%%

    @Override
    protected void onInitializeOutlets()
    {
        bubble = (Button) findViewById(R.id.RaiseSliderBubble);
        allIn = (ImageView) findViewById(R.id.RaiseSliderAllIn);
        gauge = (ImageView) findViewById(R.id.RaiseSliderGauge);
        slider = (RaiseSliderView<Long>) findViewById(R.id.RaiseSlider);

        // These come from the layout's params. Fixed sizes arrive in pixels, while WRAP_CONTENT or
        // MATCH_PARENT would arrive as negative constants.
        slider.setDimensions(slider.getLayoutParams().width, slider.getLayoutParams().height, gauge.getLayoutParams().height);
        Log.v(TAG, "Height: " + slider.getLayoutParams().height);
        slider.setListener(this);
    }

    @Override
    protected void onInitializeAttributes(Context context, AttributeSet attrs)
    {
        super.onInitializeAttributes(context, attrs);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.raise_selector;
    }

    // %%%[ Public Methods ]%%%

    /**
     * Sets the slider options and jumps to the previous selected value or, if the index exceeds
     * the array bounds, to the last value in the array.
     *
     * @param values List of values to be used in the slider.
     */
    public void setValues(List<Long> values)
    {
        if (values != null)
        {
            // values must not be empty. The old index is clamped to the last one: index 5 with 3
            // values becomes index 2.
            int currentIndex = slider.getSelectedIndex();
            int validIndex = Math.min(currentIndex, values.size() - 1);

            Long currentSelection = values.get(validIndex);
            setValues(values, currentSelection);
        }
    }

    /**
     * Sets the slider options and jumps to the given specific value.
     *
     * @param values List of values to be used in the slider.
     * @param startValue Value to start in the slider; values below 1 start at 0.
     */
    public void setValues(List<Long> values, Long startValue)
    {
    	// startValue must not be null. Anything below 1 becomes 0, so -5 starts at 0.
    	long validStartValue = (startValue.longValue() < 1) ? 0 : startValue.longValue();
    	
        slider.setObjects(values, validStartValue);
    }

    public int getSelectedValueIndex()
    {
        return slider.getSelectedIndex();
    }

    public Long getSelectedValue()
    {
        return slider.getSelectedObject();
    }

    public RaiseSliderView<Long> getSlider()
    {
        return slider;
    }

    public void setSlider(RaiseSliderView<Long> slider)
    {
        this.slider = slider;
    }

    // %%%[ RaiseSliderViewListener Implementation ]%%%

    @Override
    public void onSelectedObjectChanged(Long newObject, boolean isAllIn)
    {
        // Set the bubble text to the appropriate formatted amount
        bubble.setText(PokerUtil.formatAmountShortRounded(newObject.longValue()));

        // Showing sets VISIBLE and plays the show frames. Hiding only plays the hide frames and
        // never changes visibility.
        if (isAllIn)
        {
            // Show and animate the All-In banner
            allIn.setImageResource(R.drawable.allin_raise_show_animation);
            allIn.setVisibility(View.VISIBLE);
            ((AnimationDrawable) allIn.getDrawable()).start();
        }
        else
        {
            // Hide and animate the All-In banner
            allIn.setImageResource(R.drawable.allin_raise_hide_animation);
            ((AnimationDrawable) allIn.getDrawable()).start();
        }
    }

    @Override
    public void onSliderMoved(Float newLocation)
    {
        // Place the bubble at the top right, following the slider position
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // The bubble sits 60 dp from the right, scaled for tablets after converting to pixels. Its
        // top is the slider location plus 15.5 dp: at density 2.0 and location 200, that gives 120
        // px right and 231 px top.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        params.topMargin = newLocation.intValue() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.5f, getResources().getDisplayMetrics());
        params.rightMargin *= TabletHelper.tabletScale();

        // Set the location to the bubble layout
        bubble.setLayoutParams(params);
        bubble.setVisibility(View.VISIBLE);
        bubble.invalidate();
    }
}
