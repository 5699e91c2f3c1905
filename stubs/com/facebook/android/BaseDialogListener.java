// Stand-in for BaseDialogListener of the old Facebook SDK's sample app: a DialogListener whose
// errors and cancel are only logged; subclasses call super and add their own handling.
package com.facebook.android;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {
    public void onFacebookError(FacebookError e) {
        Log.e("Facebook", "" + e.getMessage());
    }

    public void onError(DialogError e) {
        Log.e("Facebook", "" + e.getMessage());
    }

    public void onCancel() {
        Log.i("Facebook", "login cancelled");
    }
}
