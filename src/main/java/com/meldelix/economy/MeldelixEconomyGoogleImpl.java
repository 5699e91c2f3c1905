/*
 * Connects an economy layer to Google Play in-app billing and reports every outcome as a named
 * message with a string map through sendUnityMessage. The constructor reads the public key from
 * manifest meta-data and builds the IabHelper. performStartup binds the billing service, and
 * repeated failures are throttled. Purchases, restores, price lookups and consumption all call the
 * shared mHelper. Each of those checks isSetupDone first, and the asynchronous ones also check
 * isAsyncInProgress, because the helper runs one asynchronous operation at a time. Purchase
 * results arrive only if the host activity passes its activity results to handleResult.
 */
package com.meldelix.economy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.meldelix.economy.google.IabException;
import com.meldelix.economy.google.IabHelper;
import com.meldelix.economy.google.IabResult;
import com.meldelix.economy.google.Inventory;
import com.meldelix.economy.google.Purchase;
import com.meldelix.economy.google.SkuDetails;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixEconomyGoogleImpl extends MeldelixEconomy
{
	private static final int MAX_STARTUP_ATTEMPTS = 5;
	/**
	 * Equals 300000 ms. The product is computed in int arithmetic and fits without overflow before
	 * it widens to long.
	 */
	private static final long STARTUP_ATTEMPT_INTERVAL = 1000 * 60 * 5; /* 5 minutes */
	public static final int DEFAULT_PURCHASE_ACTIVITY_CODE = 10001;
	
	/**
	 * Read once in the constructor. A null value here makes construction fail.
	 */
	private String mBase64EncodedPublicKey = null;
	private IabHelper mHelper;
	/**
	 * Set only when a setup attempt succeeds and never cleared, so after the first success every
	 * later performStartup call succeeds at once.
	 */
	private boolean mHasStarted = false;
	private int mFailedStartupAttempts = 0;
	/**
	 * Starts at the epoch, so the first elapsed-time check sees far more than the retry interval
	 * and startup is always allowed the first time.
	 */
	private Date mLastFailedStartupAttempt = new Date(0);

	/*
	 * Callback invoked once a startup attempt has finished.
	 */
	private interface StartupFinishedTask
	{
		/**
		 * Receives true when billing is usable, either because it was already started or because
		 * setup just succeeded. It receives false when startup is refused or setup fails.
		 */
		void runTask(boolean success);
	}
	
	/**
	 * Constructor for billing.
	 * @param context Caller context.
	 */
	public MeldelixEconomyGoogleImpl(Context context)
	{
		// A manifest without a meta-data block leaves metaData null, and the NullPointerException
		// catch below covers that case. Either caught failure leaves the key null, so the check
		// after the try block throws.
		super(context);
		
		try
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					getContext().getPackageName(), PackageManager.GET_META_DATA);
			mBase64EncodedPublicKey = applicationInfo.metaData.getString("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY");
		} catch (PackageManager.NameNotFoundException nameNotFoundException)
		{
			logError("Failed to load meta-data, NameNotFound", nameNotFoundException);
		} catch (NullPointerException nullPointerException)
		{
			logError("Failed to load meta-data, NullPointer", nullPointerException);
		}
		
		if (mBase64EncodedPublicKey == null)
		{
			throw new RuntimeException(
					"Must provide Google Play Base 64 Encoded Public Key in manifest under key GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY");
		}

		// Creating the helper does not bind the service; binding happens only through startSetup
		// in performStartup.
		mHelper = new IabHelper(getContext(), mBase64EncodedPublicKey);
	}

	public void enableLogging()
	{
		super.enableLogging();
		mHelper.enableDebugLogging(true);
	}

	/**
	 * Returns false before setup is done, so the caller knows the result was not consumed.
	 * Otherwise the helper decides whether the result belongs to the purchase flow it launched.
	 */
	public boolean handleResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper.isSetupDone())
		{
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		}

		return false;
	}
	
	/**
	 * Throttles startup. A call after 5 failures that comes within 300000 ms of the last failure
	 * is refused without trying setup. For example, with 5 failures, the last at time T, a call at
	 * T+120000 gives false at once. A call at T+300000 resets the counter to 0 and tries again.
	 */
	private void performStartup(final StartupFinishedTask task)
	{
		Date now = new Date();
		// Measured from the last failure only, because successful attempts never update
		// mLastFailedStartupAttempt.
		long timeSinceLastStartupAttempt = now.getTime() - mLastFailedStartupAttempt.getTime();

		// Check if we have ever started successfully.
		if (mHasStarted)
		{
			// Return success
			task.runTask(true);
			return;
		}

		// If one of two occurs
		// 1. Common/Once per application run: Max startup attempts has never exceeded, so attempt startup.
		// 2. Unlikely/Once every 5 minutes: Enough time has passed since our last failed encounter to attempt another startup.
		if (timeSinceLastStartupAttempt >= STARTUP_ATTEMPT_INTERVAL)
		{
			// Reset our failed startup attempts to 0 so we can try again.
			mFailedStartupAttempts = 0;
		}
		
		// Check if we have exceeded our max startup attempts and the last failed attempt was too recent.
		if (mFailedStartupAttempts >= MAX_STARTUP_ATTEMPTS && timeSinceLastStartupAttempt < STARTUP_ATTEMPT_INTERVAL)
		{
			logDebug("Startup failed - Max number of startup attempts exceeded or not enough time has passed since last startup attempt");

			// Return failed
			task.runTask(false);
			return;
		}

		// The result comes back through the listener, so the task may run after this method has
		// returned.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					logDebug("Service binding successfull");
					mHasStarted = true;

					// Return success
					task.runTask(true);
				}
				else
				{
					logDebug("Service binding failed");
					// Recording the failure time restarts the 5-minute window that the checks
					// above use.
					mLastFailedStartupAttempt = new Date();
					mFailedStartupAttempts++;

					// Return failure
					task.runTask(false);
				}
			}
		});
	}

	/**
	 * After a successful start, reattemptPurchases re-sends any in-app purchases the helper still
	 * reports as owned.
	 */
	public void startup()
	{
		performStartup(new StartupFinishedTask()
		{
			public void runTask(boolean success)
			{
				if (success)
				{
					// Reattempt purchases
					reattemptPurchases();
				}
			}
		});
	}

	/**
	 * mHelper is always set once the constructor returns, because the constructor throws before it
	 * would be left unset.
	 */
	public void destroy()
	{
		super.destroy();
		
		if (mHelper != null)
		{
			mHelper.dispose();
		}
	}
	
	/** purchasing **/
	public void purchase(String itemSku, String variantCode, String additionalProperties, Object activity, String trackingId)
	{
		purchase(itemSku, variantCode, additionalProperties, activity, false, trackingId);
	}
	
	public void purchaseSubscription(String itemSku, String variantCode, String additionalProperties, Object activity, String trackingId)
	{
		purchase(itemSku, variantCode, additionalProperties, activity, true, trackingId);
	}
	
	/**
	 * Refuses to start when another helper operation is running and sends OnPurchaseError instead.
	 * The activity argument must be an android Activity, or the cast throws ClassCastException.
	 */
	private void performPurchase(String itemSku, String variantCode, String additionalProperties, Object activity, boolean isSubscription, String trackingId)
	{
		if (mHelper.isAsyncInProgress())
		{
			sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Purchase flow in progress: " + mHelper.getAsyncOperation());
			logDebug("purchase failed - operation already in progress");
			return;
		}

		// The random id goes to the helper as the purchase's extra data. On success, the developer
		// payload is sent as requestId, so it can be matched with OnPurchaseInitiated.
		String requestId = UUID.randomUUID().toString();
		if (isSubscription)
		{
			mHelper.launchSubscriptionPurchaseFlow((Activity)activity, itemSku, DEFAULT_PURCHASE_ACTIVITY_CODE,
				new OnIabPurchaseFinishedHelper(requestId, itemSku), requestId);
		} else
		{
			mHelper.launchPurchaseFlow((Activity) activity, itemSku, DEFAULT_PURCHASE_ACTIVITY_CODE,
					new OnIabPurchaseFinishedHelper(requestId, itemSku), requestId);
		}

		// Sent after the flow is launched. It reports the request, while the final outcome arrives
		// later through OnIabPurchaseFinishedHelper.
		Map<String, String> data = new HashMap<String, String>();
		data.put("requestId", requestId);
		data.put("itemSku", itemSku);
		data.put("variantCode", variantCode);
		data.put("additionalProperties", additionalProperties);
		data.put("tracking_id", trackingId);
		sendUnityMessage("OnPurchaseInitiated", data);
	}

	/**
	 * Entry point shared by purchase and purchaseSubscription. The isSubscription flag chooses
	 * between the two helper launch methods in performPurchase.
	 */
	private void purchase(final String itemSku, final String variantCode, final String additionalProperties, final Object activity,
						  final boolean isSubscription, final String trackingId)
	{
		logDebug("purchase method called");
		
		// Validate
		if (activity == null)
		{
			sendPurchaseErrorMessage(itemSku, "DeveloperError", "Activity must be specified");
			return;
		}

		// Check if we've successfully setup billing.
		if(!mHelper.isSetupDone())
		{
			logDebug("Billing not yet started - retrying startup");
			
			// Retry startup
			performStartup(new StartupFinishedTask()
			{
				public void runTask(boolean success)
				{
					if (success)
					{
						// Attempt a purchase
						logDebug("Attempting purchase after successful startup retry");
						performPurchase(itemSku, variantCode, additionalProperties, activity, isSubscription, trackingId);
					} else
					{
						sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Billing was not started successfully.");
						logDebug("purchase failed - billing not yet started");
					}
				}
			});
			
			sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Billing was not started successfully.");
			logDebug("Retrying startup failed");

			// Return anyway because we can't continue purchasing unless successful.
			return;
		}

		performPurchase(itemSku, variantCode, additionalProperties, activity, isSubscription, trackingId);
	}
	
	/**
	 * Holds the request id and sku of a single purchase, so every error or cancel message from
	 * this flow carries both.
	 */
	private class OnIabPurchaseFinishedHelper implements IabHelper.OnIabPurchaseFinishedListener
	{
		private String mItemSku;
		private String mRequestId;
		
		private OnIabPurchaseFinishedHelper(String requestId, String itemSku)
		{
			mItemSku = itemSku;
			mRequestId = requestId;
		}
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			logDebug("onIabPurchaseFinished called");
			if (result.isSuccess())
			{
				logDebug("onPurchaseStateChange with purchase state: " + info.getPurchaseState() + " and signed data: " + info.getOriginalJson());
				
				// Subscriptions send a null notificationId, and in-app purchases send their
				// purchase token. The token is the same one reattemptPurchases sends for in-app
				// items.
				String pollToken = (info.getItemType() != null && info.getItemType().equals("subs")) ? null : info.getToken();
				processReceipt(info.getDeveloperPayload(), info.getOrderId(), new Date(info.getPurchaseTime()), info.getSku(), info.getOriginalJson(), info.getSignature(), pollToken);
			} else
			{
				// Map Google Play and helper response codes to purchase error codes.
				int code = result.getResponse();
				// Codes 1 and -1005 are reported as cancellations and send no error code. Any code
				// not listed below is reported as UnknownError with the raw number in the message.
				if (code == 1 || code == -1005)
				{
					sendPurchaseCancelMessage();
				} else if (code == 3 || code == -1009)
				{
					sendPurchaseErrorMessage("BillingNotSupported",
							"Failed to purchase item:  Billing/subscriptions not supported");
				} else if (code == 4)
				{
					sendPurchaseErrorMessage("InvalidSku",
							"Failed to purchase item:  Item not available");
				} else if (code == 5 || code == -1007)
				{
					sendPurchaseErrorMessage("DeveloperError",
							"Failed to purchase item:  Developer configuration error");
				} else if (code == 6 || code == -1008 || code == -1006)
				{
					sendPurchaseErrorMessage("UnknownError",
							"Failed to purchase item:  Unknown error");
				} else if (code == 7)
				{
					sendPurchaseErrorMessage("DeveloperError",
							"Failed to purchase item:  Item already owned");

					// For code 7 the error message says the item is already owned.
					// reattemptPurchases then runs on the main looper and re-sends the owned
					// in-app purchases as successes.
					new Handler(getContext().getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							reattemptPurchases();
						}
					});
				} else if (code == 8)
				{
					sendPurchaseErrorMessage("DeveloperError",
							"Failed to purchase item:  Item not owned");
				} else if (code == -1002)
				{
					sendPurchaseErrorMessage("ParseError",
							"Failed to purchase item:  Bad response");
				} else if (code == -1001)
				{
					sendPurchaseErrorMessage("ServerCommunicationError",
							"Failed to purchase item:  Server communication error");
				} else if (code == -1004)
				{
					sendPurchaseErrorMessage("ServerCommunicationError",
							"Failed to purchase item:  Send intent failed");
				} else
				{
					sendPurchaseErrorMessage("UnknownError",
							"Failed to purchase item: Error Code is " +  code);
				}
			}
		}
		
		/**
		 * Unlike the outer method of the same name, these messages also include the requestId of
		 * this purchase.
		 */
		private void sendPurchaseErrorMessage(String errorCode, String errorMessage)
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("itemSku", mItemSku);
			data.put("requestId", mRequestId);
			data.put("errorCode", errorCode);
			data.put("errorMessage", errorMessage);
			sendUnityMessage("OnPurchaseError", data);
		}
		
		private void sendPurchaseCancelMessage()
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("itemSku", mItemSku);
			data.put("requestId", mRequestId);
			sendUnityMessage("OnPurchaseCancelled", data);
		}
	}
	
	/** feedback **/
	public void closePurchase(String itemSku, String transactionId, String signedData, String signature)
	{
		logDebug("closePurchase method called");

		if (transactionId == null)
		{
			return;
		}
		
		if (!mHelper.isSetupDone())
		{
			logError("consume purchase failed - billing not yet started");
			return;
		}
		
		try
		{
			Purchase purchase = new Purchase("inapp", signedData, signature);
			mHelper.consume(purchase);
		}catch (IabException iabException)
		{
			logError("consume purchase failed", iabException);
		}catch (JSONException jsonException)
		{
			logError("consume purchase failed", jsonException);
		}
	}

	public void onConsumptionResult(String itemSku, int segment)
	{
		// We've handled the consume for google's platform; No need to do anything in this method.
		logDebug("onConsumptionResult method called");
	}

	/** restore **/
	private IabHelper.QueryInventoryFinishedListener mRestoreNonConsumablePurchasesAdapter =
			new IabHelper.QueryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					
					if (result.isFailure())
					{
						sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", result.getMessage());
					} else
					{
						for (Purchase purchase : inventory.getAllPurchases())
						{
							if (purchase.getItemType() != null && purchase.getItemType().equals("subs"))
							{
								processReceipt(purchase.getDeveloperPayload(), purchase.getOrderId(), new Date(purchase.getPurchaseTime()), purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getToken());
							}
						}
						
						sendUnityMessage("OnPurchaseRestoreCompleted");
					}
				}
			};
	
	/**
	 * Setup must be done and the helper must be idle. If not, OnPurchaseRestoreError is sent at
	 * once and no query starts.
	 */
	public void restorePurchases()
	{
		logDebug("restorePurchases method called");

		if (!mHelper.isSetupDone())
		{
			logDebug("restorePurchases failed - billing not yet started");
			sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", "Billing is not supported or active on this device");
			return;
		}

		if (mHelper.isAsyncInProgress())
		{
			logDebug("restorePurchases failed - operation already in progress");
			sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", "Helper is busy.");
			return;
		}

		mHelper.queryInventoryAsync(mRestoreNonConsumablePurchasesAdapter);
	}
	
	/** item info **/
	private class FetchPricesHelper implements IabHelper.QueryInventoryFinishedListener
	{
		private List<String> mItemSkus;
		private Map<String, String> mData = new HashMap<String, String>();

		private Map<String, String> mItemSkuDetails = new HashMap<String, String>();
		
		/**
		 * Filling the data here sets "itemSkus" to "{}", so a failed query still sends a
		 * well-formed empty result.
		 */
		private FetchPricesHelper(List<String> itemSkus)
		{
			mItemSkus = itemSkus;
			populateCallbackData();
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (result.isFailure())
			{
				sendUnityMessage("OnItemInfoFetchCompleted", mData);
			} else
			{
				for(String itemSku : mItemSkus)
				{
					SkuDetails skuDetails = inventory.getSkuDetails(itemSku);
					// A sku with no details is left out of the result rather than sent with an
					// empty price.
					if(skuDetails != null)
					{
						// Populate localized price.
						Map<String,String> item = new HashMap<String,String>();
						item.put("localizedPrice", skuDetails.getPrice());
						String itemJson = new JSONObject(item).toString();
						mItemSkuDetails.put(itemSku, itemJson);
					}
				}
				
				// Must run after the loop. The constructor's "{}" snapshot does not include the
				// prices added since.
				populateCallbackData();
				sendUnityMessage("OnItemInfoFetchCompleted", mData);
			}
		}
		
		private void populateCallbackData()
		{
			String itemSkuDetailsJson = new JSONObject(mItemSkuDetails).toString();
			mData.put("itemSkus", itemSkuDetailsJson);
		}
	}
	
	/**
	 * The split pattern trims whitespace around the commas, so "a , b,c" becomes [a, b, c]. When
	 * billing is not started or the helper is busy, the method only logs and returns, and no
	 * OnItemInfoFetchCompleted is sent.
	 */
	public void fetchItemInfo(String itemSkusCsv)
	{
		logDebug("fetchItemInfo method called");
		final List<String> itemSkus = Arrays.asList(itemSkusCsv.split("\\s*,\\s*"));
		if (!mHelper.isSetupDone())
		{
			logDebug("fetchItemInfo failed - billing not yet started");
			return;
		}

		if (mHelper.isAsyncInProgress())
		{
			logDebug("fetchItemInfo failed - operation already in progress");
			return;
		}

		// Run query inventory on the main thread.
		new Handler(getContext().getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					// The true argument asks the helper for sku details as well as purchases. Any
					// Throwable is only logged, so a failed query sends no completion message.
					mHelper.queryInventoryAsync(true, itemSkus, new FetchPricesHelper(itemSkus));
				} catch (Throwable t) {
					logWarn(t.getLocalizedMessage());
				}
			}
		});
	}

	/** other **/
	private IabHelper.QueryInventoryFinishedListener mReattemptPurchasesAdapter =
			new IabHelper.QueryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					if (result.isFailure())
					{
						logError("mReattemptPurchasesAdapter failed: " + result.getMessage());
					} else
					{
						for (Purchase purchase : inventory.getAllPurchases())
						{
							if (purchase.getItemType() != null && purchase.getItemType().equals("inapp"))
							{
								processReceipt(purchase.getDeveloperPayload(), purchase.getOrderId(), new Date(purchase.getPurchaseTime()), purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getToken());
							}
						}
					}
				}
			};

	/**
	 * Called after startup succeeds and after a purchase fails with code 7. Because of the null
	 * check on mHelper, it is a no-op if mHelper is missing, if setup is not done, or if another
	 * operation is running.
	 */
	private void reattemptPurchases()
	{
		logDebug("calling reattemptPurchases");

		if (mHelper == null || !mHelper.isSetupDone())
		{
			logDebug("reattemptPurchases failed - billing not yet started");
			return;
		}

		if (mHelper.isAsyncInProgress())
		{
			logDebug("reattemptPurchases failed - operation already in progress");
			return;
		}
		try{
			mHelper.queryInventoryAsync(mReattemptPurchasesAdapter);
		} catch (Throwable t) {
				logWarn(t.getLocalizedMessage());
		}
	}
	
	/** Process purchase receipt **/
	private void processReceipt(String requestId, String txid, Date purchaseDate, String itemSku, String signedData, String signature, String pollToken)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("requestId", requestId);
		data.put("itemSku", itemSku);
		data.put("transactionId", txid);
		data.put("date", dateToISO8601(purchaseDate));
		data.put("signedData", signedData);
		data.put("signature", signature);
		data.put("notificationId", pollToken);
		sendUnityMessage("OnPurchaseSuccess", data);
	}

	/** Send purchase error message including the item sku. **/
	private void sendPurchaseErrorMessage(String itemSku, String errorCode, String error)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("itemSku", itemSku);
		data.put("errorCode", errorCode);
		data.put("errorMessage", error);
		sendUnityMessage("OnPurchaseError", data);
	}
}
