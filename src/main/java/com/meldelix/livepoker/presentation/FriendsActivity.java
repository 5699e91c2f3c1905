/*
 * Screen that hands its work to a FriendsCallbacks object. Creation extras, UI setup, and the
 * start, resume and stop lifecycle calls are each forwarded after the base-class handler has run.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;

import com.meldelix.livepoker.R;

public class FriendsActivity extends ScreenActivity {

    /** The callbacks manager for the friends view. */
    private FriendsCallbacks friendsCallbacks = new FriendsCallbacks(); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; getExtras returns null when the intent carries no extras.
        friendsCallbacks.onCreate(savedInstanceState, this.getIntent().getExtras());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.friends;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {

        super.onResume();

        friendsCallbacks.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onInitializeUIElements() {
    	
        super.onInitializeUIElements();
        
        // Passes the friends root view and this activity so the callbacks can bind to the layout.
        friendsCallbacks.initializeUIElements(findViewById(R.id.friends), this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {

        super.onStart();

        friendsCallbacks.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {

        super.onStop();

        // Stop is forwarded after the base handling, in the same order as the other lifecycle
        // calls.
        friendsCallbacks.onStop();
    }
}
