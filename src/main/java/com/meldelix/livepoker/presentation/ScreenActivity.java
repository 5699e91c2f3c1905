package com.meldelix.livepoker.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.android.SessionEvents;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.SimpleAlertDialog;
import com.meldelix.livepoker.util.TabletHelper;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Base for every screen. It inflates getLayoutResource(), listens for Facebook logout, sends the
 * user to LoadingActivity when content is missing, and releases drawables on destroy.
 */
public abstract class ScreenActivity extends FragmentActivity implements SessionEvents.LogoutListener
{
	protected static final String TAG = "ScreenActivity";
	protected TransitionAnimationType mOverrideAnimation;
	/**
	 * This guards the show...ErrorMessage methods so only one of their modal dialogs is queued at
	 * a time. It is cleared in onStart and by each dialog's button.
	 */
	public boolean showingErrorDialog = false;
	
	/** Type for defining screen transition animations. */
	public enum TransitionAnimationType
	{
		NONE,
		ANIMATION_FADE,
		ANIMATION_NORMAL
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG,  "[onCreate] " + this);
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// This runs after setContentView, so overrides can already look up their views.
		onInitializeUIElements();
		// The listener is removed only in onDestroy, so even an instance that finishes at once
		// stays registered until it is destroyed.
		SessionEvents.addLogoutListener(this);

		// The extra holds an enum name written by startActivity or switchToActivity; valueOf
		// throws on any other string. With no extra the value is NONE, and closing plays no custom
		// transition.
		String value = super.getIntent().getStringExtra("overrideAnimation");
		mOverrideAnimation = value != null ? TransitionAnimationType.valueOf(value) : TransitionAnimationType.NONE;

		// LoadingActivity is excluded from this check so it cannot restart itself. The reload path
		// skips the appear sound and the tablet margins.
		if (shouldReloadApplication())
		{
			// If ZContent does not yet exist, reload the app (send to LoadingActivity and finish)
			// if we are not already on the LoadingActivity
			reloadApplication();
			finish();
		}
		else
		{
			playScreenAppears();
			ViewGroup layout = (ViewGroup)findViewById(android.R.id.content).getRootView();
			TabletHelper.reMargin(getApplicationContext(), layout, false);
		}
	}

	protected void playScreenAppears()
	{
		SoundManager.play(this.getApplication(), R.raw.screen_appear);
	}

	protected abstract int getLayoutResource();

	@Override
	protected void onStart()
	{
		super.onStart();
		// This lets a new error dialog appear after the screen comes back into view.
		showingErrorDialog = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();    	
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG,  "[onResume]" + this);
		super.onResume();
		// This runs on every resume, so the no-network dialog can appear again each time the
		// screen returns.
		checkConnectionState();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SessionEvents.removeLogoutListener(this);
		unbindDrawables();
	}

	// The back key behaves like the back button.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean result = false;

		// The back key is always consumed and routed to backButtonOnClick with a null view, so
		// overrides must accept null.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backButtonOnClick(null);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	protected void onInitializeUIElements()
	{
	}

	protected void overrideAnimation(TransitionAnimationType anim)
	{
		// NONE calls no override, so the system's default transition plays. A null value throws
		// NullPointerException.
		switch (anim)
		{
		case ANIMATION_FADE:
			overridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case ANIMATION_NORMAL:
			overridePendingTransition(this, R.anim.screen_bottom_in, R.anim.screen_top_out);
			break;
		}
	}

	/**
	 * The closing transition for ANIMATION_NORMAL mirrors the opening one: opening slides in from
	 * the bottom, and closing slides back down.
	 */
	protected void overrideAnimationOnClose(TransitionAnimationType anim)
	{
		switch (anim)
		{
		case ANIMATION_FADE:
			overridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case ANIMATION_NORMAL:
			overridePendingTransition(this, R.anim.screen_top_in, R.anim.screen_bottom_out);
			break;
		}
	}

	/**
	 * Switches to a different activity with animation
	 * @param cls The activity class.
	 * @param anim The transition animation to use.
	 */
	public void switchToActivity(Class<? extends Activity> cls, TransitionAnimationType anim)
	{
		// The next activity is started before this one finishes, so the transition set in
		// startActivity applies to the switch.
		startActivity(cls, anim);
		finish();
	}

	/**
	 * Switches to a different activity with animation but keeps track of which activity the user came from
	 * @param cls The activity class.
	 * @param anim The transition animation to use.
	 */
	public void switchToActivityWithSource(Class<? extends Activity> cls, TransitionAnimationType anim)
	{
		// This finishes first, unlike switchToActivity; finish only marks this activity to close,
		// so starting the next one afterwards still works.
		finish();
		Intent intent = new Intent(getApplicationContext(), cls);
		// Maintain the source information by adding it manually
		intent.putExtra("source", getClass().getName());
		// Must maintain overrideAnimation data when forwarding from one activity to another
		intent.putExtra("overrideAnimation", anim.toString());
		startActivity(intent);
		// The transition has to be overridden right after startActivity to take effect.
		overrideAnimation(anim);
	}

	/**
	 * Starts another activity with animation.
	 * @param cls The activity class.
	 * @param anim The transition animation to use.
	 */
	public void startActivity(Class<?> cls, TransitionAnimationType anim)
	{
		Intent intent = new Intent(getApplicationContext(), cls);
		// The name is stored so the receiving screen's onCreate can restore it with valueOf and
		// reuse it when that screen closes.
		intent.putExtra("overrideAnimation", anim.toString());
		startActivity(intent);
		overrideAnimation(anim);
	}

	/**
	 * Switches to a different activity using the provided intent.
	 * @param intent An intent containing the destination activity, for example: new Intent(this, Class.this).
	 * @param anim The transition animation to use.
	 */
	public void switchToActivity(Intent intent, TransitionAnimationType anim)
	{
		// Must maintain overrideAnimation data when forwarding from one activity to another
		intent.putExtra("overrideAnimation", anim.toString());
		// The caller's intent is modified in place by the extra added above.
		startActivity(intent);
		overrideAnimation(anim);
	}
	@Override
	public void onLogoutBegin()
	{
		// Does nothing.
	}

	/** @see com.facebook.android.SessionEvents.LogoutListener#onLogoutFinish() */
	@Override
	public void onLogoutFinish()
	{
		// The user should be reset to the loading activity.
		if (Device.getInstance().existsZContent())
		{
			// Device is reset only when content exists; either way the user is sent to
			// LoadingActivity and this screen finishes.
			Device.getInstance().resetInstance();
		}
		startActivity(LoadingActivity.class, TransitionAnimationType.ANIMATION_NORMAL);
		finish();
	}

	public void showUnexpectedError(final int messageResId,
			Throwable e)
	{
		final ScreenActivity activity = this;
		// Posting to the shared handler allows calls from any thread. By the time the dialog is
		// built the activity may have stopped, hence the BadTokenException catch. This path does
		// not use the showingErrorDialog guard.
		HandlerHelper.getHandlerInstance().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.error_title))
							.setMessage(activity.getString(messageResId))
							.setNegativeButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					// create alert dialog
					AlertDialog alertDialog = builder.create();
					// show it
					alertDialog.show();
				}
				catch (WindowManager.BadTokenException e)
				{
					Log.e(TAG, "We tried to show UI widget on an activity that's not running");
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a full-screen modal error dialog indicating there was
	 * a connection issue with the server.
	 */
	public void showServerConnectionErrorMessage()
	{
		// The flag is set on the calling thread before posting, so repeated calls made before the
		// dialog appears still produce one dialog.
		if (!showingErrorDialog)
		{
			Log.w(TAG, "showServerConnectionErrorMessage() " + this);
			showingErrorDialog = true;
			runOnUiThread
			(
					new Runnable()
					{
						@Override
						public void run()
						{
							final SimpleAlertDialog dialog = new SimpleAlertDialog(ScreenActivity.this,
									R.string.server_connection_error_message_title,
									R.string.server_connection_error_message_text,
									R.string.server_connection_error_message_button_text,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.cancel();
											// The button tears everything down: it closes this
											// screen and any lobby, resets Device, then restarts
											// at LoadingActivity without animation.
											ScreenActivity.this.finish();
											if (LivePokerGameContext.getInstance().getLobbyActivity() != null)
												LivePokerGameContext.getInstance().getLobbyActivity().finish();

											Device.getInstance().resetInstance();
											ScreenActivity.this.startActivity(LoadingActivity.class, TransitionAnimationType.NONE);
											// The flag is cleared only here or in onStart.
											showingErrorDialog = false;
										}
									});
							dialog.show();
						}
					}
			);
		}
	}

	/**
	 * This shows the same texts and uses the same recovery as showServerConnectionErrorMessage.
	 */
	public void showConnectionLostErrorMessage()
	{
		if (!showingErrorDialog)
		{
			Log.w(TAG, "showConnectionLostErrorMessage() " + this);
			showingErrorDialog = true;
			runOnUiThread
			(
					new Runnable()
					{
						@Override
						public void run()
						{
							final SimpleAlertDialog dialog = new SimpleAlertDialog(ScreenActivity.this,
									R.string.server_connection_error_message_title,
									R.string.server_connection_error_message_text,
									R.string.server_connection_error_message_button_text,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.cancel();
											ScreenActivity.this.finish();
											if (LivePokerGameContext.getInstance().getLobbyActivity() != null)
												LivePokerGameContext.getInstance().getLobbyActivity().finish();
											Device.getInstance().resetInstance();
											ScreenActivity.this.startActivity(LoadingActivity.class, TransitionAnimationType.NONE);
											showingErrorDialog = false;
										}
									});
							dialog.show();
						}
					}
			);
		}
	}

	/**
	 * Shows a full-screen modal error dialog indicating there was a login fail.
	 */
	public void showLoginFailErrorMessage()
	{
		if (!showingErrorDialog)
		{
			Log.w(TAG, "showLoginFailErrorMessage() " + this);
			showingErrorDialog = true;
			runOnUiThread
			(
					new Runnable()
					{
						@Override
						public void run()
						{
							final SimpleAlertDialog dialog = new SimpleAlertDialog(ScreenActivity.this,
									R.string.server_connection_error_message_title,
									R.string.GamePopupView_LoggingProblem,
									R.string.GamePopupView_Register,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.cancel();
											ScreenActivity.this.finish();
											// Unlike the connection-error dialogs, this leaves the
											// lobby activity open.
											Device.getInstance().resetInstance();
											ScreenActivity.this.startActivity(LoadingActivity.class, TransitionAnimationType.NONE);
											showingErrorDialog = false;
										}
									});
							dialog.show();
						}
					}
			);
		}
	}

	/** Displays a full-screen modal error dialog for errors that we haven't explicitly handled. */
	public void showUnhandledErrorMessage()
	{
		if (!showingErrorDialog)
		{
			showingErrorDialog = true;
			Log.w(TAG, "showUnhandledErrorMessage() " + this);
			runOnUiThread
			(
					new Runnable()
					{
						@Override
						public void run()
						{
							final SimpleAlertDialog dialog = new SimpleAlertDialog(ScreenActivity.this,
									R.string.unhandled_error_message_title,
									R.string.unhandled_error_message_text,
									R.string.unhandled_error_message_button_text,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.cancel();
											ScreenActivity.this.finish();
											// This only closes this screen; there is no Device
											// reset or reload.
											showingErrorDialog = false;
										}
									});
							dialog.show();
						}
					}
			);
		}
	}
	
	public void backButtonOnClick(View v)
	{
		// The click sound plays before finishing and the disappear sound after. The closing
		// transition matches the animation this screen was opened with.
		SoundManager.play(this.getApplication(), R.raw.button_click);
		finish();
		overrideAnimationOnClose(mOverrideAnimation);
		SoundManager.play(this.getApplication(), R.raw.screen_disappear);
	}
	
	private void showLowMemoryWarning()
	{
		Log.w(TAG, "LOW MEMORY");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Memory is Low!");
		builder.setMessage("You are running low on memory, please close some applications.");
		builder.setNeutralButton("Close", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Determines if the application should be reloaded.
	 * @return
	 * 		Returns true if the application should reload, false otherwise.
	 */
	private boolean shouldReloadApplication()
	{
		// The instanceof check also exempts subclasses of LoadingActivity, unlike the exact class
		// check in checkConnectionState.
		return !Device.getInstance().existsZContent() && !(this instanceof LoadingActivity);
	}

	/** Reloads the application.  Should only be called if the app needs reloading. */
	private void reloadApplication()
	{
		startActivity(LoadingActivity.class, TransitionAnimationType.NONE);
	}

	protected static Method overridePendingTransition;
	static
	{
		try
		{
			// The method is looked up once by reflection. It is null when the runtime lacks it,
			// which makes the wrapper below do nothing.
			overridePendingTransition = Activity.class.getMethod("overridePendingTransition", Integer.TYPE, Integer.TYPE);
		}
		catch (NoSuchMethodException e)
		{
			overridePendingTransition = null;
		}
	}
	/**
	 * Compatibility wrapper for newer API.  The method will do nothing on older versions.
	 * @param activity The activity to override the animation on.
	 * @param enterAnim A resource ID of the animation resource to use for the incoming activity.
	 * @param exitAnim A resource ID of the animation resource to use for the outgoing activity.
	 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim)
	{
		if (overridePendingTransition != null)
		{
			try
			{
				// Failures are ignored, because only the transition is lost.
				overridePendingTransition.invoke(activity, enterAnim, exitAnim);
			}
			catch (Exception e)
			{
				// Ignore exception
			}
		}
	}
	
	public boolean isThereConnection()
	{
		// Determine if we have a valid network connection
		ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isThereConnection = false;
		// A missing service or no active network both count as no connection.
		if (connectivityMgr != null && connectivityMgr.getActiveNetworkInfo() != null)
		{
			NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
			isThereConnection = activeNetwork.isConnected();
		}
		return isThereConnection;
	}
	
	public boolean checkConnectionState()
	{
		boolean isConnected = true;// Assume all good at first
		// This is an exact class match, so subclasses of LoadingActivity are still checked.
		if (!getClass().equals(LoadingActivity.class))
		{
			// If we have no connection at all, max out and exit gracefully
			if (!isThereConnection())
			{
				isConnected = false;
				Log.e(TAG, "[No Network Connection]");
				// This dialog skips the showingErrorDialog guard, and its button only finishes
				// this screen. The false return lets callers stop their own work.
				final SimpleAlertDialog dialog = new SimpleAlertDialog(this,
						R.string.server_connection_error_message_title,
						R.string.server_connection_error_message_text,
						R.string.server_connection_error_message_button_text,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
								finish();
							}
						});
				dialog.show();
			}
			else
			{
				Log.i(TAG, "[Network Connected]");
			}
		}
		return isConnected;
	}

	/*
	 * Callback when facebook login completes.
	 */
	public void onFacebookLoginCompleted()
	{
		// default do nothing
	}
	/*
	 * Callback when facebook user information is received.
	 * @param result operation result
	 */
	public void onFacebookUserInfoReceived(JSONObject result)
	{
		// default do nothing
	}

	/*
	 * Callback when facebook login is canceled.
	 */
	public void onFacebookCancel()
	{
		// default do nothing
	}

	/*
	 * Called near the beginning of the Facebook login process.
	 */
	public void onBeginFB()
	{
		// default do nothing.
	}

	/**
	 * When the activity is done, this is called to cleanup any remaining
	 * drawables that are in memory.
	 */
	private void unbindDrawables()
	{
		// The walk starts at the content view, so views outside it keep their drawables.
		Log.d(TAG, "unbindDrawables began...");
		// Search through the view hierarchy for all image views and set their 
		// drawables to null, which will free up the references.
		unbindDrawables(findViewById(android.R.id.content));
		Log.d(TAG, "unbindDrawables ended.");
	}
	
	/**
	 * Searches for image or group view elements to recursively unreference the 
	 * binding to the set drawable.
	 * @param view
	 * 		The top-level view that has been set via the setContentView call such that
	 * 		any and all views that are children of it should be recursively found, searched
	 * 		and dereferenced as necessary.
	 */
	private void unbindDrawables(View view)
	{
		// Kinda a catch-all for just render backgrounds.
		view.setBackgroundDrawable(null);
		// Every view loses its background; ImageViews also lose their image, and groups recurse
		// into each child, so the depth follows the view tree.
		if (view instanceof ImageView)
		{
			// Set the image drawable to null to freshen.
			ImageView imgView = (ImageView)view;
			imgView.setImageDrawable(null);
		}
		else if (view instanceof ViewGroup)
		{
			// This view is a group.  Iterate through each child.
			ViewGroup vg = (ViewGroup)view;
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				// Recurse through each child and start the unlinking.  Any groups found from there
				// will repeat so the entire view hierarchy will get unknit.
				View v = vg.getChildAt(i);
				unbindDrawables(v);
			}
		}
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// onLowMemory arrives on the main thread, so the dialog can be shown directly.
		showLowMemoryWarning();
	}
}
