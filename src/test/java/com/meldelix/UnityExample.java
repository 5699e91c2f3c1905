/*
 * Drives the plug-ins under Robolectric the way a Unity game would. playUnity runs a fixed list of
 * steps. Each step calls plug-in entry points and then does what the system would do next, such as
 * firing an alarm, delivering a push or tapping a notification. The step helper clears
 * UnityPlayer.sentMessages before each body, drains the main looper after it and prints what the
 * plug-ins sent, so each printed block holds only that step's messages. deepLinks creates the
 * activity kept in unity, so every later step that calls unity.get() depends on it having run
 * first.
 */
package com.meldelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.google.android.recaptcha.Recaptcha;
import com.meldelix.authentication.CaptchaDialogFragment;
import com.meldelix.authentication.CaptchaViewController;
import com.meldelix.authentication.captcha.v3.unity.CaptchaAdapterUnity;
import com.meldelix.economy.MeldelixEconomy;
import com.meldelix.livepoker.ReadXPromoData;
import com.meldelix.poker.apksignature.SignatureHelper;
import com.meldelix.poker.standaloneupdater.StandaloneUpdater;
import com.meldelix.unifiedclient.application.DangerousPermissionManager;
import com.meldelix.unifiedclient.application.DeviceInfo;
import com.obrorio.android.unity.ObrorioManager;
import inapppurchase.meldelix.com.androidbillingpluginlibrary.GooglePlayBillingBridge;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.meldelix.FCM.MeldelixFCMManager;
import com.meldelix.MeldelixLocalNotification.MeldelixLocalNotification;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.cxx.ZDKUnityPlayerNativeActivity;
import com.meldelix.livepoker.notifications.ADMNotificationHandler;
import com.meldelix.livepoker.notifications.GCMIntentService;
import com.meldelix.livepoker.notifications.NotificationLauncherActivity;
import com.meldelix.livepoker.notifications.NotificationsPluginUnityBridge;
import com.meldelix.messaging.notifications.NotificationTrampolineActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Plays Unity's part for the plug-ins: the system starts the app and Unity's activity, and the
 * example calls the plug-ins' static entries as Unity's C# scripts would, then prints each message
 * that UnityPlayer.UnitySendMessage received. Run: mvn -q test -Dtest=UnityExample
 * Each step is one method, listed in playUnity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    /**
     * Lets step take bodies that throw checked exceptions, so method references such as
     * this::localNotification can be passed straight in.
     */
    interface Step
    {
        void run() throws Exception;
    }

    /**
     * Used to reach the alarm, notification, activity and package services whose Robolectric
     * shadows the steps read and change.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controller for Unity's activity, set by deepLinks and reused by later steps; it stays null
     * until that step runs.
     */
    private ActivityController<MeldelixUnityActivity> unity;

    /**
     * Runs every step as one test, in the listed order, because later steps rely on the activity
     * that deepLinks leaves in unity.
     */
    @Test
    public void playUnity() throws Exception
    {
        // the system starts the app: the manifest's providers (WorkManager's start-up), then an activity
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.meldelix.livepoker.androidx-startup");
        // Runs before unity exists, so zdkUserData builds its own ZDK native activity instead of
        // using the shared one.
        step("ZDK native activity: started, then an intent with userData", this::zdkUserData);
        step("deep link: the system opens Unity's activity with livepoker://table/holdem, then livepoker://bonus", this::deepLinks);
        // Every step from here on calls unity.get(), which the deepLinks step just above has set.
        step("local notification: queued, its alarm fires", this::localNotification);
        step("FCM: register on a device with Google Play services", this::registerForPush);
        step("FCM: a push in the background, its button tapped", this::push);
        step("notifications plug-in: local notifications 3 and 4 scheduled, 4 cancelled, 3's alarm fires", this::pluginLocalNotifications);
        step("notifications plug-in: register with GCM and ADM, a GCM push arrives and is tapped", this::pluginPush);
        step("web captcha: shown, the page reports its token; shown again, back pressed", this::webCaptcha);
        step("reCAPTCHA v3: fetch the client, execute an action", this::recaptcha);
        step("storefront through Amazon: start, fetch prices, purchase (unpaid), restore", this::amazonStorefront);
        step("storefront through Google Play: no public key in the manifest", this::googleStorefront);
        step("Play Billing: purchase (unpaid)", this::playBilling);
        step("permissions: GET_ACCOUNTS requested and allowed; device info", this::permissionsAndDeviceInfo);
        step("offerwall: registered, opened, balance checked", this::offerwall);
        step("APK signature and hash, update installer, cross-promo credentials", this::apkAndUpdater);
        // the other plug-ins' steps follow here
    }

    /**
     * Prints the title, runs the body, then idles the main looper so tasks the body posted to the
     * main thread finish before the captured messages are printed.
     */
    private void step(String title, Step step) throws Exception
    {
        System.out.println("== " + title);
        // Clearing first keeps earlier steps' messages out of this printout. A message that a
        // background thread sends after the printout is either cleared by the next step or shown
        // under it.
        UnityPlayer.sentMessages.clear();
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] message : UnityPlayer.sentMessages)
        {
            // message[0] is the target object, message[1] the method and message[2] the argument,
            // which is printed without quotes.
            System.out.println("   UnitySendMessage(\"" + message[0] + "\", \"" + message[1] + "\", " + message[2] + ")");
        }
    }

    private void show(String line)
    {
        System.out.println("   " + line);
    }

    /**
     * Prints the title and text that the notification's shadow recorded; actions is null when no
     * button was added, and then the button part is left out.
     */
    private void showNotification(Notification notification)
    {
        show("notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText()
                + (notification.actions == null ? "" : ", button " + notification.actions[0].title));
    }

    /**
     * Starts Unity's activity as a tapped link would, hands it a second link while it runs, and
     * prints what the plug-in reports as the deep link URI.
     */
    private void deepLinks()
    {
        // setClass makes the implicit VIEW intent explicit, so Robolectric builds exactly this
        // activity with it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("livepoker://table/holdem")).setClass(context, MeldelixUnityActivity.class);
        // setup() takes the activity through create, start, resume and visible, and the controller
        // is kept for all later steps.
        unity = Robolectric.buildActivity(MeldelixUnityActivity.class, link).setup();
        // Delivered through onNewIntent to the activity that is already resumed, as when a second
        // link opens a running app.
        unity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("livepoker://bonus")));
        show("GetDeepLinksURIString() = " + MeldelixUnityActivity.GetDeepLinksURIString());
    }

    private void zdkUserData()
    {
        // The ZDK activity tests show what this does: the activity sends the JSON minus gameObject
        // and gameMethod to the named object and method. Here that is Lobby, OnGift,
        // {"gift":"chips"}.
        Robolectric.buildActivity(ZDKUnityPlayerNativeActivity.class).setup()
                .newIntent(new Intent().putExtra("userData", "{\"gameObject\":\"Lobby\",\"gameMethod\":\"OnGift\",\"gift\":\"chips\"}"));
    }

    private void localNotification() throws Exception
    {
        // firedateunixts is in seconds. For example, currentTimeMillis() = 1,700,000,000,000 gives
        // 1,700,000,000 + 3600 = 1,700,003,600, one hour ahead. The id 7 is the notification id
        // read back below.
        MeldelixLocalNotification._QueueLocalNotification(unity.get(), "{\"id\":\"7\",\"alertTitle\":\"Daily bonus\","
                + "\"alertBody\":\"Your chips are ready\",\"alertLaunchImage\":\"icon\",\"firedateunixts\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\"}");
        // Runs whatever the queue call posted to the main thread before the alarm is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest alarm without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        show("alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + ", _CanScheduleExactAlarms = "
                + MeldelixLocalNotification._CanScheduleExactAlarms(unity.get()));
        // fireAlarm sends the alarm's PendingIntent at once, without waiting for its trigger time.
        alarms.fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, until notification 7 appears.
        // If it never does, the loop simply ends and showNotification is handed null.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(7) == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();  // the worker runs on WorkManager's threads
            Thread.sleep(20);
        }
        showNotification(shadowOf(notifications).getNotification(7));
    }

    private void pluginLocalNotifications()
    {
        // Robolectric's process id is 0; the plug-in looks for Unity's libunity.so in /proc/<pid>/maps
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Id 3 is due in 60,000 ms and id 4 in 90,000 ms. Once 4 is cancelled, 3's alarm is the
        // one the step expects to fire next.
        NotificationsPluginUnityBridge.scheduleLocalNotification(unity.get(), 3, System.currentTimeMillis() + 60000, "Tournament", "Starts in a minute");
        NotificationsPluginUnityBridge.scheduleLocalNotification(unity.get(), 4, System.currentTimeMillis() + 90000, "Bonus", "Come back");
        NotificationsPluginUnityBridge.cancelLocalNotification(unity.get(), 4);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The count covers every alarm the shadow still holds, including any left by earlier
        // steps.
        show("alarms set: " + alarms.getScheduledAlarms().size());
        // Fires the earliest remaining alarm, then runs the looper so the receiver's work is done
        // before notification 3 is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        showNotification(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }

    private void pluginPush() throws Exception
    {
        // Two register overloads are used: GCM takes the extra argument 1234, ADM only the service
        // name.
        NotificationsPluginUnityBridge.register(unity.get(), "1234", "GCM");
        NotificationsPluginUnityBridge.register(unity.get(), "ADM");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the ADM service that registration started
        // is run by hand here.
        runStartedService(ADMNotificationHandler.class);
        // The broadcast uses GCM's receive action; the service run just below is the
        // GCMIntentService start it leads to.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("payload", "{\"title\":\"Gift\",\"android\":{\"alert\":\"Ann sent you chips\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(GCMIntentService.class);
        // Waits up to 250 × 20 ms, about 5 seconds, for three messages, because registration and
        // push finish on other threads.
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.size() < 3; i++)
        {
            Thread.sleep(20);  // registration and push run on their own threads
        }
        // getNotification(0) is null if nothing was posted under id 0, and the lines after it then
        // fail.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        showNotification(notification);
        // Launches the content intent's saved Intent, as a tap would. create() is enough for the
        // launcher to start its next activity, which is read back from the application below.
        Robolectric.buildActivity(NotificationLauncherActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        show("the tap starts " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
        // Called after the launcher has run; any message it sends is printed by step once the body
        // returns.
        NotificationsPluginUnityBridge.checkIfAppStartedByNotification();
    }

    /** The system runs the service that the plug-in (or a receiver) started. */
    private void runStartedService(Class<? extends android.app.IntentService> type)
    {
        // Each getNextStartedService call removes the intent it returns. Starts of other services
        // before the match are therefore dropped, and the method returns quietly if none matches.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
        {
            if (started.getComponent().getClassName().equals(type.getName()))
            {
                // Delivers the intent through onStartCommand with flags 0 and start id 1, as the
                // system would after startService.
                Robolectric.buildIntentService(type, started).create().startCommand(0, 1);
                return;
            }
        }
    }

    private void registerForPush()
    {
        // Registers the Google Play services package, so the plug-in finds it installed, as the
        // step's title describes.
        shadowOf(context.getPackageManager()).addPackage("com.google.android.gms");
        MeldelixFCMManager._RegisterForFCM(unity.get(), "fcm-1");
    }

    private void push()
    {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        // IMPORTANCE_CACHED makes the app's only listed process look like it is in the background
        // while the push arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // The action is the one FirebaseMessagingService handles, made explicit with setClass. The
        // payload defines one button, Play, whose ClickURL is empty.
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setClass(context, MeldelixFCMManager.class)
                .putExtra("payload", "{\"title\":\"Free chips\",\"android\":{\"alert\":\"Collect 5000 chips\"},"
                        + "\"ctaButtons\":[{\"Text\":\"Play\",\"ClickURL\":\"\"}]}");
        // Builds and starts the messaging service in-process, so the push is handled without
        // Firebase delivering anything.
        Robolectric.buildService(MeldelixFCMManager.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the last notification in the shared manager, skipping those from earlier steps.
        // With none posted, size() - 1 is -1 and get throws.
        Notification notification = shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).size() - 1);
        showNotification(notification);
        // Starts the trampoline with the intent saved in the button's PendingIntent, as a tap
        // would. setup() lets it run far enough to start its next activity.
        NotificationTrampolineActivity trampoline = Robolectric.buildActivity(NotificationTrampolineActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).setup().get();
        show("the button starts " + shadowOf(trampoline).getNextStartedActivity().getComponent().getShortClassName());
    }

    private void webCaptcha()
    {
        // Robolectric's WebView only records this URL; nothing is fetched.
        String url = "http://127.0.0.1:8080/captcha.html";
        // The supplier gives the controller whatever unity holds when it is called. The callback
        // prints the token on success, or otherwise the error code and message.
        CaptchaViewController captcha = new CaptchaViewController(unity::get, result -> show("onCaptchaFinished: "
                + (result.isSuccess() ? "token " + result.getToken() : result.getErrorCode() + " " + result.getErrorMessage())));
        // With both flags false, the page is asked for ShowRecaptcha('2', 'login'), as the
        // controller's tests show; login is the action passed to the page.
        captcha.displayCaptcha(url, false, false, "login");
        // The dialog fragment is added through a posted transaction, so the looper must run before
        // findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = captchaDialog().getDialog().findViewById(com.meldelix.authentication.captchaviewcontroller.R.id.webview_captcha);
        show("the dialog's WebView loads " + shadowOf(page).getLastLoadedUrl());
        // the page calls the plug-in through its JavaScript interface "Android"
        CaptchaViewController.CaptchaJavascriptHandler android = (CaptchaViewController.CaptchaJavascriptHandler) shadowOf(page).getJavascriptInterface("Android");
        // Reporting the load makes the controller evaluate the ShowRecaptcha script, once the
        // looper runs, and the next line prints that script.
        android.OnLoadCallback(url);
        shadowOf(Looper.getMainLooper()).idle();
        show("the page is asked to " + shadowOf(page).getLastEvaluatedJavascript());
        // The token ends this captcha: the dialog is dismissed and the callback prints the token.
        android.OnCaptchaTokenReceived("captcha-token-1");
        captcha.displayCaptcha(url, false, false, "login");
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the second dialog cancels it, and the callback prints error code -3.
        captchaDialog().getDialog().onBackPressed();
    }

    private android.app.DialogFragment captchaDialog()
    {
        // Returns null when no dialog with the controller's tag is attached, for example after it
        // was dismissed.
        return (android.app.DialogFragment) unity.get().getFragmentManager().findFragmentByTag(CaptchaDialogFragment.CAPTCHA_TAG);
    }

    private void recaptcha() throws Exception
    {
        // the reCAPTCHA stand-in knows this site key and answers with this token
        Recaptcha.setSiteKey("site-key-1");
        Recaptcha.setToken("recaptcha-token-1");
        // CaptchaObject receives both callbacks; the ids 1 and 2 come back as each callback's
        // callbackId.
        CaptchaAdapterUnity adapter = new CaptchaAdapterUnity("CaptchaObject");
        adapter.fetchClient("site-key-1", "1");
        // The counts are cumulative, because only step clears the list: 1 after the fetch, 2 after
        // the action.
        waitForMessages(1);  // the adapter answers from an IO thread
        adapter.executeAction("login", "2");
        waitForMessages(2);
    }

    private void waitForMessages(int count) throws InterruptedException
    {
        // Polls up to 500 × 10 ms, about 5 seconds, and returns quietly on timeout, leaving step
        // to print whatever did arrive.
        for (int i = 0; i < 500 && UnityPlayer.sentMessages.size() < count; i++)
        {
            Thread.sleep(10);
        }
    }

    private void amazonStorefront()
    {
        // Adds chips_100 at $0.99 to PurchasingService.catalog, which the price fetch answers
        // from.
        PurchasingService.catalog.put("chips_100", new Product("chips_100", "$0.99", "100 chips", "A stack of chips"));
        // Registration comes before getInstance and initialize, in the same order the storefront
        // tests use.
        MeldelixEconomy.registerForAmazon(unity.get());
        MeldelixEconomy economy = MeldelixEconomy.getInstance();
        // EconomyObject is the Unity object that receives every storefront message.
        economy.initialize("EconomyObject", "amazon");
        economy.startup();
        economy.fetchItemInfo("chips_100");
        shadowOf(Looper.getMainLooper()).idle();
        // PurchasingService.paid is false here, so the purchase answers OnPurchaseInitiated with
        // track-1 and then OnPurchaseError with UnknownError.
        economy.purchase("chips_100", "consumable", "payload", unity.get(), "track-1");
        shadowOf(Looper.getMainLooper()).idle();
        // Restore answers OnPurchaseRestoreInitiated and then OnPurchaseRestoreCompleted, both
        // printed by step.
        economy.restorePurchases();
    }

    private void googleStorefront()
    {
        try
        {
            // Without GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY in the manifest this throws, and the
            // message naming the key is printed instead of ending the run.
            MeldelixEconomy.registerForGooglePlay(unity.get());
        }
        catch (RuntimeException refused)
        {
            show("refused: " + refused.getMessage());
        }
    }

    private void playBilling()
    {
        // Targets the Unity object BillingObject with a purchase of chips_100 tagged request-1;
        // any answer is printed by step.
        new GooglePlayBillingBridge("BillingObject", "store-listing-key").purchase("chips_100", "request-1");
    }

    private void permissionsAndDeviceInfo()
    {
        // Permission index 0 is requested below and then answered as GET_ACCOUNTS.
        show("ShouldRequestPermission(0) = " + DangerousPermissionManager.ShouldRequestPermission(unity.get(), 0));
        DangerousPermissionManager.RequestPermission(unity.get(), 0);
        // Lets the fragment transaction posted by the request finish, so the fragment can be
        // fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        // the user allows it, and the system answers the plug-in's request
        shadowOf(unity.get()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        // get(0) takes the first fragment on the manager. This relies on the captcha dialog from
        // webCaptcha already being gone, leaving the permission fragment first.
        unity.get().getFragmentManager().getFragments().get(0).onRequestPermissionsResult(0,
                new String[] {android.Manifest.permission.GET_ACCOUNTS}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        show("GetAndroidUuidOrEmailHash = " + DeviceInfo.GetAndroidUuidOrEmailHash(unity.get(), false) + ", GetLocale = "
                + DeviceInfo.GetLocale(unity.get()) + ", GetAppVersion = " + DeviceInfo.GetAppVersion(unity.get())
                + ", GetOsVersion = " + DeviceInfo.GetOsVersion() + ", GetMaxMemory = " + DeviceInfo.GetMaxMemory());
    }

    private void offerwall()
    {
        ObrorioManager.setSid("session-1");
        ObrorioManager.registerVic("store", "vic-7");
        // Any message the offerwall sends to OfferwallObject's OnOfferwallMessage is printed by
        // step.
        ObrorioManager.registerUnitySendMessage("OfferwallObject", "OnOfferwallMessage");
        ObrorioManager.openOfferwall("store");
        ObrorioManager.initiateBalanceChecks();
        // Reads the balance for the same store key that was registered above.
        show("withdrawBalance = " + ObrorioManager.withdrawBalance("store"));
    }

    private void apkAndUpdater() throws Exception
    {
        // the app as installed, signed with a certificate (any real one will do: the first the JDK trusts)
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // init with a null KeyStore loads the JDK's default trust store, so index 0 below is
        // whichever certificate it lists first.
        trust.init((KeyStore) null);
        // Replaces the installed package's signatures with that certificate's DER bytes, so
        // SignatureHelper has a signature to read.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new android.content.pm.Signature[] {
                new android.content.pm.Signature(((X509TrustManager) trust.getTrustManagers()[0]).getAcceptedIssuers()[0].getEncoded())};
        // substring(0, 40) shortens the printout and throws if the signature string is shorter
        // than 40 characters.
        show("getAPKSignature = " + new SignatureHelper().getAPKSignature(unity.get()).substring(0, 40) + "...");
        show("getExeHash = " + new SignatureHelper().getExeHash(unity.get()));
        // An empty file is enough here, because installApk only needs a path to build its install
        // intent.
        File apk = new File(context.getFilesDir(), "livepoker-update.apk");
        apk.createNewFile();
        new StandaloneUpdater().installApk(apk.getPath());
        // getNextStartedActivity returns null if installApk started nothing, and the next line
        // then throws.
        Intent install = shadowOf(unity.get()).getNextStartedActivity();
        show("installApk starts " + install.getAction() + " on " + install.getDataString());
        show("readXPromoCredentials() = " + ReadXPromoData.readXPromoCredentials() + " (no Classic app installed)");
    }
}
