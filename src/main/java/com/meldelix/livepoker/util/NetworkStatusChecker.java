/*
 * Checks connectivity by polling a server URL in a loop on a pool thread: each pass opens and
 * closes a connection, times it, then sleeps HEARTBEAT milliseconds. Results reach the listener
 * through the shared HandlerHelper handler, so listener methods run on that handler's thread and
 * only if the listener is non-null at that moment. startChecker sets the volatile _go flag and
 * submits the loop; stopChecker clears it, and the loop exits at its next check, which can come up
 * to one connect attempt plus one full sleep later.
 */
package com.meldelix.livepoker.util;

import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetworkStatusChecker implements Runnable {

	private static final String TAG = "NetworkStatusChecker";

	// Delay between checks, and the connect time above which the connection counts as slow
	public static final long HEARTBEAT = 15000;
	public static final long MAX_DELAY = 10000;
	
	public static final int CONNECTION_TIMEOUT = 10000;
	
	public interface NetworkStatusCheckerListener {
		
		public void notifyConnectionTimeout();
		public void notifyConnectionError();
		public void notifySlowConnection();
		
	}
	
	private String _url;
	private volatile boolean _go;
	private NetworkStatusCheckerListener _listener;
	
	public NetworkStatusChecker(NetworkStatusCheckerListener theListener) {
		
		_listener = theListener;
		
		// Defaults to crossdomain.xml under the configured server base URL. setUrl can replace it
		// at any time, because the loop reads _url again on every pass.
		_url = String.format("%s/crossdomain.xml", BuildSettings.SERVER.getServerBaseURL());
	}
	
	public void setUrl(String url) {
		
		_url = url;
	}
	
	public void startChecker() {
		
		_go = true;
		// Each call submits another loop, so two calls without stopChecker in between run two
		// pollers that share one _go flag.
		ThreadPoolHelper.executeOnThread(this);
	}
	
	public void stopChecker() {
		
		_go = false;
	}
	
	@Override
	public void run() {

		while(_go) {
			
			long time = System.currentTimeMillis();

			HttpURLConnection conn;
			try {
				
				URL u = new URL(_url);
				conn = (HttpURLConnection) u.openConnection();

				conn.setDoOutput(false);
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				
				conn.connect();
				conn.disconnect();

				// The elapsed time covers both connect and disconnect, so only a connection that
				// succeeds but takes longer than MAX_DELAY (for example 10.5 s) counts as slow.
				if(System.currentTimeMillis() - time > MAX_DELAY) {
					
					Log.e(TAG,"Slow connection detected");
					
					HandlerHelper.getHandlerInstance().post(new Runnable() {
						
						@Override
						public void run() {
							if(_listener != null) {
								_listener.notifySlowConnection();
							}
						}
					});
				}
			}
			catch (SocketTimeoutException e) {
				// This catch has to come before the IOException catch, since
				// SocketTimeoutException is a subclass and would otherwise be reported as a
				// general connection error.
				Log.e(TAG,"connection timeout", e);
				
				HandlerHelper.getHandlerInstance().post(new Runnable() {
					
					@Override
					public void run() {
						if(_listener != null) {
							_listener.notifyConnectionTimeout();
						}
					}
				});
			}
			catch (IOException e) {
				Log.e(TAG,"error when trying to connect", e);
				
				HandlerHelper.getHandlerInstance().post(new Runnable() {
					
					@Override
					public void run() {
						if(_listener != null) {
							_listener.notifyConnectionError();
						}
					}
				});
			}

			try {
				Thread.sleep(HEARTBEAT);
			} 
			catch (InterruptedException e) {
				
				Log.e(TAG,"error on sleep", e);
				// An interrupt during the sleep ends the loop by throwing, and _go is left set.
				throw new ZUnhandledErrorException(e);
			}
		}
		
	}
	

}
