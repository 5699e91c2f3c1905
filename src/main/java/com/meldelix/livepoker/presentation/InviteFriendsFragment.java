/*
 * Hosts the invite screen in a fragment that always opens on the email tab, and forwards resume
 * and destroy to the callbacks object.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.TabletHelper;

public class InviteFriendsFragment extends Fragment {
    InviteFriendsCallbacks inviteFriendsCallbacks = new InviteFriendsCallbacks();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.mfs_fragment, container, false);
        // Must come before onCreate, whose tab setup reads the views found here.
        inviteFriendsCallbacks.initializeUIElements(mainView, getActivity());
        Bundle extras = new Bundle();
        // Passing extras also makes onCreate report the accepted event for email.
        extras.putInt(InviteFriendsCallbacks.INTENT_INVITE_MODE, InviteFriendsCallbacks.VIEW_EMAIL);
        inviteFriendsCallbacks.onCreate(savedInstanceState, extras);

        inviteFriendsCallbacks.hideCloseButton();

        View modalFrame = mainView.findViewById(R.id.mfs_modal_frame);
        // The modal frame gets 78% of the screen height, truncated: 1280 pixels gives 998.
        int adjustedHeight = (int) (TabletHelper.getScreenResolution().y * 0.78f);
        modalFrame.getLayoutParams().height = adjustedHeight;

        mainView.requestFocus();

        return mainView;
    }

    @Override
    public void onDestroy() {
        inviteFriendsCallbacks.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Starts the contacts load, whose result rebuilds both tables.
        inviteFriendsCallbacks.onResume();

        super.onResume();
    }


}
