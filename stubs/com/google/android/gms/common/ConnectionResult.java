// Stand-in for Google Play services' result codes (com.google.android.gms.common.ConnectionResult), a
// push service's library: only the codes its callers read.
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
