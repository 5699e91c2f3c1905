/*
 * Static helpers that report device and app facts (package name, language, app and OS versions,
 * heap figures, installer store) and build a per-user identifier. GetAndroidUuidOrEmailHash picks
 * a Kindle or a Google route. The Google route hashes the first Google account name, but only
 * below Oreo. The Kindle route hashes ANDROID_ID. Either route falls back to ZUuidManager's
 * identifier, and hashes are salted SHA-1 written as 40 lowercase hex characters.
 */
package com.meldelix.unifiedclient.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.meldelix.pokerlibrary.util.Log;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device utility
 * 
 * Providing all of the device specific information that the game needs.
 */
public class DeviceInfo {

	// ============================================================
	// Constants
	// ============================================================
	private final static String Tag = "Device";
	/**
	 * Appended to the input before hashing in Sha1Hash; changing it changes every derived id.
	 */
	private static final char[] UDID_SALT = { 't', 'V', 'S', '5', 'n', '8', 'h',
			'N' };

	public static String GetAndroidPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The flag alone picks the route; both routes share the same ZUuidManager fallback.
	 */
	public static String GetAndroidUuidOrEmailHash(Context context,
			boolean useKindleId) {
		String ipId;

		if (useKindleId) {
			ipId = DeviceInfo.GetKindleIpId(context);
		} else {
			ipId = DeviceInfo.GetGoogleIpId(context);
		}
		return ipId;
	}

	/**
	 * The fallback identifier, used when neither an account hash nor an ANDROID_ID hash is
	 * available.
	 */
	public static String GetOldIpId(Context context) {
		return ZUuidManager.getUuid(context);
	}

	@SuppressWarnings("deprecation")
	public static String GetLocale(Context context) {
		final Resources resources = context.getResources();
		Locale currentLocale;

		// From N onward the first locale of the resource configuration is used, and earlier the
		// JVM default; only the language part is returned, e.g. "en" for en_US.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			currentLocale = resources.getConfiguration().getLocales().get(0);
		else
			currentLocale = Locale.getDefault();

		return currentLocale.getLanguage();
	}

	public static String GetAppVersion(Context context) {
		// Stays empty when the package info lookup fails.
		String result = "";
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(Tag, "No version found", e);
		}

		return result;
	}

	public static String GetOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int GetSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	// Accounts from the Account Manager are only read below this SDK version (Android 8.0, Oreo).
	public static int OreoSdkIntNumber = android.os.Build.VERSION_CODES.O;

	public static String GetGmailIpid(Context context) {
		String gmailIpId = null;
		// At Oreo and above this returns null, so the Google route always falls back.
		if (Build.VERSION.SDK_INT < OreoSdkIntNumber) {
			String gmail = DeviceInfo.GetPrimaryGmailAccount(context);
			if (gmail != null) {
				gmailIpId = Sha1Hash(gmail);
			}
		}
		return gmailIpId;
	}

	private static String GetGoogleIpId(Context context) {

		String gmailIpId = DeviceInfo.GetGmailIpid(context);
		// Null here means Oreo or later, no Google account, or a failed hash.
		if (gmailIpId == null) {
			gmailIpId = DeviceInfo.GetOldIpId(context);
		}
		return gmailIpId;
	}

	private static String GetKindleIpId(Context context) {

		String kindleAndroidId = DeviceInfo.GetKindleAndroidId(context);
		String kindleIpId = null;

		// A null or empty ANDROID_ID goes to the fallback instead of being hashed.
		if (kindleAndroidId != null && kindleAndroidId.length() > 0) {
			kindleIpId = DeviceInfo.Sha1Hash(kindleAndroidId);
		} else {
			kindleIpId = DeviceInfo.GetOldIpId(context);
		}
		return kindleIpId;
	}

	public static String GetAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}

	public static String GetPrimaryGmailAccount(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account accounts[] = accountManager
				.getAccountsByType("com.google");
		// Only the first account in AccountManager's order is used.
		if (accounts.length > 0) {
			return accounts[0].name;
		}
		return null;
	}

	private static String GetKindleAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String Sha1Hash(String str) {
		String result = null;

		// The salt characters are appended to the input, so the same account yields a different
		// hash than plain SHA-1 would.
		StringBuilder sb = new StringBuilder(str).append(UDID_SALT);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// getBytes uses the platform default charset.
			md.update(sb.toString().getBytes());
			byte data[] = md.digest();

			StringBuffer hash = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				// The mask turns the signed byte into 0..255, e.g. -1 becomes "ff", and 0x0A gives
				// "a", which is padded to "0a"; 20 digest bytes give 40 characters.
				String byteString = Integer.toHexString(0xFF & data[i]);
				if (byteString.length() < 2)
					hash.append("0");
				hash.append(byteString);
			}
			result = hash.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(Tag, "sha1Encrypt failed!", e);
		}
		return result;
	}

	public static long GetAvailableMemory() {
		// Heap still obtainable is max minus the part in use (total minus free), e.g. max 256 MB,
		// total 100 MB, free 20 MB gives 176 MB.
		long available = DeviceInfo.GetMaxMemory()
				- Runtime.getRuntime().totalMemory()
				+ Runtime.getRuntime().freeMemory();
		return available;
	}

	public static long GetMaxMemory() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		return maxMemory;
	}

	public static void ForceDebugCrash(Context context) {
		throw new RuntimeException("ForceDebugCrash");
	}

	//
	// Returns true if this device is made by Amazon or the app was installed from an Amazon store
	//
	public static boolean ShouldUseAmazonAppStore(Context context) {
		// Exact, case-sensitive match on the manufacturer string.
		if (Build.MANUFACTURER.equals("Amazon")) {
			return true;
		}
		String installerPackageName = "";
		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			// From R onward the installer comes from InstallSourceInfo; earlier releases use
			// getInstallerPackageName.
			if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
				installerPackageName = installSourceInfo.getInstallingPackageName();
			} else {
				installerPackageName = packageManager.getInstallerPackageName(packageName);
			}

			Log.d(Tag, "installerPackageName=\"" + installerPackageName + "\"");
		} catch (Exception e) {
			Log.e(Tag, "method=isAmazonPackageInstaller Failed to get installerPackageName");
		}

		final String AMAZON_INSTALLER_PREFIX = "com.amazon";

		// No recorded installer (null or empty) counts as not Amazon.
		if(installerPackageName == null || installerPackageName.isEmpty()) {
			return false;
		}
		// Case-sensitive prefix test, e.g. "com.amazon.venezia" gives true.
		boolean retVal = installerPackageName.startsWith(AMAZON_INSTALLER_PREFIX);

		return retVal;
	}
}
