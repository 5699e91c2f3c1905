// Stand-in for Google Play Billing: what a purchase flow buys, and the account id it carries.
package com.android.billingclient.api;

public final class BillingFlowParams
{
    private final String productId;
    private final String obfuscatedAccountId;

    private BillingFlowParams( String productId, String obfuscatedAccountId )
    {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getProductId() { return productId; }

    public String getObfuscatedAccountId() { return obfuscatedAccountId; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder
    {
        private String productId;
        private String obfuscatedAccountId;

        public Builder setProductId( String productId )
        {
            this.productId = productId;
            return this;
        }

        public Builder setObfuscatedAccountId( String obfuscatedAccountId )
        {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Builds even when no product was set; Play Billing's build() throws
         * IllegalArgumentException when no product is given.
         */
        public BillingFlowParams build() { return new BillingFlowParams( productId, obfuscatedAccountId ); }
    }
}
