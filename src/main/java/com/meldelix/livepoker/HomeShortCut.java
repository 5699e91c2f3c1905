package com.meldelix.livepoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.LoadingActivity;
import com.meldelix.livepoker.util.Log;

public class HomeShortCut {
	private static final String TAG = "HomeShortCut";
	
	private Context mContext;
	
	/**
	 * Every construction counts one session and saves it at once, so build one instance per
	 * session.
	 */
	public HomeShortCut(Context context) 
	{
		mContext = context;
		
		Settings.getInstance(mContext).setHomeShortCutSessionCount(Settings.getInstance(mContext).getHomeShortCutSessionCount() + 1);
		Settings.getInstance(mContext).save();
	}
	
	/*
	 * Checks the locally persisted settings and considers if we should show the homeShortCut
	 * prompt.
	 * 
	 * @return true if the prompt should be shown.
	 */
	public boolean canShowHomeShortCutPopup() 
	{
		boolean showHomeShortCutPopup = false;
		Log.d(TAG, "Experiment Variant: " + ExperimentManager.getInstance().getHomeShortCutControl());
		Log.d(TAG, "Close Count: " + Settings.getInstance(mContext).getHomeShortCutCloseCount());

		// Variants below 3 never get the prompt. The variant also travels with the shortcut as
		// INCENTIVIZED_LAUNCH.
		if (ExperimentManager.getInstance().getHomeShortCutControl() < 3) {
			Log.i(TAG, "Not launching the homeShortCut prompt because you aren't in the experiment.");
		}
		else if (Settings.getInstance(mContext).isAlreadyCreatedHomeShortCut()) 
		{
			// the users already added shortcut;
			// don't prompt them again.
			Log.i(TAG, "Not launching the homeShortCut prompt because user has already added the shortcut.");
		}
		else if (Settings.getInstance(mContext).getHomeShortCutCloseCount() >= 3) 
		{
			// the users hit the cancel button too many times;
			// don't prompt them again.
			Log.i(TAG, "Not launching the homeShortCut prompt because user has cancelled too many times.");
		} 
		else 
		{
			final int sessionCount = Settings.getInstance(mContext).getHomeShortCutSessionCount();
			Log.d(TAG, "Session Count: " + sessionCount);
			//
			// The prompt is shown at two sessions; showing it resets the count to two,
			// so it is shown again once the count reaches six.
			//
			if (sessionCount < 2)
			{
				// the user has not played two sessions yet;
				// don't prompt them
				Log.i(TAG, "Not launching the homeShortCut prompt because user not reach the 2 sessions limit.");
			} 
			else if (sessionCount > 2 && sessionCount < 6)
			{
				// the user has more than two sessions, but fewer than six;
				// don't prompt them
				Log.i(TAG, "Not launching the homeShortCut prompt because user has less than 4 sessions.");
			} 
			else 
			{
				// the user has reached the session minimum 
				Log.d(TAG, "Launching the homeShortCut prompt.");
				// Example: the prompt shows at 2 and the count resets to 2. Sessions 3, 4 and 5
				// pass without a prompt, and at 6 it shows and resets again.
				Settings.getInstance(mContext).setHomeShortCutSessionCount(2);
				Settings.getInstance(mContext).save();

				showHomeShortCutPopup = true;
			}
		}
						
		return showHomeShortCutPopup;
	}
	

	/*
	 * Handles the result of the homeShortCut prompt.
	 * 
	 * @param closed -> the dialog is in the closed state
	 */
	public void handleHomeShortCutPopup(boolean closed) {
		// Closing adds to the close count, and three closes end prompting. Accepting marks the
		// shortcut as created, so it is not offered again.
		if (closed) 
		{
			Settings.getInstance(mContext).setHomeShortCutCloseCount(Settings.getInstance(mContext).getHomeShortCutCloseCount() + 1);
			Settings.getInstance(mContext).save();
		} 
		else 
		{
			Settings.getInstance(mContext).setAlreadyCreatedHomeShortCut(true);
			Settings.getInstance(mContext).save();
			this.createShortCut(ExperimentManager.getInstance().getHomeShortCutControl());
		}
	}

	/**
	 * The old shortcut is removed before the new one is added, so accepting again does not leave
	 * two icons.
	 */
	private void createShortCut(int incentivized) {
		//Delete the duplicate shortcut just to be sure...
		removeShortcut();
		
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(mContext.getPackageName(), LoadingActivity.class.getName());
		// The launcher starts this intent from outside the app, which needs NEW_TASK. CLEAR_TOP
		// drops anything above an existing LoadingActivity.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//used for the experiment
		shortcutIntent.putExtra("INCENTIVIZED_LAUNCH", incentivized);
		
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getResources().getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icon_release));
		// Asks the launcher not to add a second icon with the same name.
		addIntent.putExtra("duplicate", false);
		// These are launcher broadcasts. If no receiver handles the action, nothing happens and no
		// error is reported.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mContext.sendBroadcast(addIntent);		
	}
	
	private void removeShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getResources().getString(R.string.app_name));
		ComponentName comp = new ComponentName("com.meldelix.livepoker", LoadingActivity.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.CATEGORY_LAUNCHER));
		mContext.sendBroadcast(shortcut);
	}
}
