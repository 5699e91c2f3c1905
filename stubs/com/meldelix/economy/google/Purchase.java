// Stand-in for the Google in-app billing helper: a purchase, read from the store's signed JSON.
package com.meldelix.economy.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase( String itemType, String jsonPurchaseInfo, String signature ) throws JSONException
    {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject( jsonPurchaseInfo );
    }

    public String getItemType() { return itemType; }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getOrderId() { return json.optString( "orderId" ); }

    public String getSku() { return json.optString( "productId" ); }

    public long getPurchaseTime() { return json.optLong( "purchaseTime" ); }

    public int getPurchaseState() { return json.optInt( "purchaseState" ); }

    public String getDeveloperPayload() { return json.optString( "developerPayload" ); }

    /**
     * Reads only purchaseToken; the billing sample's Purchase first reads a token field and falls
     * back to purchaseToken.
     */
    public String getToken() { return json.optString( "purchaseToken" ); }
}
