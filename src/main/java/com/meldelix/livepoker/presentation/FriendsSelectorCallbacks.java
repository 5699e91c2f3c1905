/*
 * Backs a two-list friend picker: a sorted list of unselected friends filled by the subclass, and
 * a list of selected friends, where tapping a row in either list moves it to the other and
 * re-sorts the target. Typing in the filter field removes non-matching friends from the unselected
 * adapter into a side collection, and clearing the field puts them back. initializeUIElements must
 * run first, because it wires the views, builds both adapters (which runs loadFriendsList) and
 * stores the root view and context that later calls use. Subclasses supply the friends, the button
 * label, the panel visibility and what to do with the selection.
 */
package com.meldelix.livepoker.presentation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.zlib.ZFriend;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public abstract class FriendsSelectorCallbacks implements AdapterView.OnItemClickListener, TextWatcher{
	
	private static String TAG = FriendsSelectorCallbacks.class.getSimpleName();

	/**
	 * Weak references do not keep the view or context alive, so get() can return null once they
	 * are collected.
	 */
	public WeakReference<View> mainView;
	protected WeakReference<Context> parentContext;

	/* Private members */
	private EditText filterEditText;
	private Button actionButton;
	
	private ListView unselectedFriendsListView;
	private List<FriendSelectorListItem> unselectedFriendsList;
	private FriendSelectorListAdapter unselectedFriendsListAdapter;
    /**
     * Friends hidden by the current filter and removed from the unselected adapter; null while no
     * filter is active, and it grows across successive keystrokes.
     */
    private Collection<FriendSelectorListItem> filteredFriendsCollection;
	
	private ListView selectedFriendsListView;
	private List<FriendSelectorListItem> selectedFriendsList;
	private FriendSelectorListAdapter selectedFriendsListAdapter;

	/**
	 * Called once, when the unselected adapter is first built, to fill the given empty list; the
	 * adapter sorts the result afterwards.
	 */
	abstract protected void loadFriendsList(List<FriendSelectorListItem> friendsList);
	/**
	 * Receives the live list behind the selected adapter, not a copy.
	 */
	abstract protected void performActionWithSelectedFriends(List<FriendSelectorListItem> selectedFriendsList);
	abstract protected boolean isSelectedFriendsSubtitleViewVisible();
	abstract protected CharSequence getActioButtonText();
	abstract protected boolean isTabPanelVisible(); 
	
	protected void initializeUIElements(View view, Context parentContext) {

		View tabPanel = view .findViewById(R.id.tab_panel);
		if (tabPanel != null) {
			tabPanel.setVisibility( isTabPanelVisible() ? View.VISIBLE : View.GONE);
		}

		/* EditText for filtering unselectedFriendsList */
		filterEditText = (EditText) view.findViewById(R.id.filter_edit_text);
		// Every edit of the field reaches onTextChanged, which filters the unselected list.
		filterEditText.addTextChangedListener(this);

        filterEditText.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                editTextOnClick(v);
            }
        });
        // Touch focus stays off until editTextOnClick turns it on, so the field does not grab
        // focus at layout time and the action button can take focus below.
        filterEditText.setFocusableInTouchMode(false);

		/* ListView for unselectedFriendsList */
		unselectedFriendsListView = (ListView) view.findViewById(R.id.unselected_friends_list_view);
		// The first call builds the adapter and runs loadFriendsList.
		unselectedFriendsListView.setAdapter(getUnselectedFriendsListAdapter());		
		// Both lists share this listener; onItemClick tells them apart by the AdapterView it
		// receives.
		unselectedFriendsListView.setOnItemClickListener(this);
		
		/* ListView for selectedFriendsList */
		selectedFriendsListView = (ListView) view.findViewById(R.id.selected_friends_list_view);
		selectedFriendsListView.setAdapter(getSelectedFriendsListAdapter());
		selectedFriendsListView.setOnItemClickListener(this);	
	
		/* Subtitle View for SelectedFriendsList */
		View selectedSubtitleView = view.findViewById(R.id.selected_friends_subtitle_view);
		selectedSubtitleView.setVisibility(isSelectedFriendsSubtitleViewVisible() ? View.VISIBLE : View.GONE );
		
		/* Action Button */
		actionButton = (Button)view.findViewById(R.id.action_button);
		actionButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				actionButtonOnClick(v);
			}
		});
		actionButton.setText(getActioButtonText());
        actionButton.requestFocus();

		ImageButton abc_list = (ImageButton) view.findViewById(R.id.abcList);
		// The y position is relative to the strip's top and is mapped onto A to Z together with
		// the height; returning true consumes every event, including moves, so dragging keeps
		// jumping the list.
		abc_list.setOnTouchListener(new ImageButton.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				float y = e.getY();
				float ysize = v.getHeight();

				abcScrollTouch(y, ysize);				

				return true;
			}
		});
		
		/* Initialize class data members */
		mainView = new WeakReference<View>(view);
		this.parentContext = new WeakReference<Context>(parentContext);
	}
	
	/**
	 * Does nothing if the root view has already been collected.
	 */
	public void hideCloseButton(){
		if(mainView.get()!=null) 
			mainView.get().findViewById(R.id.friend_selector_closebtn).setVisibility(View.GONE);
	}
	
	/**
	 * Pairs a display name with an opaque tag; toString returns the name, which ArrayAdapter
	 * writes into each row's text view.
	 */
	public class FriendSelectorListItem{
		private String displayName;
		private Object tag;
		
		public FriendSelectorListItem(String displayName, Object tag) {
			super();
			this.displayName = displayName;
			this.tag = tag;
		}
		public String getDisplayName() {
			return displayName;
		}
		public Object getTag() {
			return tag;
		}
		public String toString(){
			return displayName;
		}
	}
	
	private class FriendSelectorListAdapter extends ArrayAdapter<FriendSelectorListItem>{
		
		public FriendSelectorListAdapter(Context context, int resource,
				int textViewResourceId, List<FriendSelectorListItem> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter fills the R.id.text view; the picture is set only when the row
			// layout has a friendImage view, and then the item's tag must be a ZFriend or the cast
			// fails.
			View v = super.getView(position, convertView, parent);
			ImageView iv = (ImageView)v.findViewById(R.id.friendImage);
			if(iv!=null){
				ZFriend currentFriend = (ZFriend)getItem(position).getTag();
				BitmapHelper.setImageFromURL(iv, currentFriend.getPictureURL(), R.drawable.profilepic);
			}
			return v;
		}
	}
	/**
	 * Example: with size 260 and y 130, y becomes 0.5 * 26 = 13, so ylow is 'A' + 13 = 'N', and
	 * the scan keeps the last entry whose uppercased first letter is before 'N'. Touching the very
	 * bottom gives 'A' + 26, which is clamped to 'Z'. Touching the top gives 'A', which matches
	 * nothing, so the selection stays. Taking the last match relies on the list being sorted
	 * alphabetically, and friends currently filtered out are not in the list.
	 */
	protected void abcScrollTouch(float y, float size) {
		if ( (unselectedFriendsList==null) || (unselectedFriendsList.size()==0) )
			return;
		
		if (y < 0)
			y = 0;
		
		if ( y > size )
			y = size;
		
		/* Translate the y coordinate in percentage in the 'Z' space */
		y = y / size;
		y = y * 26;
		
		int ylow = 'A';
		ylow += (int)y;
		if (ylow > 'Z') 
			ylow = 'Z';
			
		ListView list = (ListView)mainView.get().findViewById(R.id.unselected_friends_list_view);

		int selection = list.getSelectedItemPosition();
		int newselection = selection;

		for(int i1=0;i1<unselectedFriendsList.size();i1++) {
			FriendSelectorListItem d = unselectedFriendsList.get(i1);

			// Empty names are skipped because charAt(0) would throw on them.
			if(d.getDisplayName().length() != 0) {
				char firstletter = d.getDisplayName().toUpperCase().charAt(0);
				
				if(firstletter < ylow)
					newselection = i1;
			}
		}
		
		if (newselection != selection)
			list.setSelection(newselection);		
	}

	/**
	 * Built lazily once; the adapter is given the same LinkedList, so its add, remove and sort
	 * calls change unselectedFriendsList directly.
	 */
	private FriendSelectorListAdapter getUnselectedFriendsListAdapter(){
		if(unselectedFriendsListAdapter==null){
			unselectedFriendsList = new LinkedList<FriendSelectorListItem>();
			loadFriendsList(unselectedFriendsList);
			unselectedFriendsListAdapter = new FriendSelectorListAdapter(LivePokerApplication.getContext(), R.layout.invite_table_left, R.id.text, unselectedFriendsList);
			// Sorting through the adapter notifies the ListView of the new order.
			unselectedFriendsListAdapter.sort(new FriendSelectorComparator());
		}
		return unselectedFriendsListAdapter;
	}
	
	private FriendSelectorListAdapter getSelectedFriendsListAdapter(){
		if(selectedFriendsListAdapter==null){
			// This is the list later passed to performActionWithSelectedFriends.
			selectedFriendsList = new LinkedList<FriendSelectorListItem>();
			selectedFriendsListAdapter = new FriendSelectorListAdapter(LivePokerApplication.getContext(), R.layout.invite_table_right, R.id.text, selectedFriendsList);
		}
		return selectedFriendsListAdapter;
	}
	
	/**
	 * Case-insensitive String order, so names sort alphabetically whatever their case.
	 */
	private class FriendSelectorComparator implements Comparator<FriendSelectorListItem>{
		/**
		 * Display names must be non-null, or compareToIgnoreCase throws.
		 */
		public int compare(FriendSelectorListItem object1,
				FriendSelectorListItem object2) {
			return object1.getDisplayName().compareToIgnoreCase(object2.getDisplayName());
		}
	}
	
	/**
	 * Unused TextWatcher callback; only onTextChanged reacts to edits.
	 */
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
        if( s.length() == 0 ){
            //filter cleared: put all the filtered-out friends back into the list
            for( FriendSelectorListItem friendInAnArray: filteredFriendsCollection ){
                unselectedFriendsListAdapter.add(friendInAnArray);
            }

            filteredFriendsCollection = null;
            unselectedFriendsListAdapter.sort( new FriendSelectorComparator() );
        }else{
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being iterated; items do not override equals, so the set compares them by
            // identity.
            Collection<FriendSelectorListItem> filteredFriends = new HashSet<FriendSelectorListItem>();
            for( FriendSelectorListItem friendInAnArray: unselectedFriendsList ){

                // Case-insensitive substring test: with Alice, Bob and Carl, typing "a" hides only
                // Bob.
                if( friendInAnArray.getDisplayName().toLowerCase().contains( s.toString().toLowerCase() ) == false ){
                    filteredFriends.add(friendInAnArray);
                }

            }

            for( FriendSelectorListItem friendToRemove: filteredFriends ){
                unselectedFriendsListAdapter.remove(friendToRemove);
            }

            // The first non-empty keystroke starts the collection and later ones add to it, so
            // clearing the field restores everything hidden since the filter began.
            if( filteredFriendsCollection == null ){
                filteredFriendsCollection = filteredFriends;
            }else{
                filteredFriendsCollection.addAll( filteredFriends );
            }
        }
	}
	
	/*
	 * On item clicked event, it switches the item
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		// The list that was clicked decides the direction of the move.
		FriendSelectorListAdapter adapterFrom = (l==unselectedFriendsListView) ?
				unselectedFriendsListAdapter : selectedFriendsListAdapter;
		FriendSelectorListAdapter adapterTo = (l==unselectedFriendsListView) ?
				selectedFriendsListAdapter : unselectedFriendsListAdapter;

		FriendSelectorListItem item = adapterFrom.getItem(position);
		adapterFrom.remove(item);
		adapterTo.add(item);
		// The target is re-sorted, so moved friends land in alphabetical position in either list.
		adapterTo.sort(new FriendSelectorComparator());
	}
	
	/**
	 * Empties the selected list without moving its friends back to the unselected list.
	 */
	public void clearSelectedFriends(){
		selectedFriendsListAdapter.clear();
        // Returns focus to the button and turns touch focus off on the filter again, as after the
        // action.
        actionButton.requestFocus();
        filterEditText.setFocusableInTouchMode(false);
	}
	
	public void actionButtonOnClick(View v){
		// Passes the live selected list, so any change the subclass makes to it shows in the
		// right-hand list once the adapter is notified.
		performActionWithSelectedFriends(selectedFriendsList);
        actionButton.requestFocus();
        filterEditText.setFocusableInTouchMode(false);
	}

    public void editTextOnClick(View v)
    {
        // Touch focus has to be enabled before requestFocus can give the field focus in touch
        // mode.
        filterEditText.setFocusableInTouchMode(true);
        filterEditText.requestFocus();
    }
}
