// Stand-in for Google Play services' Task (com.google.android.gms.tasks): an already finished task,
// with a result or an error, whose listeners are called on the main thread as the real ones are.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task< T >
{
    private final T result;
    private final Exception exception;

    public Task( T result, Exception exception )
    {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful()
    {
        return exception == null;
    }

    public T getResult()
    {
        if( exception != null )
        {
            throw new IllegalStateException( exception );
        }
        return result;
    }

    public Task< T > addOnCompleteListener( final OnCompleteListener< T > listener )
    {
        new Handler( Looper.getMainLooper() ).post( () -> listener.onComplete( this ) );
        return this;
    }
}
