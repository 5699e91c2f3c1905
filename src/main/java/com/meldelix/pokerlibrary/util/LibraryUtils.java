package com.meldelix.pokerlibrary.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Checks whether a native library is mapped into the current process.
 */
public class LibraryUtils
{
    private static final String TAG = LibraryUtils.class.getSimpleName();

    /**
     * True when name occurs anywhere in the path of a mapped .so file. A read error gives false.
     */
    public static boolean isLibraryLoaded(String name)
    {
        boolean rtn = false;
        BufferedReader reader = null;
        try
        {
            // The shared objects loaded in the application
            // can be found in /proc/self/maps or /proc/[pid]/maps
            String fileName = "/proc/" + android.os.Process.myPid() + "/maps";

            // Each line of the maps file describes one mapped region, with the file path, if any,
            // in the last field.
            reader = new BufferedReader(new FileReader(fileName));

            String line = null;
            // Iterate over all the linux shared objects
            while ((line = reader.readLine()) != null)
            {
                // If the line does not end in .so, continue because
                // we want to see if we're scanning for a .so defined library.
                // We want to ignore lines such as:
                // /dev/zero (deleted)
                // or lines without any path at all.
                if (!line.endsWith(".so"))
                    continue;

                // The path of the library is after the last space
                String path = line.substring(line.lastIndexOf(" ") + 1);
                // Substring match. For example, "libunity.so" matches
                // "/data/app/lib/arm/libunity.so".
                int i = path.lastIndexOf(name);
                // Found at any index, including 0.
                if (-1 < i)
                {
                    Log.i(TAG, "Found loaded library: " + name);
                    rtn = true;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            // Ignore
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(Exception ignored)
                {
                    // Ignore
                }
            }
        }

        // The same warning covers a library that is absent and a maps file that could not be read.
        if(!rtn)
        {
            Log.w(TAG, "Library with name: " + name + " not yet loaded.");
        }

        return rtn;
    }
}
