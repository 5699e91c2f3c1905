/*
 * Binds the guest settings screen. On setup it wires an avatar button, an avatar image and a name
 * field. Name edits and avatar presses raise one shared dirty flag, and onStop saves the name and
 * avatar id only when that flag is set. On tablets the avatar picker opens as a fragment whose
 * close button reloads the picture; on other devices a separate activity is started.
 * InitializeUIElements must run before onStop, because onStop reads the name field.
 */
package com.meldelix.livepoker.presentation;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.guest.GuestSettings;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.SaveSettingsRequestListener;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZUser;

public class SettingsGuestCallbacks extends SettingsCallbacks implements
		SaveSettingsRequestListener {

	/**
	 * Dirty flag shared by the name watcher, the avatar button and onStop. It is only ever set to
	 * true, so after the first change every later onStop saves.
	 */
	private boolean mChanged = false;
	private ImageButton avatar;
	private ImageView avatarPic;
	private EditText guestNameEdit;

	@Override
	public void InitializeUIElements(View v,
			FragmentManager _fragmentManager, Activity _rootActivity) {
		super.InitializeUIElements(v, _fragmentManager, _rootActivity);

		// Avatar
		avatar = (ImageButton) v.findViewById(R.id.settings_changeAvatar);
		avatar.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				changeAvatarOnClick(v);
			}
		});

		// Pic
		avatarPic = (ImageView) v.findViewById(R.id.settings_avatar);
		// Does nothing when the content or the user is missing, so the image keeps whatever the
		// layout gives it.
		reloadAvatarPic();

		// Nick Name
		guestNameEdit = (EditText) v.findViewById(R.id.settings_changeUsername);
		ZUser zuser = Device.getInstance().getZContent().getZUser();
		guestNameEdit.setText(zuser.getName());
		guestNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ZUser zuser = Device.getInstance().getZContent().getZUser();

				if (zuser != null) {
					String currentName = zuser.getName();
					// Exact string comparison against the stored name. Typing "Bo" over "Bob" sets
					// the flag, and typing back to "Bob" does not clear it.
					if (s.toString().compareTo(currentName) != 0) {
						mChanged = true;
					}
				}

			}

		});

		ScrollView scroll = (ScrollView) v
				.findViewById(R.id.settings_guest_scroll);
		scroll.requestFocus();
	}

	public void changeAvatarOnClick(View v) {
		// Set before the picker opens, so onStop saves even if the picker is closed without a
		// choice.
		mChanged = true;

		if (TabletHelper.isTablet()) {
			AvatarSelectionFragment avatarFragment = new AvatarSelectionFragment();
			avatarFragment
					.setCloseButtonOnClick(new ImageButton.OnClickListener() {
						public void onClick(View v) {
							// Reloading after the fragments are cleared lets the image show the
							// avatar now held by the user object.
							clearFragments();
							reloadAvatarPic();
						}
					});
			startFragment(avatarFragment);
		} else {
			startActivity(AvatarSelectionActivity.class);
		}
	}

	public void reloadAvatarPic() {
		if (Device.getInstance().getZContent() != null && avatarPic != null) {
			if (Device.getInstance().getZContent().getZUser() != null) {
				// The profilepic drawable is passed as the fallback image for the URL load.
				BitmapHelper.setImageFromURL(avatarPic, Device.getInstance()
						.getZContent().getZUser().getProfilePictureURL(),
						R.drawable.profilepic);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		ZUser zuser = Device.getInstance().getZContent().getZUser();
		if (zuser != null) {
			// Reads whatever avatar id the user object holds at stop time, rather than a value
			// kept by this screen.
			Integer currentlySelectedId = zuser.getAvatarId();
			String userName = guestNameEdit.getText().toString();

			if (mChanged) {
				// Save User
				if ((userName != null) && (userName.length() > 0)) {
					zuser.setName(userName);
				}
				GuestSettings.getInstance().save(currentlySelectedId, userName);
			}
		}
	}
}
