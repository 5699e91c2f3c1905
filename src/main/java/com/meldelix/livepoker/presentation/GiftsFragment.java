/*
 * Shows a friends panel inside a modal layout, handing UI setup and lifecycle to a
 * FriendsCallbacks instance opened on the requests tab. onStart, onResume and onStop are forwarded
 * to it.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.FriendsTabControl;

public class GiftsFragment extends Fragment  {

		private FriendsCallbacks friendsCallbacks = new FriendsCallbacks();
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	      // Inflate the layout for this fragment
	      View mainView = inflater.inflate(R.layout.leaderboards_fragment, container, false);
	      
	      // The views are wired before onCreate, which receives the tab choice in a Bundle in
	      // place of intent extras.
	      friendsCallbacks.initializeUIElements(mainView.findViewById(R.id.friends), getActivity());
	      Bundle parameters = new Bundle();
	      parameters.putInt(FriendsCallbacks.TAB_KEY, FriendsTabControl.FriendsTab.TAB_REQUESTS.getValue());
	      friendsCallbacks.onCreate(savedInstanceState, parameters);
	      friendsCallbacks.clearTopContent();
	      
		  // reposition the arrow and adjust the right margin of the view
	      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mainView.findViewById(R.id.leaderboards_modal_arrow).getLayoutParams();
		  // The compound assignment scales the margin from the layout and truncates back to int: a
		  // left margin of 100 becomes 187, and below a right margin of 50 becomes 45.
		  mlp.leftMargin *= 1.87;
		  mlp = (ViewGroup.MarginLayoutParams)mainView.getLayoutParams();
		  mlp.rightMargin *= 0.9;
	      return mainView;
	    }
	    
		@Override
		public void onResume() {
			super.onResume();
			friendsCallbacks.onResume();
		}

		@Override 
		public void onStart() {
		    super.onStart();
		    friendsCallbacks.onStart();
		}

	    @Override
	  	public void onStop() {
	  		super.onStop();
	  		friendsCallbacks.onStop();
	  	}
}
