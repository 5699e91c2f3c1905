/*
 * Pages a friends leaderboard into a list. setContent keeps the full list and shows the first ten
 * friends, and showNext and showAll widen the visible part. A null item is appended as a footer
 * row, and getView renders it with show-all and show-next buttons whose taps go to the
 * LeaderboardAdapterListener. Every real friend is rendered with a name, score, picture, a
 * top-three rank badge and a send-chips button. A successful send calls giftsSent and saves the
 * sent-gift list to Settings. mFullList is set only by setContent, so showAll and showNext need it
 * to have run first.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.livepoker.ChipGiftSender;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZFriend;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<ZFriend>{
        
    private static final int PAGE_SIZE = 10;
    private List<ZFriend> mFullList;
    /**
     * mCurrentPage is 0 when all friends are shown or the list is shorter than ten; otherwise it
     * is how many ten-friend pages are visible. mPageCount is the number of pages the full list
     * needs, and the footer buttons use both values.
     */
    private int mCurrentPage; 
    private int mPageCount;
    private LeaderboardAdapterListener mListener;
   
    public LeaderboardAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public LeaderboardAdapter(Context context, int textViewResourceId, ArrayList<ZFriend> items) {
        super(context, textViewResourceId, items);
    }
    
    private boolean hasAlreadySentChipGift(String fId){
    	return Device.getInstance().getGiftsData().hasAlreadySentChipGiftToFriend(fId);
    }
    
    private boolean hasReachedChipGiftLimit(){
    	return Device.getInstance().getGiftsData().hasReachedChipGiftLimit();
    }
    
    public void setListener (LeaderboardAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused convertView may have shown a different friend or the
        // footer. That is why every visibility below is set explicitly in both branches.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.leaderboard_list_item, null);
        }
        final ZFriend f = getItem(position);
    	
    	final TextView name = (TextView) v.findViewById(R.id.leaderboardListItem_friendName);
        final TextView chips = (TextView) v.findViewById(R.id.leaderboardListItem_friendChips);
        final ImageView profileImage = (ImageView) v.findViewById(R.id.leaderboardListItem_friendImage);
        final ImageView rankImage = (ImageView) v.findViewById(R.id.leaderboardListItem_friendRank);
        final Button chipsBtn = (Button) v.findViewById(R.id.leaderboardListItem_sendChipsBtn);
        final TextView noGifts = (TextView) v.findViewById(R.id.leaderboardListItem_noGiftToSend);
        final ImageView badgeImage = (ImageView) v.findViewById(R.id.leaderboardListItem_friendBadge);
        
        FrameLayout frameProfilePic = (FrameLayout) v.findViewById(R.id.leaderboardListItem_profilePicFrame);
        LinearLayout frameInfo = (LinearLayout) v.findViewById(R.id.leaderboardListItem_playerInfoFrame);
        LinearLayout frameChips = (LinearLayout) v.findViewById(R.id.leaderboardListItem_playerChipsFrame);
        Button showAllBtn = (Button) v.findViewById(R.id.leaderboardListItem_showAllBtn);
        Button showNextBtn = (Button) v.findViewById(R.id.leaderboardListItem_showNext10Btn);
        final ProgressBar progress = (ProgressBar) v.findViewById(R.id.leaderboardListItem_progress);
        // Set again on every bind so the click targets the friend now in this row. The button is
        // hidden and the spinner shown at once. If the row still holds that friend, the callback
        // swaps in the no-gifts label on success or restores the button otherwise. It saves the
        // sent-gift list only when at least one id comes back.
        chipsBtn.setTag(f);
        chipsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZTracker.getInstance().trackMain("send_free_chips", "1", "from_leaderboard", null, null, null, null, null, "count");

				final ChipGiftSender sender = new ChipGiftSender(new ChipGiftSender.ChipGiftSenderDelegate() {
					
					@Override
					public void chipGiftsSentTozIDs(List<String> zIDs) {
						// Identity check: getView resets the tag to the friend it binds, so a
						// different object means the row was rebound to another friend while the
						// send was pending.
						boolean sameRow = chipsBtn.getTag() == f;
						if (zIDs != null && zIDs.size() > 0) {
							if (sameRow) {
								chipsBtn.setVisibility(View.INVISIBLE);
								noGifts.setVisibility(View.VISIBLE);
								progress.setVisibility(View.INVISIBLE);
							} else {
								// The row now shows someone else, so a full refresh lets getView
								// redraw whichever row holds this friend.
								notifyDataSetChanged();
							}
							
                            if (mListener != null) {
                                mListener.giftsSent();
                            }
							
							// The sent-gift record is stored in Settings as its toString form and
							// then saved; with no gift data this step is skipped.
							if (Device.getInstance().getGiftsData() != null) {
								Settings.getInstance(LivePokerApplication.getContext()).updateGiftsSent(Device.getInstance().getGiftsData().getZMCGiftsSent().toString());
								Settings.getInstance(LivePokerApplication.getContext()).save();
							}
						} else if (sameRow) {
							chipsBtn.setVisibility(View.VISIBLE);
							progress.setVisibility(View.INVISIBLE);
						}
					}
					
				});
				sender.giftChipsToBuddyThroughZMC(PokerUtil.uidFromZid(f.getZid()), PokerUtil.snidFromZid(f.getZid()), null);
				
				chipsBtn.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
		});
        
        if (f != null) {
            // First names longer than 8 characters are cut to 6 plus an ellipsis, so "Alexandria"
            // becomes "Alexan..."; names of 8 or fewer are shown whole.
            name.setText(f.getFirstName().length() > 8 ? (f.getFirstName().subSequence(0, 6) + "...") : f.getFirstName());
            chips.setText(PokerUtil.formatAmount(f.getScore()));
            BitmapHelper.setImageFromURL(profileImage, f.getPictureURL(), R.drawable.profilepic);
            // Only the first three positions get a rank badge, chosen by position; the default
            // case is never reached inside this branch.
            if (position < 3) {
            	switch (position) {
				case 0:
					rankImage.setImageResource(R.drawable.friends_list_rank_badge_1);
					break;
				case 1:
					rankImage.setImageResource(R.drawable.friends_list_rank_badge_2);
					break;
				case 2:
					rankImage.setImageResource(R.drawable.friends_list_rank_badge_3);
					break;
				default:
					break;
				}
            	rankImage.setVisibility(View.VISIBLE);
            } else {
            	rankImage.setVisibility(View.INVISIBLE);
            }
            frameProfilePic.setVisibility(View.VISIBLE);
            frameInfo.setVisibility(View.VISIBLE);
            frameChips.setVisibility(View.VISIBLE);
            showAllBtn.setVisibility(View.GONE);
            showNextBtn.setVisibility(View.GONE);
            noGifts.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            // The player's own row gets neither a send button nor a badge. The null check keeps
            // equals from running on a missing user id.
            if(Device.getInstance().getUserId() != null && Device.getInstance().getUserId().equals(f.getId())) {
            	chipsBtn.setVisibility(View.INVISIBLE);
            	badgeImage.setVisibility(View.INVISIBLE);
            } else {
            	// The button needs the feature flag on, no gift yet sent to this friend and the
            	// overall limit not reached; if any one fails, the no-gifts label shows instead.
            	if (ExperimentManager.getInstance().isZmcEnabled() && !hasAlreadySentChipGift(f.getZid()) && !hasReachedChipGiftLimit())
            		chipsBtn.setVisibility(View.VISIBLE);
        		else {
        			chipsBtn.setVisibility(View.INVISIBLE);
        			noGifts.setVisibility(View.VISIBLE);
        		}
            	
            	// The badge choice rests only on zid length: more than 11 characters picks
            	// friends_bdg_fb, otherwise friends_bdg_pkr.
            	if (f.getZid().length() > 11) {
            		badgeImage.setImageResource(R.drawable.friends_bdg_fb);
            	} else {
            		badgeImage.setImageResource(R.drawable.friends_bdg_pkr);
            	}
            	badgeImage.setVisibility(View.VISIBLE);
            }
        } else {
        	// Footer row: the friend parts are hidden with GONE so the row holds only the two
        	// buttons.
        	frameProfilePic.setVisibility(View.GONE);
            frameInfo.setVisibility(View.GONE);
            frameChips.setVisibility(View.GONE);
            chipsBtn.setVisibility(View.GONE);
            rankImage.setVisibility(View.GONE);
            noGifts.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            // Both buttons show only while some pages are hidden. With 23 friends mPageCount is 3,
            // so pages 1 and 2 show them and page 3 hides them; mCurrentPage 0 hides them too.
            showAllBtn.setVisibility(mCurrentPage != 0 && mCurrentPage != mPageCount ? View.VISIBLE : View.INVISIBLE);
            showAllBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showAllFriends();
                    }
				}
			});
            showNextBtn.setVisibility(mCurrentPage != 0 && mCurrentPage != mPageCount ? View.VISIBLE : View.INVISIBLE);
            showNextBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showNextFriends();
                    }
				}
			});
        }
        
        return v;
    }
    
    public void setContent(List<ZFriend> list) {
        mFullList = list;
        // Ceiling division: 23 friends give 2 full pages plus 1, so 3 pages; 20 friends give
        // exactly 2.
        mPageCount = mFullList.size() / PAGE_SIZE + (mFullList.size() % PAGE_SIZE > 0 ? 1 : 0);
        int limit = mFullList.size() > PAGE_SIZE ? PAGE_SIZE : mFullList.size();
        // A full first page starts at page 1; a shorter list starts at 0, which keeps the footer
        // buttons hidden.
        mCurrentPage = limit == PAGE_SIZE ? 1 : 0;
        // Items are appended to whatever the adapter already holds.
        for (int i = 0; i < limit; i++) {
        	add(mFullList.get(i));
        }
        // The footer row is added only for lists of more than three friends.
        if (list.size() > 3 ) {
        	add(null);
        }
        this.notifyDataSetChanged();
        
    }
    
    public void showAll() {
    	mCurrentPage = 0;
    	// Page 0 marks the whole list as shown, so the footer added last keeps its buttons hidden.
    	this.clear();
    	for (int i = 0; i < mFullList.size(); i++) {
        	add(mFullList.get(i));
        }
    	add(null);
    }
    
    public void showNext() {
    	mCurrentPage++;
    	this.clear();
    	int count = 0;
    	// Shows friends from index 0 up to the page count times ten, capped at the list size, so
    	// moving to page 2 with 23 friends shows 20.
    	while (count < (mCurrentPage * PAGE_SIZE) && count < mFullList.size()) {
    		add(mFullList.get(count));
    		count++;
    	}
    	add(null);
    }
    
    /**
     * Receives footer button taps through the first two methods and successful chip sends through
     * giftsSent.
     */
    public static interface LeaderboardAdapterListener {
        
        public void showAllFriends();
        
        public void showNextFriends();
        
        public void giftsSent();
        
    }
}
