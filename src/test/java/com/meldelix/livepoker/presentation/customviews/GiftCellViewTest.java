/*
 * Checks on the Robolectric application that disabling a GiftCellView disables its inner gift
 * button and leaves an animation on the cell, and that enabling it again turns the button back on
 * and clears the animation.
 */
package com.meldelix.livepoker.presentation.customviews;

import static org.junit.Assert.*;

import com.meldelix.livepoker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gift cell greyed out while its gift can't be bought. */
@RunWith(RobolectricTestRunner.class)
public class GiftCellViewTest {

    @Test
    public void aCellEnabledAgainCanBeTappedAndIsNoLongerDimmed() {
        GiftCellView cell = new GiftCellView(RuntimeEnvironment.getApplication());
        cell.setEnabled(false);
        assertFalse(cell.findViewById(R.id.GiftCellView_GiftButton).isEnabled());
        // The dimmed look shows here as a non-null animation on the cell.
        assertNotNull(cell.getAnimation());

        cell.setEnabled(true);
        assertTrue(cell.findViewById(R.id.GiftCellView_GiftButton).isEnabled());
        assertNull(cell.getAnimation());
    }
}
