/*
 * Base of the store bridge that reports billing events to a named Unity game object. A static
 * register method picks the Amazon or Google Play subclass and stores it as the shared instance,
 * which getInstance and handleActivityResult read. initialize must set the callback object name
 * before any message can reach Unity. Every message funnels through the String overload of
 * sendUnityMessage, and the Map overloads add the store front type and library version to the
 * payload.
 */
package com.meldelix.economy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

/**
 * This class raises events/messages that will be handled by the helper object on the Unity side.
 * <p/>
 * The messages that will be sent to Unity are:
 * <dl>
 * <dt>OnItemInfoFetchCompleted</dt><dd>Successfully fetched a set of items.  Payload is JSON with prices/localized names.</dd>
 * <p/>
 * <dt>OnPurchaseInitiated</dt><dd>The "purchase" operation was initiated.</dd>
 * <p/>
 * <dt>OnPurchaseSuccess</dt><dd>A transaction was completed successfully.</dd>
 * <p/>
 * <dt>OnPurchaseCancelled</dt><dd>A transaction was cancelled.</dd>
 * <p/>
 * <dt>OnPurchaseError</dt><dd>Attempting to purchase a transaction resulted in an error.</dd>
 * <p/>
 * <dt>OnPurchaseRestoreInitiated</dt><dd>The "restore" operation was initiated.</dd>
 * <p/>
 * <dt>OnPurchaseRestoreCompleted</dt><dd>The restore was completed successfully.</dd>
 * <p/>
 * <dt>OnPurchaseRestoreError</dt><dd>An error occured when attempting to restore transactions.</dd>
 * </dl>
 */
public abstract class MeldelixEconomy
{
    private static final String LOG_TAG = "MeldelixEconomy";

    private static final String EMPTY_JSON = "{}";

    private Context mContext;

    private String mCallbackObjectName;

    private boolean mInitialized;

    private String mStoreFrontType;

    private boolean mDebug;

    /**
     * Single shared instance; it is null until one of the register methods runs, and a later
     * register call replaces it.
     */
    protected static MeldelixEconomy mInstance;

    public static MeldelixEconomy getInstance()
    {
        return mInstance;
    }

    public static void registerForAmazon( Context context )
    {
        // The application context is stored rather than the caller's context, so the instance does
        // not keep a reference to an activity.
        mInstance = new MeldelixEconomyAmazonImpl( context.getApplicationContext() );
    }

    public static void registerForGooglePlay( Context context )
    {
        mInstance = new MeldelixEconomyGoogleImpl( context.getApplicationContext() );
    }

    public static boolean handleActivityResult( int requestCode, int resultCode, Intent data )
    {
        MeldelixEconomy inst = mInstance;
        if ( inst == null )
        {
            Log.w( LOG_TAG, "handleActivityResult called, but no instance yet exists" );
            return false;
        }
        // Only the Google Play implementation consumes activity results; with the Amazon one this
        // returns false.
        if ( inst instanceof MeldelixEconomyGoogleImpl )
        {
            Log.d( LOG_TAG, "handleActivityResult called - passing to Google play for handling" );
            return ( ( MeldelixEconomyGoogleImpl ) mInstance ).handleResult( requestCode, resultCode, data );
        }
        else
        {
            Log.d( LOG_TAG, "handleActivityResult called - ignoring because Google Play not supported" );
            return false;
        }
    }

    public MeldelixEconomy( Context context )
    {
        mContext = context;
    }

    /**
     * @param callbackObjectName Name of the game object that will handle purchasing callbacks from Unity.
     * @param storeFrontType     For server reporting, this is the unique identifier of the storefront
     *                           being called.. Google Play, Amazon, yada yada.
     */
    public void initialize( String callbackObjectName, String storeFrontType )
    {
        logDebug( "initialize method called" );

        mCallbackObjectName = callbackObjectName;
        mStoreFrontType = storeFrontType;
        // Set here and never cleared, not even by destroy.
        mInitialized = true;

        logDebug( "initialize method complete" );
    }

    public void destroy()
    {
        logDebug( "destroy method called" );

        // With the name cleared, later sendUnityMessage calls log an error and send nothing until
        // initialize runs again.
        mCallbackObjectName = null;
    }

    public void enableLogging()
    {
        mDebug = true;
    }

    protected void sendUnityMessage( String methodName )
    {
        // Goes through the Map overload, so even a message with no data carries the store front
        // fields.
        sendUnityMessage( methodName, new HashMap<String, String>() );
    }

    protected void sendUnityMessage( String methodName, String key, String value )
    {
        // Builds a one-entry JSON object by concatenation, so key "id" and value "7" give {"id" :
        // "7"}. The text is inserted as-is, and this path does not add the store front fields.
        sendUnityMessage( methodName, "{\"" + key + "\" : \"" + value + "\"}" );
    }

    protected void sendUnityErrorMessage( String methodName, String errorCode, String errorMessage )
    {
        final Map<String, String> arguments = new HashMap<String, String>();
        arguments.put( "errorCode", errorCode );
        arguments.put( "errorMessage", errorMessage );
        sendUnityMessage( methodName, arguments );
    }

    protected void sendUnityMessage( String methodName, Map<String, String> objectValues )
    {
        // Writes into the caller's map, so the added fields also end up in the map the caller
        // passed.
        objectValues.put( "storeFrontType", mStoreFrontType );
        objectValues.put( "storeFrontLibVersion", "2.15" );
        sendUnityMessage( methodName, new JSONObject( objectValues ).toString() );
    }

    protected void sendUnityMessage( String methodName, String objectValues )
    {
        // A null payload becomes an empty JSON object.
        if ( objectValues == null )
        {
            objectValues = EMPTY_JSON;
        }

        // Messages sent before initialize or after destroy are dropped here, and the drop is
        // logged only when debug logging is on.
        if ( mCallbackObjectName == null )
        {
            logError( "No callback object name specified to send method: " + methodName );
            return;
        }

        logDebug( "Send " + methodName + " to " + mCallbackObjectName );
        UnityPlayer.UnitySendMessage( mCallbackObjectName, methodName, objectValues );
    }

    protected void logDebug( String message )
    {
        // All four log helpers print only after enableLogging has set this flag.
        if ( mDebug )
        {
            Log.d( LOG_TAG, message );
        }
    }

    protected void logError( String message )
    {
        if ( mDebug )
        {
            Log.e( LOG_TAG, message );
        }
    }

    protected void logWarn( String message )
    {
        if ( mDebug )
        {
            Log.w( LOG_TAG, message );
        }
    }

    protected void logError( final String message, final Throwable throwable )
    {
        if ( mDebug )
        {
            Log.e( LOG_TAG, message, throwable );
        }
    }

    protected Context getContext()
    {
        return mContext;
    }

    protected boolean isInitialized()
    {
        return mInitialized;
    }

    protected boolean isDebug()
    {
        return mDebug;
    }

    abstract public void startup();

    abstract public void purchaseSubscription( String sku, String productType, String context, Object subscriptionAutoRenew, String tracking_id );

    abstract public void purchase( String sku, String productType, final String resultPayload, final Object passThroughData, String tracking_id );

    abstract public void closePurchase( String transactionIdentifier, String skuId, String type, String version );

    abstract public void onConsumptionResult( String purchaseToken, int status );

    abstract public void restorePurchases();

    abstract public void fetchItemInfo( String itemSkus );

    /**
     * Formats a date as UTC text of the form yyyy-MM-ddTHH:mm:ssZ; a null date gives null.
     */
    protected String dateToISO8601( Date date )
    {
        if ( date == null )
        {
            return null;
        }

        SimpleTimeZone gmt = new SimpleTimeZone( 0, "GMT" );
        StringBuilder sb = new StringBuilder();
        Calendar cal = new GregorianCalendar( gmt );
        cal.setTime( date );

        // start with the basic ISO8601 format
        int year = cal.get( Calendar.YEAR );
        // Calendar months start at zero, hence the +1. Each field below ten gets a leading zero,
        // so month 3, day 7 and hour 9 produce -03-07T09. The year is not padded.
        int month = cal.get( Calendar.MONTH ) + 1;
        int day = cal.get( Calendar.DAY_OF_MONTH );
        int hour = cal.get( Calendar.HOUR_OF_DAY );
        int minute = cal.get( Calendar.MINUTE );
        int second = cal.get( Calendar.SECOND );
        sb.append( year ).append( "-" );
        if ( month < 10 ) sb.append( "0" );
        sb.append( month ).append( "-" );
        if ( day < 10 ) sb.append( "0" );
        sb.append( day ).append( "T" );
        if ( hour < 10 ) sb.append( "0" );
        sb.append( hour ).append( ":" );
        if ( minute < 10 ) sb.append( "0" );
        sb.append( minute ).append( ":" );
        if ( second < 10 ) sb.append( "0" );
        sb.append( second ).append( "Z" );

        return sb.toString();
    }
}
