/*
 * Fills a fixed grid of ten image views with the avatars from Avatar.getAvatarList and moves a
 * selector image over the avatar the user taps. The chosen number is stored as the user's avatar
 * id. onInitializeUIElements tags each filled view with its map key, and avatarSelected reads that
 * tag back, so a selection only parses correctly on a view the grid loop has tagged. The selector
 * starts hidden and becomes visible on the first selection.
 */
package com.meldelix.livepoker.presentation;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.meldelix.livepoker.Avatar;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The avatar selection screen.
 */
public class AvatarSelectionActivity extends ScreenActivity {

    View mInitiallySelectedView;
    /**
     * Selector overlay image that is moved over the chosen avatar; invisible until avatarSelected
     * first runs.
     */
    ImageView mAvatarSelection;

    @Override
    protected int getLayoutResource() {
        return R.layout.avatar_selection;
    }    
    
    
    @Override
    protected void onInitializeUIElements(){
        super.onInitializeUIElements();
        mAvatarSelection = (ImageView) findViewById(R.id.avatar_selector);
        mAvatarSelection.setVisibility(View.INVISIBLE);
        // The order of this list defines how keys map to views: key "1" goes to index 0
        // (avatar_gblue) and key "10" to index 9 (avatar_bpurple).
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(findViewById(R.id.avatar_gblue));
        viewList.add(findViewById(R.id.avatar_bblue));
        viewList.add(findViewById(R.id.avatar_gorange));
        viewList.add(findViewById(R.id.avatar_borange));
        viewList.add(findViewById(R.id.avatar_ggreen));
        viewList.add(findViewById(R.id.avatar_bgreen));
        viewList.add(findViewById(R.id.avatar_gred));
        viewList.add(findViewById(R.id.avatar_bred));
        viewList.add(findViewById(R.id.avatar_gpurple));
        viewList.add(findViewById(R.id.avatar_bpurple));

        int avatarEntryPosition = 0;
        int viewListSize = viewList.size();

        // Get the set of avatar entries
        Set<Map.Entry<String, URL>> avatarList = Avatar.getAvatarList().entrySet();
        Iterator<Map.Entry<String, URL>> avatarIterator = avatarList.iterator();

        // Now display all the available avatars
        while (avatarEntryPosition < viewListSize && avatarIterator.hasNext()) {
            Map.Entry<String, URL> avatarEntry = avatarIterator.next();
            View currentView = viewList.get(Integer.parseInt(avatarEntry.getKey()) - 1);
            URL entryUrl = avatarEntry.getValue();
            String key = avatarEntry.getKey();

            // The tag holds the key string, which avatarSelected later parses as the avatar id.
            currentView.setTag(key);
            currentView.setVisibility(View.VISIBLE);
            BitmapHelper.setImageFromURL((ImageView) currentView, entryUrl);
            avatarEntryPosition++;
        }        
    
    }        
    
    /**
     * called when the user selects a new avatar.
     *
     * @param v View for the chosen avatar
     */
    public void avatarSelected(View v) {

        Log.d("AvatarSelectionActivity", "Selected TAG: " + v.getTag());

        mAvatarSelection.setVisibility(View.VISIBLE);

        // Place the avatar selector over the newly chosen avatar
        LayoutParams selection = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.LEFT | Gravity.TOP);
        int[] location = new int[2];
        // Both screen positions are read so that their difference gives a position inside the
        // selector's parent. For example, an avatar at screen y 400 with its parent at y 100 and a
        // margin of 8 gives topMargin 292.
        v.getLocationOnScreen(location);
        int[] parentLocation = new int[2];
        ((View) mAvatarSelection.getParent()).getLocationOnScreen(parentLocation);

        // Coordinates relative to the selector's parent, pulled back by the overlap margin, are used
        // as margins. The selector therefore sits up and to the left of the chosen avatar by that margin.
        selection.topMargin = location[1] - parentLocation[1]
            - getResources().getDimensionPixelOffset(R.dimen.avatar_selection_overlap_margin);
        selection.leftMargin = location[0] - parentLocation[0]
            - getResources().getDimensionPixelOffset(R.dimen.avatar_selection_overlap_margin);
        mAvatarSelection.setLayoutParams(selection);

        // A view without a tag passes null to Integer.valueOf, which throws NumberFormatException.
        Integer selectedId = Integer.valueOf((String) v.getTag());
        // Records the chosen number as the avatar id of the user held by Device.
        Device.getInstance().getZContent().getZUser().setAvatarId(selectedId);
    }
}
