// Stand-in for Amazon's in-app purchasing SDK: the id of one request.
package com.amazon.device.iap.model;

public final class RequestId
{
    private final String id;

    private RequestId( String id )
    {
        this.id = id;
    }

    public static RequestId fromString( String id )
    {
        return new RequestId( id );
    }

    @Override
    public String toString()
    {
        return id;
    }

    @Override
    public boolean equals( Object other )
    {
        return other instanceof RequestId && id.equals( ( ( RequestId ) other ).id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
