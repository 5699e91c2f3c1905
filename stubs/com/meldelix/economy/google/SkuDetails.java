// Stand-in for the Google in-app billing helper: the details of a product.
package com.meldelix.economy.google;

public class SkuDetails
{
    private final String price;

    public SkuDetails( String price )
    {
        this.price = price;
    }

    public String getPrice() { return price; }
}
