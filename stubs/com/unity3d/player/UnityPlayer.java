// Stand-in for Unity's engine player (com.unity3d.player.UnityPlayer), not the engine: it holds the
// activity Unity runs in and records each message the plug-ins send to a Unity game object, so that
// the example and the tests can read what Unity would have received.
package com.unity3d.player;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer
{
    /** The activity Unity runs in; UnityPlayerActivity and UnityPlayerNativeActivity set it in onCreate. */
    public static Activity currentActivity;

    /** Every message received, in order: { gameObject, method, message }. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    /**
     * Unity's player loads the engine's native library libunity.so into the process, where plug-ins look
     * for it (LibraryUtils.isLibraryLoaded reads /proc/<pid>/maps); the stand-in maps a file of that name.
     */
    private static final MappedByteBuffer engineLibrary = mapEngineLibrary();

    private static MappedByteBuffer mapEngineLibrary()
    {
        try
        {
            File library = new File( System.getProperty( "java.io.tmpdir" ), "unity-standin/libunity.so" );
            library.getParentFile().mkdirs();
            Files.write( library.toPath(), "stand-in of Unity's engine library\n".getBytes( StandardCharsets.UTF_8 ) );
            try( FileChannel channel = FileChannel.open( library.toPath() ) )
            {
                return channel.map( FileChannel.MapMode.READ_ONLY, 0, channel.size() );
            }
        }
        catch( IOException e )
        {
            return null;
        }
    }

    public static void UnitySendMessage( String gameObject, String method, String message )
    {
        sentMessages.add( new String[] { gameObject, method, message } );
    }
}
