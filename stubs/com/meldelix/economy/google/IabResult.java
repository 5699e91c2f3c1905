// Stand-in for the Google in-app billing helper: the result of one billing operation.
package com.meldelix.economy.google;

public class IabResult
{
    private final int response;
    private final String message;

    public IabResult( int response, String message )
    {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == 0; }

    public boolean isFailure() { return !isSuccess(); }
}
