/*
 * Holds fixed server addresses, request names and client identifiers as static constants.
 * URL_SERVER selects one base address from the server constants. Several request constants are
 * comma-separated lists of names, and two end in a query parameter that still needs its value.
 * Only URL_TO_GET_ALL_POKER_FRIENDS is mutable, and it starts out null.
 */
package com.meldelix.livepoker.util;

public class AppConfig
{
    public static final String URL_SERVER_PROD = "http://mobile.poker.example/mobile";
	public static final String URL_SERVER_CHIMING = "http://dev-a.poker.example/mobile";
	public static final String URL_SERVER_JOSE = "http://dev-b.poker.example/zphone_qa/poker";
	public static final String URL_SERVER_LEI = "http://dev-c.poker.example/aphone";
	public static final String URL_SERVER_DEVELOPMEN_HOHYUN = "http://dev-d.poker.example/mobile";
	public static final String URL_SERVER_DEVELOPMENT_STAGE = "http://staging.poker.example/mobile";
	public static final String URL_SERVER_DEVELOPMENT_SIAVASH = "http://dev-e.example/poker-zphone-www";
	/**
	 * Only this constant selects the base server; no other code in this class refers to the
	 * remaining server addresses above.
	 */
	public static final String URL_SERVER = URL_SERVER_PROD;
	
	/**
	 * Not final and null until other code assigns it, so readers must handle null.
	 */
	public static String URL_TO_GET_ALL_POKER_FRIENDS = null;
	
	/**
	 * Same list as URL_EP_INFO, with GUEST_AVATAR_LIST placed first.
	 */
	public static final String URL_EP_GUEST_INFO = "GUEST_AVATAR_LIST,GET_PLAYER_COUNT,FUSE,INCENTIVIZED_GET_SMS_BODY,INCENTIVIZED_GET_EMAIL_BODY,SFX,TABLELIST,HEARTBEAT,ZUSERFEED,ZOOM,FRIENDS,GET_OPT_IN,NEWS,INCENTIVIZED_HOME_BUTTON";
	public static final String URL_EP_INFO = "GET_PLAYER_COUNT,FUSE,INCENTIVIZED_GET_SMS_BODY,INCENTIVIZED_GET_EMAIL_BODY,SFX,TABLELIST,HEARTBEAT,ZUSERFEED,ZOOM,FRIENDS,GET_OPT_IN,NEWS,INCENTIVIZED_HOME_BUTTON";
	
	public static final String URL_UPLOAD_PROFILE_PICTURE = "profile/pic.php";
	
    public static final String URL_TOS = "GET_TOS";
    public static final String URL_LOTTERY_MESSAGE = "DAILY_LOTTERY";
    /**
     * Ends with "&amount=", so the caller must append the amount value directly after it.
     */
    public static final String URL_CHIP_RISKAPI = "CHIP_RISKAPI&amount=";
    public static final String URL_CHIP_PURCHASE = "CHIP_PURCHASE";
    public static final String URL_GET_MORE_CHIPS_POPUP = "ANDROID_PURCHASE";
    public static final String URL_GUEST_AUTH = "GUEST_AUTH";
    public static final String URL_FB_APP_ID = "GET_FB_APPID,GET_PLAYER_COUNT";
    public static final String URL_OAUTH2_CHECK = "OAUTH2";
    public static final String URL_CHIP_PRODUCTS = "CHIP_PRODUCTS";
    public static final String URL_INSTALL = "INSTALL";
    public static final String URL_GUEST_AVATAR_LIST = "GUEST_AVATAR_LIST";
    public static final String URL_GUEST_SETTINGS = "GUEST_SET_OPT";
    public static final String URL_SETTINGS_SAVE = "SET_OPT_IN";
    /**
     * Ends with "snid=", so a value must be appended before use.
     */
    public static final String URL_ZTRACK = "/track/ZTrack.php?snid=";
    public static final String URL_SET_DEVICE_TOKEN = "SET_DEVICE_TOKEN";
    public static final String URL_AD_HOC_NOTIF = "ADHOC_PN";
    
    public static final String URL_TO_PURCHASE_CHIPS = "http://pay.static.example/zbillr/packages/1/1/en_US/168/index";
    
	
    /**
     * Both platform identifiers are kept as strings, and CLIENT_ID below holds the same value as
     * the phone one.
     */
    public static final String PLATFORM_ID_TABLET = "13";
    public static final String PLATFORM_ID_PHONE = "3";
    
    public static final String CLIENT_ID = "3";
    
    public static final String CLIENT_VERSION = "1.5";
    
    
}
