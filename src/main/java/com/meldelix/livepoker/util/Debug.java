/*
 * Logs info and warning messages through Log under one fixed tag.
 */
package com.meldelix.livepoker.util;

public class Debug
{
	public static void log(String msg)
	{
		Log.i("Meldelix Poker", msg);
	}
	
	public static void logWarning(String msg)
	{
		Log.w("Meldelix Poker", msg);
	}
}
