/*
 * Runs the chip-purchase popup: it loads the chip packages into a grid, runs a risk check when a
 * package is picked, and then starts an in-app billing purchase. The constructor sets the
 * listener, starts the product request, opens a loading dialog on phones, and registers a
 * PurchaseObserver with ResponseHandler before checking billing support. A buy tap shows the
 * loading dialog and sends a ChipRiskRequest; only an ACCEPT result reaches buyPackage and
 * BillingService.requestPurchase. Product, risk and observer callbacks share mLoadingDialog,
 * dismissing and nulling it before they report to BuyChipsPopupViewListener, usually by asking it
 * to close with an error text and a PopupMessage type.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.payments.BillingService;
import com.meldelix.livepoker.payments.ChipPackage;
import com.meldelix.livepoker.payments.ChipRiskListener;
import com.meldelix.livepoker.payments.ChipRiskRequest;
import com.meldelix.livepoker.payments.Consts;
import com.meldelix.livepoker.payments.GetChipProductsRequest;
import com.meldelix.livepoker.payments.GetChipProductsRequestListener;
import com.meldelix.livepoker.payments.PurchaseObserver;
import com.meldelix.livepoker.payments.ResponseHandler;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own listener for both the product request and the risk request, so all network
 * results come back through the notify methods below.
 */
public class BuyChipsPopupView extends CustomView implements GetChipProductsRequestListener, ChipRiskListener {
	// --- ENUMS ----------------------------------------------------------------------------------------------------

	public enum PopupMessage {
		DEFAULT_ERROR, GOOGLE_ERROR, PURCHASE_ERROR, ZVERIFY_ERROR, SUCCESSFUL_PURCAHSE
	}

	private enum Managed {
		MANAGED, UNMANAGED
	}
	// --- CONSTANTS
	// ------------------------------------------------------------------------------------------------

	private static final String TAG = "BuyChipsPopupView";

	// --- INSTANCE VARIABLES
	// -----------------------------------------------------------------------------------------

	/** The listener to give updates to */
	private BuyChipsPopupViewListener mListener;

	/** The grid view to display the products */
	private GridView mGrid;

	/** The adapter for the grid view */
	private ChipPackageAdapter mAdapter;

	/**
	 * Passed to requestPurchase as the developer payload, and no code in this class assigns it a
	 * value other than null.
	 */
	private String mPayloadContents = null;

	/***** iab/gp code below ****/
	public boolean billingSupported = true;
	private BillingService mBillingService;
	private BuyChipsPurchaseObserver mPurchaseObserver;
	/**
	 * Created on the constructor's thread and handed to the purchase observer so the observer can
	 * post its callbacks back to that thread.
	 */
	private Handler mHandler;

	/**
	 * Non-null only while a dialog is on screen; every path that closes it also sets it to null,
	 * so a later callback never dismisses the same dialog twice.
	 */
	private ProgressDialog mLoadingDialog;

	// held weakly; used to show the loading dialog
	private WeakReference<Activity> mParentActivity;

	// --- METHODS
	// --------------------------------------------------------------------------------------------------

	public BuyChipsPopupView(Activity parentActivity, Context context, BuyChipsPopupViewListener listener) {
		super(context);
		// The billing check below can call notifyGetChipProductsRequestFinished synchronously, and
		// that method reads mListener, so the listener must already be set by then.
		setListener(listener); // this has to be here since we call
								// notifyGetChipProductsRequestFinished() from constructor

		updateProducts();

		// Tablets use the fragment layout and show no blocking dialog.
		if (!TabletHelper.isTablet()) {
			// show a progress dialog so the user knows that we're making a
			// request over the network
			mLoadingDialog = ProgressDialog.show(parentActivity, "", parentActivity.getString(R.string.loading), true);
		}

		mParentActivity = new WeakReference<Activity>(parentActivity);

		mHandler = new Handler();
		mPurchaseObserver = new BuyChipsPurchaseObserver(parentActivity, mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(LivePokerApplication.getContext());

		// Without this registration, billing responses would never reach the observer callbacks
		// below.
		ResponseHandler.register(mPurchaseObserver);

		// When billing is unsupported, the error path dismisses the dialog and asks the listener
		// to close with DEFAULT_ERROR.
		if (!mBillingService.checkBillingSupported()) {
			billingSupported = false;
			this.notifyGetChipProductsRequestFinished("Cant buy chips.", PopupMessage.DEFAULT_ERROR);
		} else {
			Log.v(TAG, "Billing supported");
		}

	}

	public BuyChipsPopupView(Context context, AttributeSet attr) {
		// This constructor starts no product request and no billing setup, so mListener,
		// mBillingService, mHandler and mParentActivity stay null.
		super(context, attr);
	}

	public void updateProducts() {
		// Each call sends a fresh request, and the grid is refreshed only when
		// notifyGetChipProductsRequestFinished delivers the package list.
		GetChipProductsRequest getChipProductsrequest = new GetChipProductsRequest(this);
		getChipProductsrequest.connect();
	}

	public void setListener(BuyChipsPopupViewListener listener) {
		Log.v(TAG, "Initializing listener");
		mListener = listener;
	}

	protected int getLayoutResource() {
		return TabletHelper.isTablet() ? R.layout.buychips_fragment : R.layout.buychips_popup_view;
	}

	protected void onInitializeOutlets() {
		super.onInitializeOutlets();

		// bind the grid
		mGrid = (GridView) findViewById(R.id.BuyChipsPopup_content);
		mAdapter = new ChipPackageAdapter(getContext(), R.layout.buychips_list_item);
		mGrid.setAdapter(mAdapter);

		// bind the button
		Button close = (Button) findViewById(R.id.BuyChipsPopup_closeButton);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(getContext(), R.raw.button_click);

				if (mListener != null) {
					mListener.notifyClose();
				}
			}
		});
		if (TabletHelper.isTablet()) {
			close.setVisibility(View.GONE);
			this.findViewById(R.id.BuyChipsPopup_bg).setVisibility(View.GONE);

			// Move the view to look good on Tablets
			ViewGroup.MarginLayoutParams frame_params = (ViewGroup.MarginLayoutParams) this.findViewById(R.id.BuyChips_bigframe).getLayoutParams();

			// The left margin is half of 20% of the screen width, so a 1280-pixel-wide screen
			// gives 1280 × 0.2 / 2 = 128 pixels.
			frame_params.leftMargin = (int) (TabletHelper.getScreenResolution().x * 0.2f / 2.0f);

		}
	}

	protected void onInitializeEventListeners() {
		// This uses mAdapter, which is created in onInitializeOutlets, so it relies on the outlets
		// having been bound first.
		super.onInitializeEventListeners();

		// bind the buy button inside the adapter

		mAdapter.setListener(new ChipPackageAdapter.ChipPackageAdapterListener() {
			@Override
			public void notifyPackageBuyButtonPressed(String pid, String buyingAmount) {
				Log.e(TAG, "buying pid: " + pid + " buying amount: " + buyingAmount);

				Activity parentActivity = mParentActivity.get();
				// If the activity has already been collected, no dialog is shown, but the risk
				// request is still sent.
				if (parentActivity != null) {
					// Any open dialog is dismissed first so that at most one loading dialog exists
					// at a time.
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					mLoadingDialog = ProgressDialog.show(parentActivity, "", parentActivity.getString(R.string.loading), true);
				}

				// The purchase is not started here; it waits for the risk answer in
				// notifyChipRiskRequestSuccess or notifyChipRiskRequestFailure.
				ChipRiskRequest riskRequest = new ChipRiskRequest(BuyChipsPopupView.this, pid, buyingAmount);
				riskRequest.connect();

			}
		});

	}

	private void buyPackage(String pid) {
		if (!TabletHelper.isTablet()) {
			setVisibility(View.INVISIBLE); // hide the popup while the purchase runs
		}

		// A false return means the purchase request was not sent, so the listener closes the popup
		// with DEFAULT_ERROR.
		if (!mBillingService.requestPurchase(pid, mPayloadContents)) {
			Log.e(TAG, "failed to buy chips");
			if (mListener != null) {
				mListener.notifyClose("failed to buy chips", PopupMessage.DEFAULT_ERROR);
			}
		}

		// The click is tracked whether or not requestPurchase succeeded.
		ZTracker.getInstance().trackMain("page_views", pid, "get_more_chips", "buy_click", null);
	}

	// --- CALLBACK IMPLEMENTATIONS
	// -------------------------------------------------------------------------------------

	@Override
	public void notifyGetChipProductsRequestFinished(ArrayList<ChipPackage> chipPackages) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		// The adapter gets the whole list at once, replacing what the grid showed before.
		mAdapter.setContent(chipPackages);
	}

	@Override
	public void notifyGetChipProductsRequestFinished(String errorStr, PopupMessage errorType) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		Log.e(TAG, "Erorr in chip request: " + errorStr + " sending to listener: " + mListener);

		if (mListener != null) {
			mListener.notifyClose(errorStr, errorType);
		}

	}

	private class BuyChipsPurchaseObserver extends PurchaseObserver {
		public BuyChipsPurchaseObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onChipAmountUpdate(long amount) {
			// A chip-amount update is the success signal: it reports the new amount and then
			// closes the popup.
			Log.e(TAG, "BuyChipsPurchaseObserver recieved a chip amount update of: " + amount);

			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			if (mListener != null) {
				mListener.notifyUpdateChipAmount(amount);
				mListener.notifyClose();
			}

			Log.e(TAG, "no listener for the chip update UI message");
		}

		@Override
		public void onZVerifyPurchaseFailure() {
			BuyChipsPopupView.this.notifyGetChipProductsRequestFinished("Meldelix receipt verification error.", PopupMessage.ZVERIFY_ERROR);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
			if (!supported) {

				billingSupported = false;
				BuyChipsPopupView.this.notifyGetChipProductsRequestFinished("Market Error", PopupMessage.GOOGLE_ERROR);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

			// A PURCHASED state triggers no action here; the credited chips arrive through
			// onChipAmountUpdate.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {

			}

			if (purchaseState == Consts.PurchaseState.CANCELED) {
				BuyChipsPopupView.this.notifyGetChipProductsRequestFinished("Purchase Canceled", PopupMessage.PURCHASE_ERROR);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// RESULT_OK only means the request was accepted, so the popup waits for later observer
			// callbacks.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				Log.i(TAG, request.mProductId + " sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				Log.i(TAG, request.mProductId + " dismissed purchase dialog");

				// A user cancel closes the popup without an error message, unlike RESULT_ERROR,
				// which passes GOOGLE_ERROR.
				mListener.notifyClose();
			} else if (responseCode == Consts.ResponseCode.RESULT_ERROR) {

				mListener.notifyClose("Market Error", PopupMessage.GOOGLE_ERROR);
			} else {
				// Other response codes are only logged, and the popup is left in its current
				// state, which on phones is hidden by buyPackage.
				Log.i(TAG, "purchase failed");
				Log.i(TAG, request.mProductId + " request purchase returned " + responseCode);

			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Restore-transaction results are only logged and never reach the listener.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}

	}

	@Override
	public void notifyChipRiskRequestFailure() {
		Log.e(TAG, "Chip risk api error.");

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if (mListener != null) {
			mListener.notifyClose("User verification error.", PopupMessage.ZVERIFY_ERROR);
		}

	}

	@Override
	public void notifyChipRiskRequestSuccess(ChipRiskListener.RiskCheckResult result, String pid) {
		Log.i(TAG, "Chip risk api success");

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if (mListener != null) {
			// A null result, a null pid or REJECT all close the popup with ZVERIFY_ERROR. Only
			// ACCEPT buys, and any other result does nothing. Without a listener, no purchase
			// starts at all.
			if (result == null || pid == null || result == ChipRiskListener.RiskCheckResult.REJECT) {
				Log.e(TAG, "Chip risk api: rejected.");
				if (mListener != null) {
					mListener.notifyClose("User verification error.", PopupMessage.ZVERIFY_ERROR);
				}
			} else if (result == ChipRiskListener.RiskCheckResult.ACCEPT) {
				Log.i(TAG, "Chip risk api: accepted");
				buyPackage(pid);
			}
		}

	}

	/**
	 * The no-argument notifyClose marks a normal close, the two-argument form carries an error
	 * text and type, and notifyUpdateChipAmount passes the chip total from a completed purchase.
	 */
	public interface BuyChipsPopupViewListener {
		public void notifyClose();

		public void notifyClose(String errorStr, PopupMessage errorType);

		public void notifyUpdateChipAmount(long amount);
	}

}
