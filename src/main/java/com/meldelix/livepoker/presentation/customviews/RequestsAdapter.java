/*
 * Binds chip gift requests to list rows, each with the sender's picture, a description, gift,
 * accept and delete buttons, and a progress spinner. getView decides which controls show from the
 * gift's sent-back, claimed, amount and regift state. It also hands the gift a listener whose
 * callbacks update that row's views when a send, claim or delete finishes. setContent replaces the
 * whole list.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.livepoker.ChipGiftData;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.FriendsCallbacks;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestsAdapter extends ArrayAdapter<ChipGiftData> {

	public void setListener(RequestsAdapterListener mListener) {
		this.mListener = mListener;
	}

	private RequestsAdapterListener mListener;

	public interface RequestsAdapterListener {
		public void noMoreGiftToAccept();
	}

	public RequestsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

	}

	public RequestsAdapter(Context ctx, int textViewResourceId, ArrayList<ChipGiftData> friends) {
		super(ctx, textViewResourceId, friends);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row may be passed in, so each view below has its visibility set again on
		// every bind.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.requests_list_item, null);
		}

		final ChipGiftData f = getItem(position);

		final ImageView profileImage = (ImageView) v.findViewById(R.id.requestsListItem_friendImage);
		final TextView description = (TextView) v.findViewById(R.id.requestsListItem_description);
		final Button giftBtn = (Button) v.findViewById(R.id.requestsListItem_giftBtn);
		final Button acceptBtn = (Button) v.findViewById(R.id.requestsListItem_acceptBtn);
		final Button deleteBtn = (Button) v.findViewById(R.id.requestsListItem_deleteBtn);
		final ImageView bkg = (ImageView) v.findViewById(R.id.requestsListItem_bkg);
		final TextView noGifts = (TextView) v.findViewById(R.id.requestsListItem_noGiftToSend);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.requestsListItem_progress);

		// These handlers are attached before the null check; for a null item all buttons are
		// hidden instead.
		giftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				giftBtn.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				f.sendGiftToSender();
			}
		});
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				acceptBtn.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				// If claim returns false, the button and spinner are restored at once; otherwise
				// the row waits for notifyGiftClaimed or notifyGiftClaimedFail.
				if (!f.claim()) {
					acceptBtn.setVisibility(View.VISIBLE);
					progress.setVisibility(View.INVISIBLE);
				}

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				f.deleteGift();
				// Removes the item from this adapter right away, without waiting for any
				// notifyDeleteGift callback.
				remove(f);
				notifyDataSetChanged();
			}
		});

		if (f != null) {

			// A new listener is passed on every bind and captures the views of the row being bound
			// now.
			f.setListener(new ChipGiftData.ChipGiftDataListener() {
				@Override
				public void notifySentBack() {
					com.meldelix.livepoker.util.Log.d("RequestsAdapter", "notifySentBack");

					giftBtn.setVisibility(View.INVISIBLE);
					noGifts.setVisibility(View.VISIBLE);

					notifyDataSetChanged();
				}

				@Override
				public void notifyGiftClaimed() {
					com.meldelix.livepoker.util.Log.d("RequestsAdapter", "notifyGiftClaimed");

					// The requests count is refreshed only for a claim that carried chips; a
					// zero-amount claim only redraws.
					if (f.getAmount() != 0) {
						FriendsCallbacks.updateRequestsCount();
					}
					notifyDataSetChanged();
				}

				@Override
				public void notifyGiftClaimedFail() {
					com.meldelix.livepoker.util.Log.d("RequestsAdapter", "notifyGiftClaimedFail");
					description.setText("Error!");
					acceptBtn.setVisibility(View.VISIBLE);
					progress.setVisibility(View.INVISIBLE);

				}

				@Override
				public void notifyDeleteGift() {
					com.meldelix.livepoker.util.Log.d("RequestsAdapter", "notifyDeleteGift");
					FriendsCallbacks.updateRequestsCount();
				}
			});

			// Default state for an unhandled request: accept and delete are shown, and the gift
			// button and spinner are hidden.
			bkg.setBackgroundResource(R.drawable.friends_list_cell);

			BitmapHelper.setImageFromURL(profileImage, f.getPictureUrl(), R.drawable.profilepic);

			profileImage.setVisibility(View.VISIBLE);
			description.setText(getContext().getString(R.string.RequestsGiftDescription, f.getUserName()));
			description.setVisibility(View.VISIBLE);
			giftBtn.setVisibility(View.INVISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			acceptBtn.setVisibility(View.VISIBLE);
			noGifts.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);

			// Sent-back is checked before claimed. The accept message replaces the description,
			// and the no-gifts note shows in place of the gift and accept buttons.
			if (f.isSentBack()) {
				description.setText(f.getAcceptMessage());
				giftBtn.setVisibility(View.INVISIBLE);
				noGifts.setVisibility(View.VISIBLE);
				acceptBtn.setVisibility(View.INVISIBLE);
			} else if (f.isClaimed()) {

				// For a claimed gift the gift button follows regift eligibility, but a gift
				// already sent to this friend or a zero amount hides it again.
				giftBtn.setVisibility(f.isEligibleForRegift() ? View.VISIBLE : View.INVISIBLE);

				if (hasAlreadySentChipGift(f.getZid())) {
					description.setText(f.getAcceptMessage());
					giftBtn.setVisibility(View.INVISIBLE);
					noGifts.setVisibility(View.VISIBLE);
					acceptBtn.setVisibility(View.INVISIBLE);
				} else {
					if (f.getAmount() == 0) {
						description.setText(f.getAcceptMessage());
						acceptBtn.setVisibility(View.INVISIBLE);
						giftBtn.setVisibility(View.INVISIBLE);
					} else {
						description.setText(f.getAcceptMessage());
						acceptBtn.setVisibility(View.INVISIBLE);
					}
				}

				// A failed claim overrides all of the above with "Error!" and hides both action
				// buttons.
				if (!f.claimSuccess()) {
					description.setText("Error!");
					acceptBtn.setVisibility(View.INVISIBLE);
					giftBtn.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			profileImage.setVisibility(View.INVISIBLE);
			description.setVisibility(View.INVISIBLE);
			giftBtn.setVisibility(View.INVISIBLE);
			acceptBtn.setVisibility(View.INVISIBLE);
			deleteBtn.setVisibility(View.INVISIBLE);
			noGifts.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	public void setContent(List<ChipGiftData> list) {

		// A null list leaves the current items in place but still triggers a redraw.
		if (list != null) {

			clear();

			for (int i = 0; i < list.size(); i++) {

				add(list.get(i));

			}

		}

		notifyDataSetChanged();
	}

	private boolean hasAlreadySentChipGift(String friend_id) {
		// Looks the friend up by the gift's zid in the gifts data held by the Device singleton.
		return Device.getInstance().getGiftsData().hasAlreadySentChipGiftToFriend(friend_id);
	}

}
