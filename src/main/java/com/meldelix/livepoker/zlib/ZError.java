/*
 * Turns a server error record into a typed exception and exposes a few extra fields that can come
 * with it. Values are read through ZObject's attribute map; validate maps the numeric code
 * attribute to one exception type per known code, and to an unhandled-error exception for anything
 * else.
 */
package com.meldelix.livepoker.zlib;

import com.meldelix.livepoker.zlib.exceptions.ZAuthenticationErrorException;
import com.meldelix.livepoker.zlib.exceptions.ZAuthentitacionFailedException;
import com.meldelix.livepoker.zlib.exceptions.ZConnectionFailedException;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;
import com.meldelix.livepoker.zlib.exceptions.ZUpgradeRequiredException;
import com.meldelix.livepoker.zlib.exceptions.ZUserNotRegisteredException;

import java.util.Map;

public class ZError extends ZObject 
{
    private static final int ZERROR_CONNECTION_FAILED=1;
    private static final int ZERROR_NOT_REGISTERED=2;
    private static final int ZERROR_AUTH_ERROR=5;
    private static final int ZERROR_AUTH_FAILED=6;    
    private static final int ZERROR_UPGRADE_REQUIRED=100;
    
    public ZError(Map<String, String> attributes)
    {
        super(attributes);
    }

    /**
     * Never returns normally, because every branch, including default, throws. A missing code
     * attribute reads as 0 and so lands in the default branch, while a non-numeric code makes
     * getIntValue throw NumberFormatException before the switch is reached.
     */
    public void validate()
    {
        switch (this.getIntValue("code"))
        {
        case ZERROR_CONNECTION_FAILED:
            throw new ZConnectionFailedException("Connection to the server Failed.");
            
        case ZERROR_NOT_REGISTERED:
            throw new ZUserNotRegisteredException("User not registered.");
            
        case ZERROR_AUTH_ERROR:
            throw new ZAuthenticationErrorException("Server Authentication error.");
            
        case ZERROR_AUTH_FAILED:
            throw new ZAuthentitacionFailedException("Sever Authentication Failed.");
            
        case ZERROR_UPGRADE_REQUIRED:
            throw new ZUpgradeRequiredException("Error, Upgrade required.");
            
        default:
            throw new ZUnhandledErrorException("Unhandler error.");
        }
        
    }
    
    public String getFacebookAppKey()
    {
        return getStringValue("fbAppKey");
    }
    
    /**
     * Returns null when startUpReg is absent; otherwise it splits on commas, so "a,b" gives two
     * elements and an empty value gives one empty string.
     */
    public String[] getStartUpReg()
    {
        String[] returnedValue = null;
        String startUpReg = getStringValue("startUpReg");
        
        if (startUpReg != null)
        {
            returnedValue = startUpReg.split(",");
        }
        return returnedValue;
    }
    
    public String getRegRedirect()
    {
        return getStringValue("regRedirect");
    }    
}
