// Stand-in for Amazon's in-app purchasing SDK: the store's user.
package com.amazon.device.iap.model;

public final class UserData
{
    private final String userId;

    public UserData( String userId )
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
