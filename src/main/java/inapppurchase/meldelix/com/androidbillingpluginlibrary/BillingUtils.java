package inapppurchase.meldelix.com.androidbillingpluginlibrary;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The Unity methods that receive billing results, and the checks on the store's answers.
 */
public class BillingUtils {
    private static final String LOG_TAG = "BillingUtils";
    /** The oldest Play Store (8.0) this plug-in counts as current; a missing store counts as old. */
    private static final int MIN_PLAY_STORE_VERSION_CODE = 80000000;

    public final String OnIAPPurchaseCallback = "OnIAPPurchaseCallback";
    public final String OnIAPFinishPurchaseCallback = "OnIAPFinishPurchaseCallback";

    public static boolean isOldPlayStore(int playStoreVersionCode) {
        return playStoreVersionCode < MIN_PLAY_STORE_VERSION_CODE;
    }

    /**
     * True when signature is the store's SHA1withRSA signature of purchaseData under the Base64
     * X.509 public key of the app's store listing.
     */
    public static boolean verifyPurchase(String base64PublicKey, String purchaseData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            Log.w(LOG_TAG, "verifyPurchase: key, data or signature missing");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(LOG_TAG, "verifyPurchase failed", e);
            return false;
        }
    }
}
