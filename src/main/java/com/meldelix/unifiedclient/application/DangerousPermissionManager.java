/*
 * Connects Unity game code to Android's runtime-permission API for a small set of integer
 * permission codes. The static methods check whether a permission still needs requesting, whether
 * a rationale should be shown, show a rationale dialog and start a request. Results reach Unity
 * later, through UnitySendMessage to one named game object, as short strings. A request adds a
 * UI-less fragment that asks for the permission when it starts, then reports the outcome and
 * removes itself.
 */
package com.meldelix.unifiedclient.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class DangerousPermissionManager {
	/**
	 * Every message to Unity goes to the game object with exactly this name.
	 */
	private static final String CALLBACK_GAME_OBJECT_NAME = "__BehaviorSingleton_AndroidPermissionManager";
	private static final String PERMISSION_REQUEST_CALLBACK_METHOD = "OnRequestPermissionsResult";
	private static final String RATIONALE_CALLBACK_METHOD = "OnRationaleDismissed";
	private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
	private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
	private static final String RATIONALE_CLICKED = "clicked";
	private static final String RATIONALE_CANCELED = "canceled";
	private static final String PERMISSION_CODE_ARGUMENT = "permissionCode";
	
	private static class RationaleAlertDialogOnClickListener 
			implements DialogInterface.OnClickListener {
		@Override
	    public void onClick(DialogInterface dialog, int which){
	        // The dialog is dismissed before Unity hears "clicked", so the rationale is gone when
	        // the Unity handler runs.
	        dialog.dismiss();
	        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, RATIONALE_CALLBACK_METHOD, RATIONALE_CLICKED);
		}
	}
	
	private static class RationaleAlertDialogOnCancelListener 
	        implements DialogInterface.OnCancelListener {
	    @Override
	    public void onCancel(DialogInterface dialog){
	        // Fires when the cancelable dialog is dismissed without pressing the button, so Unity
	        // hears "canceled" instead of "clicked".
	        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, RATIONALE_CALLBACK_METHOD, RATIONALE_CANCELED);
	    }
	}
	
	public static boolean ShouldRequestPermission(Activity activity, int permissionCode) {
		// Returns true when the permission is not yet granted, meaning a request is still needed.
		return !(ContextCompat.checkSelfPermission(activity, GetPermissionFromCode(permissionCode)) == PackageManager.PERMISSION_GRANTED);
	}
	
	public static boolean ShouldShowRationale(Activity activity, int permissionCode) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, GetPermissionFromCode(permissionCode));
	}
	
	public static void ShowRationale(Activity activity, String title, String message, String acceptMessage) {
		
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // Being cancelable lets the back button close the dialog, which the cancel listener
        // reports as "canceled".
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(acceptMessage, new RationaleAlertDialogOnClickListener());
        alertBuilder.setOnCancelListener(new RationaleAlertDialogOnCancelListener());
        
        // The builder can be set up on the calling thread, but the dialog is created and shown on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {  
            @Override  
            public void run() {  
            	alertBuilder.create().show();  
            }  
        });
	}
	
    private static String GetPermissionFromCode(int permissionCode) {
        // Code 0 maps to GET_ACCOUNTS, and the same code must be passed to every method here.
        switch(permissionCode) {
            case 0:
                return Manifest.permission.GET_ACCOUNTS;
            default:
                return null;
        }
    }
    
	// UI-less fragment that asks for the permission and removes itself once Unity has the result.
	// A public static class, as the FragmentManager requires of the fragments it adds.
	public static class PermissionRequestFragment extends Fragment {
			@Override
			public void onStart() {
				super.onStart();
				// The code comes from the arguments bundle set in RequestPermission and also
				// serves as the request code.
				int permissionCode = getArguments().getInt(PERMISSION_CODE_ARGUMENT);
				requestPermissions(new String[]{GetPermissionFromCode(permissionCode)}, permissionCode);
			}
			
	        @Override
	        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        	// An empty grantResults counts as denied, and only the first result is checked
	        	// because one permission is requested.
	        	UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, PERMISSION_REQUEST_CALLBACK_METHOD, 
	        			grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? PERMISSION_GRANTED : PERMISSION_DENIED);
	        	
				// Removing the fragment after reporting stops a later onStart from asking again.
				FragmentTransaction removeFragmentTransaction = getFragmentManager().beginTransaction();
				removeFragmentTransaction.remove(this);
				removeFragmentTransaction.commit();
	        }
	}
    
    public static void RequestPermission(final Activity activity, final int permissionCode) {
    	final FragmentManager fragmentManager = activity.getFragmentManager();
		final Fragment permissionRequestFragment = new PermissionRequestFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(PERMISSION_CODE_ARGUMENT, permissionCode);
		permissionRequestFragment.setArguments(arguments);
	    
	    FragmentTransaction addFragmentTransaction = fragmentManager.beginTransaction();
		// Container id 0 adds the fragment without a view, and commit runs later, so the request
		// starts in onStart.
		addFragmentTransaction.add(0, permissionRequestFragment);
		addFragmentTransaction.commit();
	}
}
