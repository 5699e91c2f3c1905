package com.meldelix.livepoker.payments;

import java.net.MalformedURLException;
import java.net.URL;

//=============================================================================
// FILE: ChipPackage.java
// TYPE: class
// Purpose: This class stores all chip purchase data that is recieved from
//          the get chip products API
//=============================================================================
public class ChipPackage {
    /**
     * Every field keeps the text received from the products API. Chips and price are never parsed
     * into numbers.
     */
    private String mPid = null;
    private URL mImageUrl = null;
    private String mName = null;
    private String mChips = null;
    private String mPrice = null;
    
    //========================================================================
    // METHOD: ChipPackage / Constructor
    // Purpose: instantiates a ChipPackage object
    // INPUTS:
    //              pid -- the product id from the get chip products api
    //              imageUrl -- the URL of the image part of the product
    //              name -- the name of the purchase option i.e. "The Kitty"
    //              chips -- the number of chips for this product i.e. "90k"
    //              price -- the cost in US Dollars of this purchase option
    //========================================================================    
    public ChipPackage(
                    String pid, 
                    String imageUrl, 
                    String name, 
                    String chips, 
                    String price)
    {
        mPid = pid;
        try {
            // A malformed or null image URL is only logged and leaves mImageUrl null. Construction
            // still succeeds, so callers of getImageUrl must handle null.
            mImageUrl = new URL(imageUrl);
        } catch (MalformedURLException e) {
           e.printStackTrace();
        }
        mName = name;
        mChips = chips;
        // The price goes through setPrice, the same path later updates use.
        setPrice(price);
    }
    
    //========================================================================
    // METHOD: getPid
    // Purpose: returns the product id
    //========================================================================
    public String getPid()
    {
        return mPid;
    }
    
    //========================================================================
    // METHOD: setPid
    // Purpose: sets the product id
    //========================================================================
    public void setPid(String pid)
    {
        mPid = pid;
    }
    
    //========================================================================
    // METHOD: getImageUrl
    // Purpose: returns the URL of the chip products image
    //========================================================================
    public URL getImageUrl()
    {
        return mImageUrl;
    }
    
    //========================================================================
    // METHOD: setImageUrl
    // Purpose: sets the URL of the chip products image
    //========================================================================
    
    public void setImageUrl(String imageUrl)
    {
        // Cleared first so that a bad URL leaves null behind rather than the previous image.
        mImageUrl = null;
        try {
            mImageUrl = new URL(imageUrl);
        } catch (MalformedURLException e) {
           e.printStackTrace();
        }
    }
    
    //========================================================================
    // METHOD: getName
    // Purpose: returns the name of the product variant (e.g. The Kitty)
    //========================================================================
    public String getName()
    {
        return mName;
    }
    
    //========================================================================
    // METHOD: setName
    // Purpose: sets the name of the product variant (e.g. The Kitty)
    //========================================================================
    public void setName(String name)
    {
        mName = name;
    }
    
    //========================================================================
    // METHOD: getChips
    // Purpose: returns the number of chips a particular purchase option gives 
    //          the player.
    //========================================================================
    public String getChips()
    {
        return mChips;
    }
    
    //========================================================================
    // METHOD: setChips
    // Purpose: sets the number of chips a particular purchase option gives 
    //          the player.
    //========================================================================    
    public void setChips(String chips)
    {
        mChips = chips;
    }
    
    //========================================================================
    // METHOD: getPrice
    // Purpose: gets the price of the purchase option formatted as a string.
    //========================================================================   
    public String getPrice() 
    {
    	// Display form: "$" is put before the stored text, so "4.99" gives "$4.99". A null price
    	// gives "$null".
    	return "$" + mPrice;
    }
    
    //========================================================================
    // METHOD: getAmount
    // Purpose: gets the price of the purchase option.  Useful when passed to
    //          Z side purchase code
    //========================================================================    
    public String getAmount() 
    {
    	// The stored price without the symbol, for example "4.99", for code that needs the bare
    	// amount rather than the display string.
    	return mPrice;
    }
    
    //========================================================================
    // METHOD: setPrice
    // Purpose: sets the price of the purchase option
    //========================================================================  
    public void setPrice(String price) {
    	mPrice = price;
    }
    
}
