/*
 * Runs app start-up from splash to lobby. It fetches the Facebook app id and the player count,
 * lets the user log in with Facebook or as a guest, then requests one bundle of content and stores
 * it in the shared Device and ZContent singletons before connecting to a game server. Control
 * passes from onCreate through Get_FB_APPID or resumeFacebookSession, a login, an optional install
 * request, EP_Requests or EP_Requests_Guest and EP_RequestsListener, to startLoading and
 * onLoadingStarted on a pool thread, and the LoadingPokerListener callbacks then open the next
 * screen. The isLobbyStartedOrAppClosed flag gates each step, and the network and game callbacks
 * hold the activity only through weak references.
 */
package com.meldelix.livepoker.presentation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.FbDialog;
import com.facebook.android.SessionStore;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.meldelix.livepoker.Avatar;
import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.LivePokerListener;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.facebook.PokerFacebookLoginListener;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.guest.GetGuestAuthRequest;
import com.meldelix.livepoker.guest.GetGuestAuthRequestListener;
import com.meldelix.livepoker.guest.Guest;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.util.AdNetworkConnectionManager;
import com.meldelix.livepoker.util.AppConfig;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.SimpleAlertDialog;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.util.ThreadPoolHelper;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZFriends;
import com.meldelix.livepoker.zlib.ZNews;
import com.meldelix.livepoker.zlib.ZOptIns;
import com.meldelix.livepoker.zlib.ZReg;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;
import com.meldelix.livepoker.zlib.exceptions.ZAuthenticationErrorException;
import com.meldelix.livepoker.zlib.exceptions.ZServerConnectionException;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;
import com.meldelix.livepoker.zlib.exceptions.ZUserNotRegisteredException;
import com.meldelix.livepoker.zlib.util.ZServer;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first Activity Launched.
 * <p/>
 * It initiates the flows of load content and connection to the servers.
 * The Facebook app key is saved in onSaveInstanceState and restored in onCreate.
 */
public class LoadingActivity extends ScreenActivity implements Animation.AnimationListener, GetGuestAuthRequestListener {
    /**
     * Set true only in onCreate, when the launching intent asks for Facebook login, and handed to
     * every PokerFacebookLoginListener this screen creates.
     */
    private boolean mIsGuestToFbLogin = false;
    /**
     * Non-null from startLoading until stopLoading. Its nullness is what keeps startLoading from
     * starting a second thread and makes stopLoading do nothing before loading has begun. The
     * thread only hands onLoadingStarted to ThreadPoolHelper and then ends.
     */
    private Thread loadingThread;
    /**
     * Guards every activity switch and every step of the loading flow. It is set true when the
     * lobby or game screen is opened and in stopLoading, and set false again by the login
     * button handlers and by onStart after a stop that interrupted loading. Once it is true,
     * user-info callbacks, the request builders, updateNumberOfPlayersOnline and startLoading all
     * do nothing.
     */
    private boolean isLobbyStartedOrAppClosed;
    /**
     * Set by stopLoading only when loading was running and no lobby or game screen had opened yet.
     * onStart reads and clears it to restart loading.
     */
    private boolean mLoadingStopped = false;
    private AdNetworkConnectionManager mAdNetworkConnectionManager = null;
    private FrameLayout guestLoginButton;
    private FrameLayout fbLoginButton;
    private Button fbLoginButtonToggle;
    private ImageView loadingIndicator;
    private ImageView background;
    private TextView playersOnline;

    /**
     * Last known player count. It is first filled from GET_PLAYER_COUNT in the app-id response,
     * and updateNumberOfPlayersOnline later overwrites it with the ZReg total once content has
     * loaded. runUpdateNumberOfPlayersOnline shows it on screen.
     */
    private long playersOnlineLong;
    /**
     * Holds the progress indicator and the player count. onFacebookLoginCompleted shows it and
     * hides mLoginFrame.
     */
    private FrameLayout mLoadingFrame;
    private FrameLayout mLoginFrame;
    private ImageView meldelixSplash;
    /**
     * Started in onStart and set to null in onAnimationEnd, so the fade and the check that follows
     * it run only once per activity instance.
     */
    private Animation hideMeldelixSplashAnimation;
    /**
     * Counts Facebook button clicks. It is static, so the count is shared by every instance of
     * this activity in the process.
     */
    private static int fbClicked = 0;

    /**
     * Extra key whose Boolean value true makes onCreate or onNewIntent start Facebook login at
     * once, as if the button had been pressed.
     */
    public static final String FACEBOOK_LOGIN_INTENT_KEY = "facebook_login_intent_key";

    /**
     * Delay in milliseconds before the fade starts. Together with the 250 ms fade set in onCreate,
     * the splash is fully transparent about 2250 ms after onStart.
     */
    private static final long MELDELIX_SPLASH_DURATION = 2000;

    private static final String TAG = "LoadingActivity";

    /**
     * Values sent as the resolution parameter of the guest content request. EP_Requests_Guest
     * picks the small value for low and medium density and the large value for every other
     * density.
     */
    private static final String AVATAR_SIZE_SMALL = "1";
    private static final String AVATAR_SIZE_MEDIUM = "2";
    private static final String AVATAR_SIZE_LARGE = "3";

    /**
     * Receives game-context events while this screen is the registered listener. It acts only on
     * login, room join and connection error, and ignores every other event. The weak reference
     * lets the activity be collected even though the listener stays stored in the
     * LivePokerGameContext singleton.
     */
    private static class LoadingPokerListener implements LivePokerListener {

        WeakReference<LoadingActivity> theActivity;

        public LoadingPokerListener(LoadingActivity activity) {
            theActivity = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void notifyLoggedIn(LivePokerService loadingPokerService, LoginInfo loginInfo) {
            if (theActivity.get() != null) {

                Log.d(TAG, "6b. connected");
                Log.d(TAG, "isLobbyStartedOrAppClosed = " + theActivity.get().isLobbyStartedOrAppClosed);

                theActivity.get().setLoadingIndicatorLevel(6);

                // The flag is checked before the switch and set after it, so a repeated login
                // event does not open a second lobby.
                if (!theActivity.get().isLobbyStartedOrAppClosed) {
                    theActivity.get().switchToActivity(LobbyActivity.class, ScreenActivity.TransitionAnimationType.NONE);
                    theActivity.get().isLobbyStartedOrAppClosed = true;
                    theActivity.get().playScreenAppears();
                }
            }
        }

        @Override
        public void notifyJoinedToLobby(LivePokerService loadingPokerService) {
            // not needed
        }

        @Override
        public void notifyJoinedToRoom(LivePokerService loadingPokerService, Room room) {
            Log.d(TAG, "notifyJoinedToRoom");
            if (theActivity.get() != null) {
                Log.d(TAG, "isLobbyStartedOrAppClosed = " + theActivity.get().isLobbyStartedOrAppClosed);
                // Remember the tournament server the user joined.
                if (loadingPokerService.getGameType() == GameType.TOURNAMENT) {
                    Device.getInstance().setLastTourneyServerId(Device.getInstance().getZContent().getZUser().getTournamentsServerId());
                }
                // Uses the same one-time guard as notifyLoggedIn, so once either the lobby or the
                // game screen has opened, the other cannot open.
                if (!theActivity.get().isLobbyStartedOrAppClosed) {
                    theActivity.get().switchToActivity(LivePokerGameActivity.class, ScreenActivity.TransitionAnimationType.NONE);
                    theActivity.get().isLobbyStartedOrAppClosed = true;
                }
            }
        }

        @Override
        public void notifyLostConnection() {
            // not needed
        }

        @Override
        public void notifyPointsUpdate(Long points) {
            // not needed
        }

        @Override
        public void notifySeatTaken(LivePokerService loadingPokerService, Room room, int seatNumber) {
            // not needed
        }

        @Override
        public void notifyPlayerSatIn(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyPlayerSatOut(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyHandEnded(LivePokerService loadingPokerService, Room room) {
            // not needed
        }

        @Override
        public void notifyBlindsChanged(LivePokerService loadingPokerService, Room room, long smallBlind, long bigBlind) {
            // not needed
        }

        @Override
        public void notifyHandStarted(LivePokerService loadingPokerService, Room room, ZPlayer dealer) {
            // not needed
        }

        @Override
        public void notifyBlindPosted(LivePokerService loadingPokerService, Room room, ZPlayer player, long amount) {
            // not needed
        }

        @Override
        public void notifyPlayerFolded(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyPlayerChecked(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyPlayerCalled(LivePokerService loadingPokerService, Room room, ZPlayer player, long amount) {
            // not needed
        }

        @Override
        public void notifyPlayerAllIn(LivePokerService loadingPokerService, Room room, ZPlayer player, long amount) {
            // not needed
        }

        @Override
        public void notifyPlayerRaised(LivePokerService loadingPokerService, Room room, ZPlayer player, long amount) {
            // not needed
        }

        @Override
        public void notifyHoleCards(LivePokerService loadingPokerService, Room room, Collection<Card> cards) {
            // not needed
        }

        @Override
        public void notifyFlopCards(LivePokerService loadingPokerService, Room room, Collection<Card> cards) {
            // not needed
        }

        @Override
        public void notifyStreetCard(LivePokerService loadingPokerService, Room room, Card card) {
            // not needed
        }

        @Override
        public void notifyRiverCard(LivePokerService loadingPokerService, Room room, Card card) {
            // not needed
        }

        @Override
        public void notifyCallOption(LivePokerService loadingPokerService, Room room, long amount) {
            // not needed
        }

        @Override
        public void notifyRaiseOption(LivePokerService loadingPokerService, Room room, long minimum, long maximum) {
            // not needed
        }

        @Override
        public void notifyTurnChanged(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyPot(LivePokerService loadingPokerService, Room room, Pot pot) {
            // not needed
        }

        @Override
        public void notifyWinners(LivePokerService loadingPokerService, Room room, Collection<Winner> winners) {
            // not needed
        }

        @Override
        public void notifyTournamentResult(LivePokerService loadingPokerService, Room room, int position, String prize) {
            // not needed
        }

        @Override
        public void notifyPlayerUpdated(LivePokerService loadingPokerService, Room room, ZPlayer player) {
            // not needed
        }

        @Override
        public void notifyGiftShopCategoriesReceived(LivePokerService loadingPokerService, Room room, Collection<GiftCategory> categories) {
            // not needed
        }

        @Override
        public void notifyGiftShopCategoryItemsReceived(LivePokerService loadingPokerService, Room room, GiftCategory category, Collection<Gift> gifts) {
            // not needed
        }

        @Override
        public void notifyGiftBought(LivePokerService loadingPokerService, Room room, Gift gift, ZPlayer from, ZPlayer to) {
            // not needed
        }

        @Override
        public void notifyChatMessageReceived(LivePokerService loadingPokerService, Room room, int userId, String userName, String chatMessage) {
            // not needed
        }

        @Override
        public void notifyGetUserInfo(Integer level, Integer xp, Integer xpLevelEnd) {
            // not needed
        }

        @Override
        public void notifyNoPlayer() {
            // not needed
        }

        @Override
        public void notifyAllInWar(LivePokerService loadingPokerService, Room room, Collection<AllInWarPlayer> players) {
            // not needed
        }

        @Override
        public void notifyConnectionError() {
            if (theActivity.get() != null) {
                theActivity.get().showServerConnectionErrorMessage();
            }
        }

        @Override
        public void notifyServerError() {
            // not needed
        }

        @Override
        public void notifyPlayersInHand(LivePokerService loadingPokerService, Room room, int[] players) {
            // not needed
        }

        @Override
        public void notifyBuddyRequestReceived(String zid, String playerName, Room room) {
            // not needed
        }

        @Override
        public void notifyBuddyRequestAccepted(String zid, String playerName, Room room) {
            // not needed
        }

        @Override
        public void notifyLogInFail(LivePokerService theLivePokerService) {
            // not needed
        }
    }

    /**
     * Exists only to hand onLoadingStarted to the shared pool. interrupt in stopLoading reaches
     * this wrapper thread, not the pooled task.
     */
    private class LoadingThread extends Thread {
        @Override
        public void run() {
            ThreadPoolHelper.executeOnThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the loading flow is only printed. The screen
                            // stays as it is, with no error dialog from this catch.
                            try {
                                onLoadingStarted();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Handles the combined GET_FB_APPID and GET_PLAYER_COUNT response requested by Get_FB_APPID.
     * On success it stores the app key, shows the login buttons and tries to resume a saved
     * session.
     */
    private static class Get_FB_APPIDListener implements HTTPRequestForJSON.HTTPRequestForJSONListener {

        WeakReference<LoadingActivity> theActivity;

        public Get_FB_APPIDListener(LoadingActivity activity) {
            theActivity = new WeakReference<LoadingActivity>(activity);
        }

        /**
         * Returns 0 when the GET_PLAYER_COUNT object is missing. For example,
         * {"GET_PLAYER_COUNT":{"count":"12345"}} gives 12345. If count is not a decimal integer,
         * parseInt throws and the catch in onSuccess shows the error.
         */
        int getPlayerCountFromResponse(JSONObject json) {
            JSONObject playerCountJson = JSONHelper.getJSONObject(json, "GET_PLAYER_COUNT");

            return playerCountJson == null ? 0 : Integer.parseInt(JSONHelper.getString(playerCountJson, "count"));

        }

        /**
         * Returns an empty string when the GET_FB_APPID object is missing, so onSuccess gets a
         * string either way.
         */
        String getAppIdFromResponse(JSONObject json) {
            JSONObject appIdJson = JSONHelper.getJSONObject(json, "GET_FB_APPID");
            return appIdJson == null ? "" : JSONHelper.getString(appIdJson, "appid");
        }

        @Override
        public void onSuccess(HTTPRequestForJSON request, JSONObject result) {
            if (theActivity.get() != null) {
                try {
                    String get_fb_appid = JSONHelper.getString(result, "GET_FB_APPID");
                    if (get_fb_appid != null) {
                        // The count is stored here, but it is only shown later, through
                        // resumeFacebookSession.
                        theActivity.get().playersOnlineLong = getPlayerCountFromResponse(result);
                        Log.d("players online", theActivity.get().playersOnlineLong + "");
                        String fbAPPID = getAppIdFromResponse(result);

                        Log.d("appid:", fbAPPID);
                        // The key is stored globally before the client is created and before the
                        // resume, which is the same state onCreate starts from when the key is
                        // already known.
                        Device.setFacebookAppKey(fbAPPID);
                        // Initializes the facebook client.
                        PokerFacebookClient.getInstance();

                        theActivity.get().fbLoginButton.setVisibility(View.VISIBLE);
                        theActivity.get().guestLoginButton.setVisibility(View.VISIBLE);
                        // Both buttons are visible before the resume, so a user without a saved
                        // session can log in at once.
                        theActivity.get().resumeFacebookSession();
                    } else {
                        Log.e(TAG, "Could not get FB APP Id");
                        // Passing false keeps both login buttons hidden, because logging in needs
                        // the key that was not received.
                        theActivity.get().showUnexpectedError(R.string.error_meldelix_service_could_not_connect, new ZAuthenticationErrorException("Could not get FB APP Id"), false);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e(TAG, "Exception executing JSON Request", exception);
                    Log.e(TAG, "Could not get FB APP Id");
                    if (theActivity.get() != null) {
                        theActivity.get().showUnexpectedError(R.string.error_meldelix_service_could_not_connect, new ZAuthenticationErrorException(exception), false);
                    }
                }
                // Runs after either branch, so the Facebook button becomes clickable again even
                // after an error.
                try {
                    theActivity.get().setFbButtonClickable(true);
                } catch (java.lang.NoSuchMethodError nse) {
                    Log.e(TAG, "setActivated not supported on this Android version");
                }
            }
        }

        @Override
        public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
            Log.e(TAG, "Exception executing JSON Request", exception);
            Log.e(TAG, "Could not get FB APP Id");
            if (theActivity.get() != null) {
                theActivity.get().showUnexpectedError(R.string.error_meldelix_service_could_not_connect, new ZAuthenticationErrorException(exception), false);
            }
        }
    }



    @Override
    protected int getLayoutResource() {
        return R.layout.loading;
    }

    /**
     * Formats with the default locale's grouping, so 12345 becomes "12,345" in an English locale.
     * The text follows the loading frame's visibility only when the count is positive, so a count
     * of 0 always hides it.
     */
    private void setNumberOfPlayersOnline(long numberOfPlayers) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true);
        String numberPlayersString = numberFormat.format(numberOfPlayers);
        playersOnline.setText(getString(R.string.players_online, numberPlayersString));
        playersOnline.setVisibility(numberOfPlayers > 0 ? mLoadingFrame.getVisibility() : View.INVISIBLE);
    }

    /**
     * Posts to the shared handler instead of touching the view directly, because callers include
     * onLoadingStarted, which runs on a pool thread.
     */
    private void runUpdateNumberOfPlayersOnline() {
        HandlerHelper.getHandlerInstance().post(new Runnable() {
            public void run() {
                setNumberOfPlayersOnline(playersOnlineLong);
            }
        });
    }

    /**
     * Disabled while a Facebook login is in progress. It is enabled again on cancel, on every
     * error path and when the app-id response arrives.
     */
    private void setFbButtonClickable(boolean clickable) {
        Log.d(TAG, "Setting is fbButton clickable to: " + clickable);

        fbLoginButtonToggle.setClickable(clickable);
    }

    /**
     * Prefers the ZReg total stored by EP_RequestsListener and falls back to the current value
     * when there is no content or no registration. The exception can come from the content
     * lookups, and it is only logged, so the old count is kept and still shown.
     */
    private void updateNumberOfPlayersOnline() {
        if (!isLobbyStartedOrAppClosed) {
            long numberOfPlayersOnline = playersOnlineLong;
            try {
                Device device = Device.getInstance();
                if (device != null && device.existsZContent()) {
                    ZContent zcontent = device.getZContent();
                    if (zcontent != null) {
                        ZReg zreg = zcontent.getZReg();
                        if (zreg != null) {
                            numberOfPlayersOnline = zreg.getTotalUsers();
                        }
                    }
                }
            } catch (ZUserNotRegisteredException e) {
                Log.e(TAG, "Could not get the number of players online because the user is not registered.", e);
                e.printStackTrace();
            }

            playersOnlineLong = numberOfPlayersOnline;
            runUpdateNumberOfPlayersOnline();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sound is turned off only while the base class's onCreate runs, and turned back on right
        // after.
        SoundManager.setSoundEnabled(false);
        super.onCreate(savedInstanceState);
        SoundManager.setSoundEnabled(true);

        // Called only for its effect: the shared handler is obtained here on the main thread,
        // before any background code posts to it.
        HandlerHelper.getHandlerInstance();

        // Device must be set up before the tracking, intent and app-key code below reads it.
        Device.getInstance().initWithContext(LivePokerApplication.getContext());

        String packageName = getApplicationInfo().packageName;
        try {
            // If the package lookup fails, the exception is only printed and the launch event is
            // not tracked.
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            ZTracker.getInstance().trackAssociate("device_launch", pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // The extra defaults to 0 when the launch did not come from the incentivized shortcut.
        int incentivizedShortcutLaunch = intent.getIntExtra("INCENTIVIZED_LAUNCH", 0);
        Device.getInstance().setIncentivizedShortCutLaunch(incentivizedShortcutLaunch);
        Log.d(TAG, "App started from shortcut: " + incentivizedShortcutLaunch);

        Log.i(TAG, "TapJoy library version: 8.0.1");
        // Tapjoy logging follows the app's own logging switch, and the Tapjoy connection is
        // requested with the application context so it does not hold this activity.
        TapjoyLog.enableLogging(Log.enableTapJoyLogging());
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "TAPJOY_APP_ID_PLACEHOLDER", "TAPJOY_SECRET_KEY_PLACEHOLDER");

        mAdNetworkConnectionManager = new AdNetworkConnectionManager(this);
        mAdNetworkConnectionManager.sendAdNetworkNotifications();

        // Registered before any connect call, so login and room events from onLoadingStarted reach
        // this screen.
        LivePokerGameContext.getInstance().setActivityListener(new LoadingPokerListener(LoadingActivity.this));

        this.meldelixSplash = (ImageView) this.findViewById(R.id.loading_meldelix_splash);
        this.fbLoginButton = (FrameLayout) this.findViewById(R.id.fb_login_button);
        this.fbLoginButtonToggle = (Button) this.findViewById(R.id.fb_login_inner_button);
        this.guestLoginButton = (FrameLayout) this.findViewById(R.id.guest_login_button);
        this.loadingIndicator = (ImageView) this.findViewById(R.id.loading_indicator);
        this.background = (ImageView) this.findViewById(R.id.loading_bg);
        this.playersOnline = (TextView) this.findViewById(R.id.loading_num_players_text);
        mLoadingFrame = (FrameLayout) this.findViewById(R.id.loading_frame);
        mLoginFrame = (FrameLayout) this.findViewById(R.id.login_frame);

        // Fades alpha from 1 to 0. Because of fillAfter, the splash stays transparent after the
        // animation ends instead of snapping back. The animation starts in onStart.
        this.hideMeldelixSplashAnimation = new AlphaAnimation(1, 0);
        this.hideMeldelixSplashAnimation.setStartOffset(MELDELIX_SPLASH_DURATION);
        this.hideMeldelixSplashAnimation.setDuration(250);
        this.hideMeldelixSplashAnimation.setFillAfter(true);
        this.hideMeldelixSplashAnimation.setAnimationListener(LoadingActivity.this);

        this.meldelixSplash.setVisibility(View.VISIBLE);

        // A key restored here makes the check below resume the Facebook session instead of
        // requesting the app id again. Bundle.getString returns null when the key is absent, which
        // leaves the key unset.
        if (savedInstanceState != null) {
            Device.setFacebookAppKey(savedInstanceState.getString("FacebookAppKey"));
        }

        // With no connection, neither the request nor the resume runs. Pressing either login
        // button later shows the connection error dialog.
        if (isThereConnection()) {
            if (Device.getFacebookAppKey() == null) {
                Get_FB_APPID();
            } else {
                resumeFacebookSession();
            }
        }

        TabletHelper.Initialize(getWindowManager());

        Boolean startFacebookLogin = (Boolean) intent.getSerializableExtra(FACEBOOK_LOGIN_INTENT_KEY);
        // getSerializableExtra returns null when the extra is absent, so only an explicit true
        // starts login. mIsGuestToFbLogin is set first so the listener created by the click
        // carries it.
        if (startFacebookLogin != null) {
            if (startFacebookLogin) {
                mIsGuestToFbLogin = true;
                facebookLoginButtonOnClick(null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the app key. Everything else is rebuilt by onCreate.
        outState.putString("FacebookAppKey", Device.getFacebookAppKey());
    }

    /**
     * Does nothing when a key is already held. Otherwise it hides both login buttons until
     * Get_FB_APPIDListener shows them again, and asks for the app id and the player count in one
     * request.
     */
    private void Get_FB_APPID() {
        if (Device.getFacebookAppKey() == null) {
            fbLoginButton.setVisibility(View.INVISIBLE);
            guestLoginButton.setVisibility(View.INVISIBLE);
            String URL = URLHelper.getURLRoot("GET_FB_APPID,GET_PLAYER_COUNT");
            Get_FB_APPIDListener getFbAppIdListener = new Get_FB_APPIDListener(this);
            HTTPRequestForJSON request = new HTTPRequestForJSON(URL, null, false);
            request.send(getFbAppIdListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        if (hideMeldelixSplashAnimation != null) {
            this.meldelixSplash.startAnimation(hideMeldelixSplashAnimation);
        }

        // Loading that was stopped before the lobby opened starts again.
        if (mLoadingStopped) {
            // Both flags are cleared before startLoading, because startLoading does nothing while
            // isLobbyStartedOrAppClosed is true.
            mLoadingStopped = false;
            isLobbyStartedOrAppClosed = false;
            startLoading();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Called on every stop. After loading has started, this ends the flow until onStart or a
        // login button resets the flag.
        stopLoading();
    }

    @Override
    protected void onDestroy() {
        // The shared Facebook dialog web view is released before the base class tears the activity
        // down.
        FbDialog.destroyWebView();
        super.onDestroy();
    }

    /**
     * Resuming needs the Facebook app key, so both callers run it only after the key is stored. It
     * also pushes the current player count to the screen.
     */
    private void resumeFacebookSession() {
        Log.d(TAG, "1a. try to resume the facebook session");
        PokerFacebookClient.getInstance().resume(this, new PokerFacebookLoginListener(LoadingActivity.this, mIsGuestToFbLogin));

        runUpdateNumberOfPlayersOnline();
    }

    /**
     * Resets the guard so the callbacks after a new login can proceed after an earlier stop. The
     * authenticator reports back through the GetGuestAuthRequestListener methods at the end of
     * this class.
     */
    public void guestLoginButtonOnClick(View button) {
        Log.d(TAG, "1c. login to guest play");

        isLobbyStartedOrAppClosed = false;

        if (isThereConnection()) {
            GetGuestAuthRequest authenticator = new GetGuestAuthRequest(this);
            authenticator.connect();
        } else {
            showServerConnectionErrorMessage();
        }
    }

    /**
     * Also called with a null view from onCreate and onNewIntent, so the view argument is not
     * used. Without a key, the click only requests the app id, and the user must press again once
     * the buttons reappear.
     */
    public void facebookLoginButtonOnClick(View button) {
        fbClicked += 1;

        Log.d(TAG, "Facebook login button clicked");

        if (isThereConnection()) {
            Log.d(TAG, "1b. login to facebook");

            isLobbyStartedOrAppClosed = false;

            String packageName = getApplicationInfo().packageName;
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
                ZTracker.getInstance().trackAssociate("device_login_click", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Switches to sensor orientation with the vertical background for the login UI.
            // onActivityResult, onFacebookCancel and onFacebookLoginCompleted switch back to
            // landscape.
            switchToVerticalOrientation();

            if (Device.getFacebookAppKey() != null) {
                // The button stays unclickable until the login completes, is cancelled or fails,
                // which prevents a second login from starting while one is running.
                setFbButtonClickable(false);
                PokerFacebookClient.getInstance().login(this, new PokerFacebookLoginListener(LoadingActivity.this, mIsGuestToFbLogin));
            } else {
                Get_FB_APPID();
            }

        } else {
            showServerConnectionErrorMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PokerFacebookClient.getInstance().do_authorizeCallback(requestCode, resultCode, data);
        switchToHorizontalOrientation();
    }

    @Override
    public void onFacebookCancel() {
        super.onFacebookCancel();
        setFbButtonClickable(true);
        switchToHorizontalOrientation();
    }

    @Override
    public void showUnexpectedError(int messageResId, Throwable error) {
        showUnexpectedError(messageResId, error, true);
        setFbButtonClickable(true);
    }

    /**
     * With showLoginButton true, the app id is requested again (this does nothing when a key is
     * held) and the login frame with both buttons is shown. With false, both buttons are hidden so only the error
     * remains.
     */
    public void showUnexpectedError(int messageResId, Throwable error, boolean showLoginButton) {
        // The indicator is hidden on every error, so a stalled level is not left on screen.
        super.showUnexpectedError(messageResId, error);
        setFbButtonClickable(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
        if (showLoginButton) {
            Get_FB_APPID();
            mLoginFrame.setVisibility(View.VISIBLE);
            fbLoginButton.setVisibility(View.VISIBLE);
            guestLoginButton.setVisibility(View.VISIBLE);
        } else {
            fbLoginButton.setVisibility(View.INVISIBLE);
            guestLoginButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showServerConnectionErrorMessage() {
        Log.w(TAG, "showServerConnectionErrorMessage() " + this);

        setFbButtonClickable(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SimpleAlertDialog(LoadingActivity.this,
                        R.string.server_connection_error_message_title,
                        R.string.server_connection_error_message_text,
                        R.string.server_connection_error_message_button_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onFacebookLoginCompleted() {
        super.onFacebookLoginCompleted();
        Log.d(TAG, "2. facebook login completed");

        switchToHorizontalOrientation();

        mLoginFrame.setVisibility(View.INVISIBLE);
        mLoadingFrame.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        setLoadingIndicatorLevel(1);
    }

    /**
     * Only logs. The guest flow continues from notifyGetGuestAuthRequestFinished instead.
     */
    public void onGuestUserInfoRecieved(Guest guest) {
        if (!isLobbyStartedOrAppClosed) {
            Log.d(TAG, "GUEST 3. Guest user info received");
        }
    }

    @Override
    public void onFacebookUserInfoReceived(JSONObject fbUserInfo) {
        // The social network id is set even when the guard below stops the rest of the handler.
        ZTracker.setSnid("1");

        if (!isLobbyStartedOrAppClosed) {
            Log.d(TAG, "3. facebook user info received");
            try {
                JSONObject oauth = fbUserInfo.getJSONObject("OAUTH2");
                // When an upgrade notice is present, no user is stored and loading does not
                // continue. The popup's link opens the upgrade URL and closes this screen.
                if (oauth.has("upgrade")) {
                    JSONObject upgradeJSONObject = oauth.getJSONObject("upgrade");
                    ZNews upgradeZNews = new ZNews();
                    upgradeZNews.setTitle(upgradeJSONObject.getString("upgradeTitle"));
                    upgradeZNews.setText(upgradeJSONObject.getString("upgradeText"));
                    upgradeZNews.setButtonLabel(upgradeJSONObject.getString("upgradeButton"));
                    upgradeZNews.setButtonURL(upgradeJSONObject.getString("upgradeURL"));
                    displayUpgradePopup(upgradeZNews);
                } else {
                    ZUser zUser = new ZUser(oauth);
                    Device.getInstance().getZContent().setZUser(zUser);
                    // For Facebook users the ipid is the device id, and the same value is sent as
                    // ipid in install and EP_Requests.
                    Device.getInstance().setIpid(Device.getInstance().getDeviceId());

                    if (oauth.has("bonus")) {
                        // getDouble returns a primitive that is boxed here, so only the check for
                        // a value above zero matters. A bonus of 0.0 or less is not stored.
                        Double bonus = oauth.getDouble("bonus");

                        if (bonus != null && bonus > 0.0) {
                            Device.getInstance().getZContent().setZUpgradeBonus(bonus);
                        }
                    }

                    // Both keys must be present to take the install path. If either is missing,
                    // the flow goes straight to the content request. An install flag of false is
                    // treated as a failure.
                    if (oauth.has("install") && oauth.has("itoken")) {
                        if (oauth.getBoolean("install")) {
                            String itoken = oauth.getString("itoken");
                            install(itoken);
                        } else {
                            Log.e(TAG, "Install failed");
                            showUnexpectedError(R.string.error_facebook_could_not_get_user_info, new ZAuthenticationErrorException("Install failed"));
                        }
                    } else {
                        setLoadingIndicatorLevel(2);
                        EP_Requests();
                    }

                }

            } catch (JSONException e) {
                // On any JSON error, the saved Facebook session and the app key are cleared. The
                // next attempt then starts with a new app-id request, because showUnexpectedError
                // calls Get_FB_APPID.
                SessionStore.clear(getApplicationContext());
                Device.setFacebookAppKey(null);

                Log.e(TAG, "Facebook user info error: ", e);
                showUnexpectedError(R.string.error_facebook_could_not_get_user_info, new ZUnhandledErrorException(e));
            }
        }
    }

    /**
     * Listener for the upgrade popup. Only close and goToNewsLink do anything, and everything is
     * held weakly so the popup does not keep the activity alive.
     */
    private static class LoadingActivityPopUpListener implements GamePopupViewListener {

        WeakReference<LoadingActivity> theActivity;
        WeakReference<GamePopupView> theView;
        WeakReference<ZNews> znews;

        public LoadingActivityPopUpListener(LoadingActivity activity, GamePopupView view, ZNews znewsIn) {
            theActivity = new WeakReference<LoadingActivity>(activity);
            theView = new WeakReference<GamePopupView>(view);
            if (znewsIn != null) {
                znews = new WeakReference<ZNews>(znewsIn);
            }
        }

        @Override
        public void setNotifOptIn(boolean optedIn) {
            //Do nothing for upgrade dialog
        }

        @Override
        public void goToBuyChips() {
            //Do nothing for upgrade dialog
        }

        @Override
        public void goToInviteFriendsBySMS() {
            //Do nothing for upgrade dialog
        }

        @Override
        public void goToInviteFriendsByEmail() {
            //Do nothing for upgrade dialog
        }

        @Override
        public void close() {
            if (theActivity.get() != null && theView.get() != null) {
                FrameLayout bgFrame = (FrameLayout) theActivity.get().findViewById(R.id.loading);
                bgFrame.removeView(theView.get());

                if (theView.get() != null) {
                    theView.get().unbindDrawables();
                    theView = null;
                }
            }

        }

        @Override
        public void goToNewsLink() {
            this.close();
            if (znews != null) {
                if (theActivity.get() != null) {
                    String button_url = znews.get().getButtonURL();
                    if (button_url != null) {
                        try {
                            theActivity.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button_url)));
                            theActivity.get().finish();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception following News Link", e);
                        }
                    }
                }
            }
        }

        @Override
        public void returnToMenu() {
            //Do nothing for upgrade dialog
        }
    }

    /**
     * The popup uses the application context and is centered at its own size over the root frame.
     * The indicator is hidden while it is shown, and no later loading step is started from here.
     */
    private void displayUpgradePopup(ZNews znews) {
        GamePopupView view = new GamePopupView(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        FrameLayout bgFrame = (FrameLayout) findViewById(R.id.loading);
        view.setGamePopupViewListener(new LoadingActivityPopUpListener(this, view, znews));

        loadingIndicator.setVisibility(View.INVISIBLE);
        bgFrame.addView(view, params);

        view.show(GamePopupView.GamePopupType.NEWS, znews);
    }

    /**
     * Called by EP_RequestsListener after all content is stored, and by onStart after an
     * interrupted load. Both the thread check and the guard must pass, so it runs at most once
     * until stopLoading resets them.
     */
    void startLoading() {
        if (loadingThread == null && !isLobbyStartedOrAppClosed) {
            Log.d(TAG, "startLoading");

            loadingThread = new LoadingThread();
            loadingThread.start();
        }
    }

    /**
     * mLoadingStopped is set only when no lobby or game screen has opened yet, so onStart restarts
     * loading only in that case. The guard then blocks every later step, and clearing the thread
     * lets a later startLoading create a new one.
     */
    private void stopLoading() {
        if (loadingThread != null) {
            if (!isLobbyStartedOrAppClosed) {
                mLoadingStopped = true;
            }
            isLobbyStartedOrAppClosed = true;

            Log.d(TAG, "stopLoading");

            loadingThread.interrupt();
            loadingThread = null;
        }
    }

    /**
     * Runs on a pool thread. If the game context is already connected, it opens the lobby at once.
     * Otherwise it starts a connect, and the result arrives through LoadingPokerListener. It picks
     * a tournament connection when an earlier tournament server id was saved, and a challenge
     * connection otherwise.
     */
    private void onLoadingStarted() {
        SoundManager.loadSounds(getApplicationContext());

        try {
            String packageName = getPackageName();
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            String device = Build.BRAND + " " + Build.MODEL;

            ZTracker.getInstance().trackMain("SKU", "1", pi.versionName, device, Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ZTracker.getInstance().trackMain("user_info", "1", "session_start", null, null);

        Log.d(TAG, "5. loading started");
        // Level 4 marks the start of the connect phase. Levels 1 and 2 were set during login, and
        // 6 is set once connected.
        setLoadingIndicatorLevel(4);

        try {
            if (LivePokerGameContext.getInstance().isConnected()) {
                Log.d(TAG, "6a. already connected");
                setLoadingIndicatorLevel(6);
                if (!isLobbyStartedOrAppClosed) {
                    switchToActivity(LobbyActivity.class, ScreenActivity.TransitionAnimationType.NONE);
                    isLobbyStartedOrAppClosed = true;
                    playScreenAppears();
                }

            } else {
                Log.d(TAG, "device is not connected");
                if (!isLobbyStartedOrAppClosed) {
                    int lastTourneyServerId = Device.getInstance().getLastTourneyServerId();

                    // The saved id is looked up as a string key in the server map from the content
                    // response. For example, id 3 is looked up under key "3". The host is set only
                    // when a non-empty name is found, but the tournament connect runs either way.
                    if (lastTourneyServerId > 0) {
                        JSONObject smartfoxServers = Device.getInstance().getZContent().getSmartfoxServers();
                        String tournservername = smartfoxServers.optString(String.valueOf(lastTourneyServerId), "");
                        if (tournservername != null && tournservername.length() > 0) {
                            Device.getInstance().getZContent().getZUser().setTournamentServerId(lastTourneyServerId);
                            Device.getInstance().getZContent().getZUser().setTournamentsServerHostName(tournservername);
                        }
                        LivePokerGameContext.getInstance().connect(GameType.TOURNAMENT);
                    } else {
                        LivePokerGameContext.getInstance().connect(GameType.CHALLENGE);
                    }
                }
            }

            // Reached on both the connected and the connecting branch, so the player count shown
            // now comes from the ZReg stored by the content response.
            updateNumberOfPlayersOnline();

            String packageName = getApplicationInfo().packageName;
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
                ZTracker.getInstance().trackAssociate("device_start", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } catch (ZServerConnectionException e) {

            showServerConnectionErrorMessage();

        } catch (ZUnhandledErrorException e) {

            showUnhandledErrorMessage();
        }

        // Runs after the try, even when connecting failed, and only for users who are not guests.
        if (!Device.getInstance().getZContent().getZUser().isGuest()) {
            ExperimentManager.getInstance().retrieveExperimentVariants();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Facebook", "on new intent");
        Bundle data = intent.getExtras();
        if (data != null) {
            if (data.getSerializable(FACEBOOK_LOGIN_INTENT_KEY) != null) {
                Boolean openFacebbookLogin = (Boolean) data.getSerializable(FACEBOOK_LOGIN_INTENT_KEY);
                if (openFacebbookLogin) {
                    facebookLoginButtonOnClick(null);
                }
            }

            data.putSerializable(FACEBOOK_LOGIN_INTENT_KEY, new Boolean(false));

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == this.hideMeldelixSplashAnimation) {
            this.hideMeldelixSplashAnimation = null;
            onMeldelixSplashDisappeared();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Builds that do not target the production server show an informational dialog right after the
     * splash has gone.
     */
    private void onMeldelixSplashDisappeared() {
        if (BuildSettings.SERVER != ZServer.PRODUCTION) {
            new SimpleAlertDialog(LoadingActivity.this,
                    R.string.loading_development_version_message_title,
                    R.string.loading_development_version_message_text,
                    R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    public void switchToVerticalOrientation() {
        // SCREEN_ORIENTATION_SENSOR lets the device's rotation decide, so the vertical background
        // is shown for the login UI.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        background.setImageResource(R.drawable.shared_bg_no_shadow_vert);
    }

    /**
     * The background image is set before landscape is requested, so the rotated screen already
     * shows it.
     */
    public void switchToHorizontalOrientation() {
        background.setImageResource(R.drawable.shared_bg_no_shadow);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Called from the pool thread and from HTTP callbacks, so the change is posted to the UI
     * thread. The indicator's drawable must be a LevelListDrawable. A null drawable is skipped,
     * and the levels used are 1, 2, 4 and 6.
     */
    private void setLoadingIndicatorLevel(final int index) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LevelListDrawable loadingIndicatorDrawable = (LevelListDrawable) loadingIndicator.getDrawable();
                if (loadingIndicatorDrawable != null) {
                    loadingIndicatorDrawable.setLevel(index);
                }
            }
        });
    }

    /**
     * Parses the content bundle from EP_Requests or EP_Requests_Guest into the shared content and
     * settings, then calls startLoading. GUEST_AVATAR_LIST, NEWS and INCENTIVIZED_HOME_BUTTON are
     * optional. Every other section read here must be present, or a JSONException sends the user
     * back to the login buttons through showUnexpectedError.
     */
    private static class EP_RequestsListener implements HTTPRequestForJSON.HTTPRequestForJSONListener {

        WeakReference<LoadingActivity> theActivity;

        public EP_RequestsListener(LoadingActivity activity) {
            theActivity = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void onSuccess(HTTPRequestForJSON request, JSONObject response) {
            if (theActivity.get() != null) {
                try {
                    Device.setEPInviteData(response);

                    ZContent zcontent = Device.getInstance().getZContent();
                    // The ZReg stored here is the source of the count that
                    // updateNumberOfPlayersOnline shows.
                    zcontent.setZReg(new ZReg(response.getJSONObject("GET_PLAYER_COUNT")));

                    ZUser zuser = zcontent.getZUser();

                    // Guest Code
                    // create and set map of avatar names and locations
                    if (response.has("GUEST_AVATAR_LIST")) {
                        JSONObject responseObj = response.getJSONObject("GUEST_AVATAR_LIST");
                        if (responseObj.has("res")) {

                            JSONObject avatarListResObj = responseObj.getJSONObject("res");
                            if (avatarListResObj != null) {
                                // Map each avatar name to its URL
                                Iterator<String> avatarIterator = avatarListResObj.keys();
                                Map<String, URL> avatarList = new HashMap<String, URL>();
                                while (avatarIterator.hasNext()) {
                                    String avatarName = avatarIterator.next();
                                    URL avatarLocation;
                                    Log.d(TAG, "Parsing avatar: " + avatarName);
                                    try {
                                        String avatarUrl = response.getJSONObject("GUEST_AVATAR_LIST").getJSONObject("res").getString(avatarName);
                                        avatarLocation = new URL(avatarUrl);
                                        avatarList.put(avatarName, avatarLocation);
                                    } catch (MalformedURLException e) {
                                        Log.d(TAG, "Error parsing avatar URL for avatar: " + avatarName);
                                    }
                                }

                                Avatar.put(avatarList);

                                // Only set the avatar location if we have an avatar ID.
                                Integer avatarId = zuser.getAvatarId();
                                // setAvatarLocation runs only for a user with an avatar id, after
                                // the map it relies on has been stored.
                                if (avatarId != null) {
                                    zuser.setAvatarLocation();
                                }
                            }

                        }
                    }


                    // Both table lists keep the server's order. Each entry becomes one ZTable, and
                    // an empty array stores an empty list.
                    JSONObject tablelist = response.getJSONObject("TABLELIST").getJSONObject("res");
                    LinkedList<ZTable> zchallengeTables = new LinkedList<ZTable>();
                    JSONArray challengeTables = tablelist.getJSONArray("normal");
                    int i;
                    for (i = 0; i < challengeTables.length(); i++) {
                        JSONObject ct = challengeTables.getJSONObject(i);
                        ZTable zt = new ZTable(ct);
                        zchallengeTables.add(zt);
                    }
                    zcontent.setChallengeTables(zchallengeTables);


                    LinkedList<ZTable> ztournamentTables = new LinkedList<ZTable>();
                    JSONArray tournamentTables = tablelist.getJSONArray("sitngo");
                    for (i = 0; i < tournamentTables.length(); i++) {
                        JSONObject ct = tournamentTables.getJSONObject(i);
                        ZTable zt = new ZTable(ct);
                        ztournamentTables.add(zt);
                    }
                    zcontent.setTournamentTables(ztournamentTables);


                    // This server map is what onLoadingStarted uses to find a tournament host name
                    // from a saved server id.
                    zcontent.setSmartfoxServers(response.getJSONObject("SFX").getJSONObject("res").getJSONObject("sfxlist").getJSONObject("sfx"));

                    zcontent.setSmartfoxServersTypes(response.getJSONObject("SFX").getJSONObject("res").getJSONObject("sfxlist").getJSONObject("sfxtype"));

                    // The user must already have been stored by the Facebook or guest login. If it
                    // is missing, the error path runs, though the tables and server maps above
                    // have already been stored.
                    if (zuser == null) {
                        throw new JSONException("No ZUser logged in.");
                    }
                    zuser.setChallengeServerInfo(response.getJSONObject("SFX").getJSONObject("res").getJSONObject("point"));
                    zuser.setTournamentServerInfo(response.getJSONObject("SFX").getJSONObject("res").getJSONObject("sitngo"));

                    // The ZOOM and FRIENDS objects themselves must exist. Only their res entries
                    // are optional.
                    if (response.getJSONObject("ZOOM").has("res")) {
                        zuser.setZoomServerInfo(response.getJSONObject("ZOOM").getJSONObject("res"));
                    }

                    if (response.getJSONObject("FRIENDS").has("res")) {
                        JSONObject friendsObject = response.getJSONObject("FRIENDS").getJSONObject("res");
                        JSONArray friendsArray = friendsObject.getJSONArray("friends");
                        StringBuffer friendsString = new StringBuffer();
                        // Joins the friend ids with commas and no trailing comma. For example,
                        // ["a","b","c"] gives "a,b,c".
                        for (i = 0; i < friendsArray.length(); i++) {
                            friendsString.append(friendsArray.getString(i));
                            if (i < friendsArray.length() - 1) {
                                friendsString.append(",");
                            }
                        }

                        zcontent.setFriendsString(friendsString.toString());

                    }


                    zcontent.setZFriends(new ZFriends());

                    if (response.getJSONObject("ZUSERFEED").has("res")) {
                        AppConfig.URL_TO_GET_ALL_POKER_FRIENDS = response.getJSONObject("ZUSERFEED").getString("res");
                    }

                    Device.getInstance().setZOpt_ins(new ZOptIns(response.getJSONObject("GET_OPT_IN").getJSONArray("res")));

                    // Stores the news items, newest first, and remembers the latest news id.
                    if (response.has("NEWS")) {
                        JSONObject newsObject = response.getJSONObject("NEWS");
                        if (newsObject != null) {
                            JSONArray newsArray = newsObject.getJSONArray("res");
                            if (newsArray != null && newsArray.length() > 0) {
                                // latestId becomes the largest id, whatever the order. For
                                // example, ids 5, 9, 7 give 9 and the list 7, 9, 5. It is saved
                                // and sent as the id parameter of the next content request. An
                                // empty array leaves the earlier news and id unchanged.
                                int latestId = 0;
                                LinkedList<ZNews> znews = new LinkedList<ZNews>();
                                for (i = 0; i < newsArray.length(); i++) {
                                    JSONObject n = newsArray.getJSONObject(i);
                                    ZNews news = new ZNews(n);
                                    if (news.getId() > latestId) {
                                        latestId = news.getId();
                                    }
                                    znews.addFirst(news);
                                }
                                zcontent.setZNews(znews);
                                Settings.getInstance(theActivity.get().getApplicationContext()).setLatestNewsId(latestId);
                                Settings.getInstance(theActivity.get().getApplicationContext()).save();
                            }
                        }
                    }

                    if (response.has("INCENTIVIZED_HOME_BUTTON")) {
                        Log.d(TAG, "homeShortCut ep.php response");
                        JSONObject homeShortCut = response.getJSONObject("INCENTIVIZED_HOME_BUTTON");
                        if (homeShortCut != null) {
                            // Eligibility defaults to false when the field is missing, and it is
                            // saved to settings right away.
                            boolean shortCutEligibility = homeShortCut.optBoolean("eligible", false);
                            Log.d(TAG, "homeShortCut eligible: " + shortCutEligibility);
                            Settings.getInstance(theActivity.get().getApplicationContext()).setHomeShortCutEligible(shortCutEligibility);
                            Settings.getInstance(theActivity.get().getApplicationContext()).save();
                        }
                    }

                    // Loading starts only after every section above has been stored, because
                    // onLoadingStarted reads the server maps and the user.
                    theActivity.get().startLoading();

                } catch (JSONException exception) {
                    Log.e(TAG, "Exception after JSON Response on EP Request", exception);
                    // Only JSON errors are caught here. The two-argument showUnexpectedError shows
                    // the login buttons again so the user can retry.
                    theActivity.get().showUnexpectedError(R.string.server_connection_error_message_title, exception);
                }
            }
        }

        @Override
        public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
            if (exception.getCause() != null) {
                Log.e(TAG, "Exception executing JSON Request on EP Response", exception);
            } else {
                Log.e(TAG, "Exception executing JSON Request on EP Response");
            }
            if (theActivity.get() != null) {
                theActivity.get().showUnexpectedError(R.string.server_connection_error_message_title, exception);
            }
        }
    }

    /**
     * Handles the INSTALL response sent by install. An err value of 1 continues to the content
     * request at indicator level 2, and any other value, such as 0, shows an error with the login
     * buttons.
     */
    private static class InstallRequestListener implements HTTPRequestForJSON.HTTPRequestForJSONListener {

        WeakReference<LoadingActivity> theActivity;

        public InstallRequestListener(LoadingActivity activity) {
            theActivity = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void onSuccess(HTTPRequestForJSON request, JSONObject response) {
            if (theActivity.get() != null) {
                try {
                    JSONObject installObject = response.getJSONObject("INSTALL");
                    int err = installObject.getInt("err");
                    if (err == 1) {
                        theActivity.get().setLoadingIndicatorLevel(2);
                        theActivity.get().EP_Requests();
                    } else {
                        Log.e(TAG, "Install failed with code: " + err);
                        theActivity.get().showUnexpectedError(R.string.server_connection_error_message_title, new ZUserNotRegisteredException("Install failed with code: " + err));
                    }
                } catch (JSONException exception) {
                    Log.e(TAG, "Exception after JSON Response during New Install", exception);
                    theActivity.get().showUnexpectedError(R.string.server_connection_error_message_title, exception);
                }
            }
        }

        @Override
        public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
            Log.e(TAG, "Exception executing JSON Request during New Install", exception);
            if (theActivity.get() != null) {
                theActivity.get().showUnexpectedError(R.string.server_connection_error_message_title, exception);
            }
        }
    }

    /**
     * Maps screen density to an avatar size. For example, DENSITY_MEDIUM gives "1", and an
     * extra-high density falls to the default and gives "3". The request adds GUEST_AVATAR_LIST to
     * the sections that EP_Requests asks for, and identifies the device by the same UUID that
     * notifyGetGuestAuthRequestFinished stores as the ipid.
     */
    private void EP_Requests_Guest() {

        if (!isLobbyStartedOrAppClosed) {
            String resolutionStr;
            Resources res = getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM:
                    resolutionStr = AVATAR_SIZE_SMALL;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                default:
                    resolutionStr = AVATAR_SIZE_LARGE;
                    break;
            }


            StringBuffer requestURL = new StringBuffer(URLHelper.getURLRoot(
                    "GUEST_AVATAR_LIST," + // Guest
                            "GET_PLAYER_COUNT," +
                            "FUSE," +
                            "INCENTIVIZED_GET_SMS_BODY," +
                            "INCENTIVIZED_GET_EMAIL_BODY," +
                            "SFX," +
                            "TABLELIST," +
                            "HEARTBEAT," +
                            "ZUSERFEED," +
                            "ZOOM," +
                            "FRIENDS," +
                            "GET_OPT_IN," +
                            "NEWS," +
                            "INCENTIVIZED_HOME_BUTTON"));

            requestURL.append("&guest=1");
            requestURL.append("&resolution=" + resolutionStr);

            requestURL.append("&fullpath=1");

            requestURL.append("&ipid=" + ZUuidManager.getUuid(LivePokerApplication.getContext()));


            // Sends the id saved by the last NEWS response, so the server knows which news the
            // user has already received.
            int latestNewsId = Settings.getInstance(getApplicationContext()).getLatestNewsId();
            requestURL.append("&id=" + latestNewsId);

            HTTPRequestForJSON request = new HTTPRequestForJSON(requestURL.toString(), null, true);
            EP_RequestsListener epListener = new EP_RequestsListener(this);
            request.send(epListener);
        }
    }

    /**
     * Sends nothing when there is no encoded access token or when the guard is set, and in that
     * case the indicator stays at level 2. The token and the device id identify the user to the
     * server.
     */
    private void EP_Requests() {

        String token = PokerFacebookClient.getInstance().getEncodedAccessToken();
        if (token != null && !isLobbyStartedOrAppClosed) {
            StringBuffer requestURL = new StringBuffer(URLHelper.getURLRoot(
                    "GET_PLAYER_COUNT," +
                            "FUSE," +
                            "INCENTIVIZED_GET_SMS_BODY," +
                            "INCENTIVIZED_GET_EMAIL_BODY," +
                            "SFX," +
                            "TABLELIST," +
                            "HEARTBEAT," +
                            "ZUSERFEED," +
                            "ZOOM," +
                            "FRIENDS," +
                            "GET_OPT_IN," +
                            "NEWS," +
                            "INCENTIVIZED_HOME_BUTTON"));
            requestURL.append("&access_token=" + token);
            requestURL.append("&ipid=" + Device.getInstance().getDeviceId());

            int latestNewsId = Settings.getInstance(getApplicationContext()).getLatestNewsId();
            requestURL.append("&id=" + latestNewsId);

            HTTPRequestForJSON request = new HTTPRequestForJSON(requestURL.toString(), null, true);
            EP_RequestsListener epListener = new EP_RequestsListener(this);
            request.send(epListener);
        }
    }

    /**
     * Both tokens must be non-null, or no request is sent and the flow stops without an error. On
     * success, InstallRequestListener continues with EP_Requests.
     */
    private void install(String itoken) {
        String access_token = PokerFacebookClient.getInstance().getEncodedAccessToken();

        if (access_token != null && itoken != null) {
            String url = URLHelper.getURLRoot("INSTALL");
            url += "&access_token=" + access_token;
            url += "&ipid=" + Device.getInstance().getDeviceId();
            url += "&itoken=" + itoken;

            HTTPRequestForJSON request = new HTTPRequestForJSON(url, null, true);
            InstallRequestListener installRequestListener = new InstallRequestListener(this);
            request.send(installRequestListener);
        }
    }

    @Override
    public void notifyGetGuestAuthRequestFinished(Guest guest) {
        // Notifies that the guest authentication process has finished.
        Log.d(TAG, "notifyGetGuestAuthRequestFinished finsihed.");
        onFacebookLoginCompleted();

        ZUser zUser = new ZUser(guest);
        Device.getInstance().getZContent().setZUser(new ZUser(guest));
        Device.getInstance().setIpid(ZUuidManager.getUuid(LivePokerApplication.getContext()));

        ZTracker.setSnid(guest.getSnid());
        Integer avatarId = zUser.getAvatarId();
        // The avatar event is tracked only when the guest has an avatar id.
        if (avatarId != null) {
            ZTracker.getInstance().trackSocial("options", "avatar", "current", avatarId.toString());
        }

        EP_Requests_Guest();
    }

    @Override
    public void notifyGetGuestAuthRequestFinished(ZNews znews) {
        Log.d(TAG, "notifyGetGuestAuthRequestFinished finsihed, displaying update notification.");
        if (znews != null) {
            displayUpgradePopup(znews);
        }
    }

    @Override
    public void notifyGetGuestAuthRequestFailed() {
        // Notifies that the guest authentication process has ended with a failure.
        Log.d(TAG, "notifyGetGuestAuthRequestFinished failed.");
        showServerConnectionErrorMessage();
    }
}
