// Stand-in for Google Play Billing: a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject( jsonPurchaseInfo );
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getPurchaseToken() { return json.optString( "purchaseToken" ); }

    /**
     * Returns the raw JSON purchaseState as is; Play Billing maps a raw 4 to PENDING and any other
     * value to PURCHASED.
     */
    public int getPurchaseState() { return json.optInt( "purchaseState" ); }

    public boolean isAcknowledged() { return json.optBoolean( "acknowledged" ); }

    public List<String> getProducts() { return Collections.singletonList( json.optString( "productId" ) ); }

    public AccountIdentifiers getAccountIdentifiers()
    {
        String id = json.optString( "obfuscatedAccountId", null );
        return id == null ? null : new AccountIdentifiers( id );
    }
}
