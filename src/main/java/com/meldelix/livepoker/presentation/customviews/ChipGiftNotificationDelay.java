package com.meldelix.livepoker.presentation.customviews;

import java.lang.ref.WeakReference;

import android.os.AsyncTask;

import com.meldelix.livepoker.presentation.LobbyActivity;

/**
 * Waits the given delay in the background, then shows the lobby's chip gift prompt on the UI
 * thread, if the lobby is still there and not finishing.
 */
public class ChipGiftNotificationDelay extends AsyncTask<Void, Void, Void>
{
	private final int mDelay;
	private final WeakReference<LobbyActivity> mActivity;

	public ChipGiftNotificationDelay(int delay, LobbyActivity activity)
	{
		mDelay = delay;
		mActivity = new WeakReference<LobbyActivity>(activity);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try {
			Thread.sleep(mDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		LobbyActivity activity = mActivity.get();
		if (activity != null && !activity.isFinishing())
		{
			activity.showGiftNotification();
		}
	}
}
