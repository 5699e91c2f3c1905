// Stand-in for Amazon's in-app purchasing SDK: a product of the store's catalogue.
package com.amazon.device.iap.model;

public final class Product
{
    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    public Product( String sku, String price, String title, String description )
    {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() { return sku; }

    public String getPrice() { return price; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
