/*
 * Keeps one AdSlotResult per registered incentivized ad slot, fills it through remote selectAds
 * calls, and tells each slot's listeners when its stored result is replaced. start must run before
 * the other methods, since it creates the result map, the listener map and the background handler
 * that every later call relies on. All polling runs as messages on a CacheHandler: POLL_ALL
 * repeats on the configured interval, POLL_ALL_MANUAL is throttled by that same interval, and
 * SELECT_ONE refetches one slot after its ad is dismissed. mRequestIds marks slots with a request
 * in flight, and onSelectAdsComplete keeps only results whose request id still matches.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DefaultIncentivizedAdCache implements IncentivizedAdCache, SelectAdsListener {
  private static final String LOG_TAG = DefaultIncentivizedAdCache.class.getSimpleName();
  /**
   * Marks a slot that is registered but holds no usable result; it is compared by identity, so
   * hasIncentivizedAdResult treats it as empty and pollAdSlots always selects a slot holding it.
   */
  private static final AdSlotResult SENTINEL_VALUE = new AdSlotResult();

  private final AdConfiguration mAdConfiguration;
  private AdRemoteService mRemoteService;
  /**
   * Its keys are the set of registered slots that pollAdSlots walks; it is created in start and
   * set to null in destroy.
   */
  private ConcurrentHashMap<String, AdSlotResult> mIncentivizedAdResults;
  private Map<String, Set<IncentivizedAdCacheListener>> mIncentivizedCacheListeners;
  private boolean mAdSlotsRegistered;
  private boolean mAutoRefresh;
  /**
   * Slots whose ad is on screen; filled by onDisplayedIncentivizedAd and emptied by
   * onDismissedIncentivizedAd, and pollAdSlots skips them in between.
   */
  private List<String> mDisplayedSlots;
  /**
   * Maps a slot to the id of its latest outstanding request; a present key means a request is in
   * flight, and only a response carrying this exact id is stored.
   */
  private final Map<String, String> mRequestIds;

  private CacheHandler mCacheHandler;
  private HandlerThread mCacheHandlerThread;

  /**
   * One id is shared by every slot in a poll batch, and it also serves as the request id matched
   * in onSelectAdsComplete.
   */
  private static String createIncentivizedImpressionId() {
    return UUID.randomUUID().toString() + "-1";
  }

  /**
   * Only the fields needed before start are set here; the result map, listener map and handler
   * stay null until start runs.
   */
  DefaultIncentivizedAdCache(final AdRemoteService remoteService, final IncentivizedCreditQueue creditQueue, final AdConfiguration config) {
    mRemoteService = remoteService;
    mAdConfiguration = config;
    mAdSlotsRegistered = false;

    // Set initial values
    mDisplayedSlots = Collections.synchronizedList(new ArrayList<String>());

    mRequestIds = Collections.synchronizedMap(new HashMap<String, String>());
  }

  @Override
  public void start(final Context applicationContext, final AdsDelegate adsDelegate) {
    mIncentivizedAdResults = new ConcurrentHashMap<>();

    mIncentivizedCacheListeners = new HashMap<>();

    // The handler is bound to this thread's looper, so all polling and pause state changes run one
    // at a time away from the caller's thread. The polling interval comes from the configuration
    // in seconds.
    mCacheHandlerThread = new HandlerThread("AdsIncentivizedCacheHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    mCacheHandlerThread.start();
    mCacheHandler = new CacheHandler(mCacheHandlerThread.getLooper(), this, mAdConfiguration.getDefaultIncentivizedPollingInterval());
  }

  @Override
  public void setAdsDelegate(AdsDelegate delegate) {
    // noop
  }

  @Override
  public void destroy() {
    mRemoteService = null;

    mIncentivizedAdResults.clear();
    mIncentivizedAdResults = null;

    mIncentivizedCacheListeners.clear();
    mIncentivizedCacheListeners = null;

    // After destroy every other method would reach a null field, so no other call may follow it.
    mCacheHandlerThread.quit();
    mCacheHandlerThread = null;
    mCacheHandler.removeCallbacksAndMessages(null);
    mCacheHandler = null;

    mDisplayedSlots.clear();
    mDisplayedSlots = null;
  }

  @Override
  public void registerAdSlots(final List<String> adSlotNames, final boolean autoRefresh) {
    // Only the first call has any effect; later calls ignore both their slot list and their
    // autoRefresh value. Each new slot starts as the sentinel so the first poll requests it.
    if (mAdSlotsRegistered) {
      if (AdLog.isEnabled()) {
        AdLog.i(LOG_TAG, String.format("Skipping subsequent call to registerAdSlots, autoRefresh parameter is %s", String.valueOf(autoRefresh)));
      }
    } else {
      mAdSlotsRegistered = true;
      for (String id : adSlotNames) {
        if (!mIncentivizedAdResults.containsKey(id)) {
          mIncentivizedAdResults.put(id, SENTINEL_VALUE);
        }
      }
      mAutoRefresh = autoRefresh;
      // POLL_ALL starts a loop that reschedules itself, while POLL_ALL_MANUAL runs one poll
      // subject to the interval throttle.
      if (mAutoRefresh) {
        mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL);
      } else {
        mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL_MANUAL);
      }
    }
  }

  @Override
  public void registerListener(String adSlotName, IncentivizedAdCacheListener listener) {
    Set<IncentivizedAdCacheListener> slotListenerList = mIncentivizedCacheListeners.get(adSlotName);
    if (slotListenerList == null) {
      slotListenerList = new HashSet<>();
      mIncentivizedCacheListeners.put(adSlotName, slotListenerList);
    }
    slotListenerList.add(listener);

    // A new listener gets the slot's current real result at once instead of waiting for the next
    // change.
    if (hasIncentivizedAdResult(adSlotName)) {
      listener.onAdChanged(mIncentivizedAdResults.get(adSlotName));
    }
  }

  @Override
  public void removeListener(IncentivizedAdCacheListener listener) {
    // The listener is removed from every slot's set; empty sets stay in the map.
    for (Set<IncentivizedAdCacheListener> listenerList : mIncentivizedCacheListeners.values()) {
      listenerList.remove(listener);
    }
  }

  private void notifyListenersOfAdChange(final String adSlotName, final AdSlotResult newSlotResult) {
    Set<IncentivizedAdCacheListener> listenerList = mIncentivizedCacheListeners.get(adSlotName);
    if (listenerList != null) {
      for (IncentivizedAdCacheListener listener : listenerList) {
        listener.onAdChanged(newSlotResult);
      }
    }
  }

  private boolean hasIncentivizedAdResult(final String adSlotName) {
    return mIncentivizedAdResults.get(adSlotName) != null && mIncentivizedAdResults.get(adSlotName) != SENTINEL_VALUE;
  }

  @Override
  public void onDisplayedIncentivizedAd(final String adSlotName) {
    // Resetting to the sentinel keeps the shown ad from being offered again, and dropping the
    // request id makes any late response for this slot fail the id match and be discarded.
    mIncentivizedAdResults.put(adSlotName, SENTINEL_VALUE);
    mDisplayedSlots.add(adSlotName);
    mRequestIds.remove(adSlotName);
  }

  @Override
  public void onDismissedIncentivizedAd(final String adSlotName) {
    mDisplayedSlots.remove(adSlotName);
    // Unblocks the slot and queues an immediate single-slot fetch on the handler thread, so a
    // replacement need not wait for the next poll.
    mCacheHandler.obtainMessage(CacheHandler.MessageType.SELECT_ONE, adSlotName).sendToTarget();
  }

  @Override
  public void onSelectAdsComplete(final String requestId, final List<AdSlotResult> results) {
    // The requestId parameter is not used; each result is matched by its own requestId. For
    // example, if a poll sent id A for slots x and y and x was displayed before the response, x no
    // longer has an entry, so x's result is dropped and y's is stored.
    for (AdSlotResult result : results) {
      String slotName = result.adSlotName;

      // results whose requestId doesn't match the most recent request for the slot are dropped
      if (slotName != null && result.requestId != null && result.requestId.equals(mRequestIds.get(slotName))) {
        mRequestIds.remove(slotName);
        mIncentivizedAdResults.put(result.adSlotName, result);
      }
    }

    // notify all listeners that the cache contents have changed
    for (AdSlotResult result : results) {
      // Only results that are the stored object by identity are announced, so dropped results
      // never reach listeners.
      if (result.adSlotName != null && mIncentivizedAdResults.get(result.adSlotName) == result) {
        notifyListenersOfAdChange(result.adSlotName, result);
      }
    }
  }

  @Override
  public void refreshIncentivizedAdSlots() {
    // With auto refresh on, the timed POLL_ALL loop already refreshes, so this call does nothing.
    if (!mAutoRefresh) {
      mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL_MANUAL);
    }
  }

  @Override
  public void pause() {
    mCacheHandler.pause();
  }

  @Override
  public void resume() {
    mCacheHandler.resume();
  }

  /*
   * Private classes
   *
   */

  private static class CacheHandler extends Handler {
    /**
     * A weak reference lets the cache be collected even while messages are queued; handleMessage
     * stops once it is gone.
     */
    private final WeakReference<DefaultIncentivizedAdCache> mCache;
    private final long mRefreshInterval;

    /**
     * Set when POLL_ALL arrives while paused; because that case returns without rescheduling,
     * RESUME re-sending POLL_ALL is what restarts the loop.
     */
    private boolean mPendingPollAll;
    private long mNextRefreshAvailable;
    private boolean mPaused;

    interface MessageType {
      // Start automatic polling of incentivized ad slots
      int POLL_ALL = 1;

      // Get a single incentivized ad slot
      int SELECT_ONE = 2;

      // Start manual polling of incentivized ad slots
      int POLL_ALL_MANUAL = 3;

      // Pause all communications
      int PAUSE = 4;

      // Resume all paused communications
      int RESUME = 5;
    }

    private CacheHandler(final Looper looper, final DefaultIncentivizedAdCache cache, final int refreshIntervalInSeconds) {
      super(looper);
      mCache = new WeakReference<>(cache);
      // Multiplying by 1000L does the math in long, so large second values do not overflow int.
      mRefreshInterval = refreshIntervalInSeconds * 1000L;
      mNextRefreshAvailable = 0L;
    }

    /**
     * Builds one batch: a slot is skipped if displayed or in flight, or if it holds a real result
     * with no ad whose nextAvailabilityCheckTs is still ahead (ad null, check at now plus 30000 ms
     * gives a skip). Sentinel slots, slots holding an ad and expired checks are all selected, and
     * each gets the shared id before the call so later polls skip it.
     */
    private void pollAdSlots(DefaultIncentivizedAdCache cache, long currentTimestamp) {
      // Loop through ad slots
      List<String> adSlotsToSelect = new ArrayList<>();
      String impressionId = createIncentivizedImpressionId();
      for (Map.Entry<String, AdSlotResult> slotResultEntry : cache.mIncentivizedAdResults.entrySet()) {
        String adSlotName = slotResultEntry.getKey();

        // make sure we're not already displaying the ad for this slot, and not currently in the process of getting a response
        if (cache.mDisplayedSlots.contains(adSlotName) || cache.mRequestIds.containsKey(adSlotName)) {
          if (AdLog.isEnabled()) {
            AdLog.w(LOG_TAG, "Already displaying or loading incentivized ad; blocking attempt to select a new one for slot " + adSlotName);
          }
          continue;
        }

        AdSlotResult result = slotResultEntry.getValue();
        // Make sure the next check timestamp has expired or if Cache is unfilled but restarted with a Sentinel value
        if (SENTINEL_VALUE != result && result.ad == null && currentTimestamp < result.nextAvailabilityCheckTs) {
          continue;
        }

        // Add the slot name to select ads list
        cache.mRequestIds.put(adSlotName, impressionId);
        adSlotsToSelect.add(adSlotName);
      }

      // Don't make a network call if there are no ads to select
      if (adSlotsToSelect.size() > 0) {
        cache.mRemoteService.selectAds(adSlotsToSelect, impressionId, null, 1, cache);
      }
    }

    /**
     * Pause and resume post messages instead of setting the flag, so the change is ordered with
     * polls already queued on the handler thread.
     */
    public void pause() {
      this.sendEmptyMessage(MessageType.PAUSE);
    }

    public void resume() {
      this.sendEmptyMessage(MessageType.RESUME);
    }

    @Override
    public void handleMessage(Message message) {
      DefaultIncentivizedAdCache cache = mCache.get();
      long now = System.currentTimeMillis();

      if (cache == null) {
        if (AdLog.isEnabled()) {
          AdLog.e(LOG_TAG, "CacheHandler's weak reference to DefaultIncentivizedAdCache was nulled out. Ceasing to call selectAds for incentivized ads on interval.");
        }
        return;
      }

      switch (message.what) {
        case MessageType.POLL_ALL: {
          if (mPaused) {
            if (AdLog.isEnabled()) {
              AdLog.i(LOG_TAG, "Not handling automatic refresh of incentivized ad slots, service is paused");
            }
            mPendingPollAll = true;
            return;
          }
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Automatically starting refresh of incentivized ad slots.");
          }

          pollAdSlots(cache, now);

          // An interval of zero or less makes automatic polling run only once.
          if (mRefreshInterval > 0) {
            this.sendEmptyMessageDelayed(MessageType.POLL_ALL, mRefreshInterval);
          }
          break;
        }
        case MessageType.SELECT_ONE: {
          String adSlotName = (String) message.obj;
          if (!TextUtils.isEmpty(adSlotName)) {
            // This replaces any earlier id for the slot, so a response to an older poll covering
            // it is dropped.
            String requestId = createIncentivizedImpressionId();
            // keep track of the request and its id so we can correctly handle the response
            cache.mRequestIds.put(adSlotName, requestId);
            cache.mRemoteService.selectAds(Arrays.asList(adSlotName), requestId, null, 1, cache);
          }
          break;
        }

        case MessageType.POLL_ALL_MANUAL: {
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Manually starting refresh of incentivized ad slots.");
          }

          // With a 60 s interval, a manual poll at time 0 runs and sets the next allowed time to
          // 60000; one at 30000 is skipped and one at 60000 runs. The paused flag does not apply
          // here.
          if (now < mNextRefreshAvailable) {
            if (AdLog.isEnabled()) {
              AdLog.d(LOG_TAG, "Skipping Manual refresh, next refresh is not available yet");
            }
            return;
          }

          mNextRefreshAvailable = (mRefreshInterval + now);

          pollAdSlots(cache, now);
          break;
        }

        case MessageType.PAUSE: {
          mPaused = true;
          break;
        }

        case MessageType.RESUME: {
          mPaused = false;
          if (mPendingPollAll) {
            mPendingPollAll = false;
            this.sendEmptyMessage(MessageType.POLL_ALL);
            if (AdLog.isEnabled()) {
              AdLog.i(LOG_TAG, "Resuming automatic refresh of incentivized ad slots, service is resumed");
            }
          }
          break;
        }

        default: {
          if (AdLog.isEnabled()) {
            AdLog.w(LOG_TAG, "CacheHandler does not know how to handle message " + message.what);
          }
        }
      }
    }
  }
}
