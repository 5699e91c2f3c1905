/*
 * Each constant adds itself to a lookup map as it is built, and fromString reads that map to turn
 * a display string back into a constant.
 */
package com.meldelix.livepoker;

import java.util.HashMap;
import java.util.Map;

public enum TableType
{
	PUBLIC("Public");

    private static Map<String, TableType> tableTypesByString;
    private final String string;

    /**
     * Created on first use because the constants are constructed before static initializers run.
     */
    private static Map<String, TableType> getTableTypesByString()
    {
        if (tableTypesByString == null)
            tableTypesByString = new HashMap<String, TableType>();

        return tableTypesByString;
    }

    static TableType fromString(String tableTypeString)
    {
        // Exact, case-sensitive match; an unknown string returns null.
        return getTableTypesByString().get(tableTypeString);
    }

    private TableType(String theString)
    {
        string = theString;
        getTableTypesByString().put(string, this);
    }

    @Override
    public String toString()
    {
        return string;
    }
}
