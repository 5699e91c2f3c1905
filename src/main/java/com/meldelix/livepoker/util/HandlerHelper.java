/*
 * Creates one shared Handler on first use, bound to the looper of the thread that first calls
 * getHandlerInstance.
 */
package com.meldelix.livepoker.util;

import android.os.Handler;

public class HandlerHelper {
	
	private static Handler HANDLER;
	
	public static Handler getHandlerInstance() {
		
		if(HANDLER == null) {
			
			HANDLER = new Handler();
		}
		
		return HANDLER;
	}

}
