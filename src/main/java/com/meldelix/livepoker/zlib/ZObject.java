package com.meldelix.livepoker.zlib;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Base for records read from server data: it keeps a string-to-string attribute map and offers
 * typed getters over it. The map passed in is stored as is, so the caller and this object share
 * it, and setStringValue writes into that same map.
 */
public class ZObject
{
    private Map<String, String> attributes;
    
    public ZObject(Map<String, String> attributes)
    {
        this.attributes = attributes;
    }
    
    /**
     * Any non-zero integer is true, and a missing attribute reads as 0 and so as false.
     */
    protected boolean getBooleanValue(String attributeName)
    {
        return (getIntValue(attributeName)==0) ? false : true;
    }    
    
    protected String getStringValue(String attributeName)
    {
        return attributes.get(attributeName);  
    }
    
    /**
     * A missing attribute gives 0. A present value must be a plain decimal integer, or
     * Integer.parseInt throws NumberFormatException, for example on "1.5" or "".
     */
    protected int getIntValue(String attributeName)
    {
        String value;
        int returnedValue;
        
        value = getStringValue(attributeName);
        
        if (value != null)
        {
            returnedValue = Integer.parseInt(value);  
        }
        else
        {
            returnedValue = 0;  
        }
        return returnedValue;        
    }
    
    /**
     * A null value is ignored, so this cannot remove an attribute.
     */
    protected void setStringValue(String attributeName, String newValue)
    {
        if(newValue!=null)
            attributes.put(attributeName, newValue);    
    }
    
    protected long getLongValue(String attributeName)
    {
        long returnedValue;
        String value = getStringValue(attributeName);
        
        if (value != null)
        {
            returnedValue = Long.parseLong(value);
        }
        else
        {
            returnedValue = 0;
        }        
        
        return returnedValue;
    }
    
    /**
     * Returns null for a missing or malformed value; the malformed case prints a stack trace
     * instead of throwing.
     */
    protected URL getURLValue(String attributeName)
    {
        String value;
        URL url;
        
        value = getStringValue(attributeName);
        if (value != null)
        {
            try
            {
                url = new URL(value);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                url = null;
            }
        }
        else
        {
            url = null;
        }
        
        return url;     
    }
}
