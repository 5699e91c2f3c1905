// Stand-in for the Google in-app billing helper: owned purchases and product details; the stand-in
// store has none.
package com.meldelix.economy.google;

import java.util.ArrayList;
import java.util.List;

public class Inventory
{
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(); }

    public SkuDetails getSkuDetails( String sku ) { return null; }
}
