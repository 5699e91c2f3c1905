/*
 * Fragment version of the avatar picker. It fills ten image views from Avatar.getAvatarList,
 * routes taps on all of them through one shared listener to avatarSelected, and positions a
 * selector image over the tapped avatar while storing its number as the user's avatar id.
 * setCloseButtonOnClick must be called before onCreateView. init and avatarSelected read
 * mMainView, so they work only after the view exists. The selector position uses a frame offset
 * that is computed and cached on the first selection.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class AvatarSelectionFragment extends Fragment {

    
    /**
     * Read once in onCreateView; setting it later does not change a view that has already been
     * built.
     */
    View.OnClickListener  closeButtonListener;    
    ImageView mAvatarSelection;
    /**
     * Root of the inflated layout. It is null before onCreateView, and avatarSelected and init
     * look up views through it.
     */
    View mMainView;
    /**
     * Screen position of the frame layout plus the overlap margin, cached on the first selection;
     * zero means it has not been computed yet.
     */
    int offsetX;
    int offsetY;
 
    /**
     * One shared listener that forwards a tap on any avatar to avatarSelected.
     */
    View.OnClickListener listener= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
               avatarSelected(v);                    
            }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mMainView= inflater.inflate(R.layout.avatar_selection_frame, container, false);
   
        mMainView.findViewById(R.id.avatar_selection_closebutton).setOnClickListener(closeButtonListener);
        mAvatarSelection = (ImageView) mMainView.findViewById(R.id.avatar_selector);
        mAvatarSelection.setVisibility(View.INVISIBLE);
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(mMainView.findViewById(R.id.avatar_gblue));
        viewList.add(mMainView.findViewById(R.id.avatar_bblue));
        viewList.add(mMainView.findViewById(R.id.avatar_gorange));
        viewList.add(mMainView.findViewById(R.id.avatar_borange));
        viewList.add(mMainView.findViewById(R.id.avatar_ggreen));
        viewList.add(mMainView.findViewById(R.id.avatar_bgreen));
        viewList.add(mMainView.findViewById(R.id.avatar_gred));
        viewList.add(mMainView.findViewById(R.id.avatar_bred));
        viewList.add(mMainView.findViewById(R.id.avatar_gpurple));
        viewList.add(mMainView.findViewById(R.id.avatar_bpurple));

        // Through the shared listener, a click on any of the ten views reaches avatarSelected.
        mMainView.findViewById(R.id.avatar_gblue).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_gorange).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_ggreen).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_gred).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_gpurple).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_bblue).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_borange).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_bgreen).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_bred).setOnClickListener(listener);
        mMainView.findViewById(R.id.avatar_bpurple).setOnClickListener(listener);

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

            currentView.setTag(key);
            currentView.setVisibility(View.VISIBLE);
            BitmapHelper.setImageFromURL((ImageView) currentView, entryUrl);
            avatarEntryPosition++;
        }      
        
        return mMainView;
        
    }
    
    public void setCloseButtonOnClick(View.OnClickListener listener){
        closeButtonListener=listener;        
    }
    /**
     * called when the user selects a new avatar.
     *
     * @param v View for the chosen avatar
     */
    public void avatarSelected(View v){

        // Computed on the first selection rather than in onCreateView, because a view has no
        // screen position until it is laid out. Zero is the marker for "not yet computed", so an
        // offset that really works out to zero is recomputed on every selection.
        if(offsetX==0){
            int[] windowLocation = new int[2];
            mMainView.findViewById(R.id.avatar_selection_frame_layout).getLocationOnScreen(windowLocation);
            offsetX=windowLocation[0]+getResources().getDimensionPixelOffset(R.dimen.avatar_selection_overlap_margin_X);
            offsetY=windowLocation[1]+getResources().getDimensionPixelOffset(R.dimen.avatar_selection_overlap_margin_Y);
            // The selector is shown only once, at the same time the offset is cached.
            mAvatarSelection.setVisibility(View.VISIBLE);
        }
        Log.d("AvatarSelectionFragment","Selected TAG: "+v.getTag());
        // Place the avatar selector over the newly chosen avatar
        LayoutParams selection= new FrameLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
                                Gravity.LEFT | Gravity.TOP);
        
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        
        // Converts screen coordinates into margins relative to the frame. For example, an avatar
        // at screen x 300 with offsetX 120 gives leftMargin 180.
        int leftOffset=location[0]-offsetX;
        // Vertical counterpart of leftOffset. For example, an avatar at screen y 500 with offsetY
        // 200 gives topMargin 300.
        int topOffset=location[1]-offsetY;

        selection.topMargin=topOffset;
        selection.leftMargin=leftOffset;
                
        mAvatarSelection.setLayoutParams(selection);

        // The tag was set from a map key during onCreateView; an untagged view makes
        // Integer.valueOf throw NumberFormatException.
        Integer selectedId= Integer.valueOf((String)v.getTag());
        Device.getInstance().getZContent().getZUser().setAvatarId(selectedId);
        
        
    }
    
    /**
     * Preselects avatar_bblue, which is key "2" in the grid order. This requires onCreateView to
     * have run and that view to carry a tag. The offset cached by this first call comes from where
     * the frame sits on screen at that moment.
     */
    public void init(){
        avatarSelected(mMainView.findViewById(R.id.avatar_bblue));
    }
    
}
