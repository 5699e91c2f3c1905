package com.meldelix.livepoker.ads;

import android.content.Context;
import android.view.View;

/**
 * An ad that AdsManager hands to AdActivity: header and footer texts around a content view that
 * reacts to a tap.
 */
public interface Ad {

    CharSequence getHeaderText();

    CharSequence getFooterText();

    View createContentView(Context context);

    View.OnClickListener getContentClickListener();
}
