// Stand-in for Google Play Billing: the account id the app gave the purchase flow.
package com.android.billingclient.api;

public final class AccountIdentifiers
{
    private final String obfuscatedAccountId;

    AccountIdentifiers( String obfuscatedAccountId )
    {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId()
    {
        return obfuscatedAccountId;
    }
}
