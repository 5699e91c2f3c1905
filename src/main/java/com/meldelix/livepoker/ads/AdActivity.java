/*
 * Activity that hosts an ad; onCreate only runs the base setup and does not read its intent.
 */
package com.meldelix.livepoker.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
