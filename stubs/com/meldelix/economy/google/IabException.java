// Stand-in for the Google in-app billing helper: a failed billing operation.
package com.meldelix.economy.google;

public class IabException extends Exception
{
    public IabException( IabResult result )
    {
        super( result.getMessage() );
    }
}
