/*
 * Reflection and device helpers for the Unity activity. isClass tests whether a class name
 * resolves through an object's class loader, and isKindle checks the manufacturer string.
 * invokeConfigs calls static methods described by colon-separated strings, passing the given
 * object when a parameter type is named.
 */
package com.meldelix.MeldelixUnityActivity;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MeldelixUnityUtils
{
    /**
     * Loads with initialize set to false, so the named class's static initializers do not run;
     * only ClassNotFoundException maps to false.
     */
    public static boolean isClass( final Object aInstance, final String aClassName )
    {
        try {
            Class.forName( aClassName, false, aInstance.getClass().getClassLoader() );
            return true;
        }
        catch( final ClassNotFoundException ignored )
        {
            return false;
        }
    }

    public static boolean isKindle()
    {
        // Exact, case-sensitive comparison with the manufacturer reported by the build.
        return Build.MANUFACTURER.equals( "Amazon" );
    }

    public static void invokeConfigs( final Object instance, final String[] configs )
    {
        for( final String config: configs )
        {
            // An entry is "class:method" or "class:method:paramType", and entries without a colon
            // are skipped. For example "a.B:init:android.app.Activity" calls B.init(instance) only
            // when instance is an Activity.
            final String[] params = config.split( ":" );
            if( params.length > 1 )
            {
                Method method;
                try
                {
                    // Initialization is requested here, so the target class's static initializers
                    // run before its method is looked up.
                    final Class iClass = Class.forName( params[ 0 ], true, instance.getClass().getClassLoader() );
                    if( params.length > 2 )
                    {
                        final Class param = Class.forName( params[ 2 ], false, instance.getClass().getClassLoader() );
                        // getDeclaredMethod finds only methods declared on that class itself, and
                        // invoke with a null receiver needs the method to be static.
                        method = iClass.getDeclaredMethod( params[ 1 ], param );
                        if( param.isAssignableFrom( instance.getClass() ) )
                        {
                            method.invoke( null, instance );
                        }
                        else
                        {
                            Log.e( instance.getClass().getName(),
                                    "param " + param.getName() + " isn't assignable from " + instance.getClass().getName() );
                        }

                    }
                    else {
                        method = iClass.getDeclaredMethod( params[ 1 ] );
                        method.invoke( null );
                    }
                    Log.d( instance.getClass().getName(), iClass.getName() + ":" + method.getName() );
                }
                catch( final Exception eException )
                {
                    // Any failure is logged, and the loop continues with the next entry, so one
                    // bad entry does not stop the rest.
                    Log.e( instance.getClass().getName(), eException.getMessage() );
                    eException.printStackTrace();
                }
            }
        }
    }
}
