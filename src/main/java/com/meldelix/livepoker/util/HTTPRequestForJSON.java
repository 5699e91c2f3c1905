/*
 * Builds a POST request from a base URL plus a map of arguments appended as a query string,
 * optionally signs the full URL, sends it with Apache HttpClient and parses the body as one
 * JSONObject. send runs sendSynchronously on a ThreadPoolHelper thread and reports the result
 * through the shared HandlerHelper handler, so listener callbacks run on that handler's thread.
 * Protocol, I/O, JSON and read failures reach callers as JSONRequestException wrapping the cause.
 * When a Facebook access token is available it is added to the arguments as fSessionKey before the
 * query string is built.
 */
package com.meldelix.livepoker.util;

import android.os.Build;

import com.meldelix.livepoker.application.SecurityHelper;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.zlib.exceptions.ZConnectionFailedException;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a POST request to the given URL with the given arguments and parses
 * the response as JSON.
 */
public class HTTPRequestForJSON {
	
	private static final String TAG = "HTTPRequestForJSON";
	
	private static final String OS_NAME = "Android";
	private static final String APP_NAME = "Poker";

	/**
	 * Built on the first getUserAgent call and reused for the rest of the process.
	 */
	private static String USER_AGENT_STRING = null;
	
	/**
	 * Listener interface to get the result of the request.
	 */
	public static interface HTTPRequestForJSONListener {

		void onSuccess(HTTPRequestForJSON httpRequestForJSON,
				JSONObject json);

		void onFailure(HTTPRequestForJSON httpRequestForJSON,
				JSONRequestException exception);

	}

	/**
	 * On a device reporting release 4.4 this returns "Poker/1.5 Android/4.4"; sendSynchronously
	 * sends it as the http.useragent parameter.
	 */
	public static String getUserAgent() {
		
		if(USER_AGENT_STRING == null) {
			
			String version = "1.5";
			USER_AGENT_STRING = APP_NAME + "/" + version + " " + OS_NAME + "/" + Build.VERSION.RELEASE ;
		}
		
		return USER_AGENT_STRING;
	}
	
	public class JSONRequestException extends Exception {

		private static final long serialVersionUID = 4248141540001260487L;

		public JSONRequestException(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * When set, this becomes the only pair in the POST body; otherwise the body is an empty form
	 * entity.
	 */
	protected BasicNameValuePair mPostBody;

	/**
	 * Held by reference: sendSynchronously writes fSessionKey into this map, so the caller's map
	 * gains that entry whenever a token exists. A null map sends no query string at all.
	 */
	private final Map<String, String> arguments;
	private final String url;
	private final boolean isSignNeeded;

	public HTTPRequestForJSON(String inUrl, Map<String, String> arguments, boolean inIsSignNeeded) {
		this.url = inUrl;
		this.arguments = arguments;
		this.isSignNeeded = inIsSignNeeded;
	}

	/**
	 * Execute the {@link HTTPRequestForJSON} and call back on the {@link HTTPRequestForJSONListener}
	 * 
	 * @param listener
	 *            a listener with callbacks to get notified of the result
	 */
	public void send(final HTTPRequestForJSONListener listener) {	
		
		// Returns at once. Only JSONRequestException reaches onFailure, so an unchecked exception
		// from sendSynchronously ends the task without either callback running.
		ThreadPoolHelper.executeOnThread(new Runnable() {

    		@Override
			public void run() {
    			
    			try {
    				final JSONObject result = sendSynchronously();
    				
    				HandlerHelper.getHandlerInstance().post(new Runnable() {
						
						@Override
						public void run() {
							listener.onSuccess(HTTPRequestForJSON.this, result);
						}
					});
    				
           		}
    			catch(final JSONRequestException e) {
    					
    				HandlerHelper.getHandlerInstance().post(new Runnable() {
    				
						@Override
						public void run() {
							
							listener.onFailure(HTTPRequestForJSON.this, e);
						}
					});
  
            	}
    		}
    	});	
	}

	public JSONObject sendSynchronously() throws JSONRequestException {	
		
		// The access token is masked so it never reaches the log.
		final String loggedUrl = this.url.replaceAll("access_token=[^&]*", "access_token=***");
		Log.d(TAG , "HTTP connection to: " + loggedUrl);
		
		StringBuilder urlBuilder = new StringBuilder(this.url);

		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		if (this.mPostBody != null) {
			httpParams.add(this.mPostBody);
		}

		
		// Tracks only whether the first separator was written, so {a=1, b=2} yields url?a=1&b=2,
		// in the map's iteration order.
		int i = 0;
		
		if (this.arguments != null) {
			// Adds the Facebook access token to the arguments
			String fbAccessToken = PokerFacebookClient.getInstance().getAccessToken();
			
			if(fbAccessToken != null){
				try {
					fbAccessToken = URLEncoder.encode(fbAccessToken, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Replaces any fSessionKey the caller passed. Only this value is URL-encoded, and
				// the raw token is kept if encoding fails; the other values are appended as given.
				this.arguments.put("fSessionKey", fbAccessToken);
			}
			
			for (Map.Entry<String, String> entry : this.arguments.entrySet()) {

				Log.i(TAG, String.format("param: name: %s - value: %s",
						entry.getKey(), "fSessionKey".equals(entry.getKey()) ? "***" : entry.getValue()));

				if (i > 0) {
					urlBuilder.append("&");
				} else {
					urlBuilder.append("?");
					i++;
				}
				
				urlBuilder.append(String.format("%s=%s", entry.getKey(),
						entry.getValue()));

			}
		}

		// The signature is computed over the URL with its whole query string, so it has to be the
		// last thing appended.
		if (isSignNeeded) {

			urlBuilder.append("&zsig=" + SecurityHelper.signUrl(urlBuilder.toString()));

		}

		Log.d(TAG, "HTTP Sending: " + loggedUrl);

		try {
			final HttpPost httpPost = new HttpPost(urlBuilder.toString());

			NameValuePair pair = null;
			if (httpParams == null || httpParams.size() <= 0)
				Log.i(TAG, "httpParams is null");
			else {

				pair = httpParams.get(0);
				Log.i(TAG, "pair name: " + pair.getName());
				Log.i(TAG, "pair value: " + pair.getValue());
			}

			httpPost.setEntity(new UrlEncodedFormEntity(httpParams));
			
			final HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.useragent" , getUserAgent());
			
			final HttpResponse httpResponse = client.execute(httpPost);
			final HttpEntity entity = httpResponse.getEntity();
			
			// A response without a body is reported as a JSONRequestException with a null cause.
			if(entity == null) {
				throw new JSONRequestException(null);
			}
			
			final InputStream is = entity.getContent();
			// A read failure arrives here as ZConnectionFailedException and is wrapped below; a
			// failure closing the stream arrives as ZUnhandledErrorException, which is not caught
			// here.
			String response = convertStreamToString(is);

			Log.d(TAG , "http execute response: " + response);

			final JSONObject jsonObject = new JSONObject(response);
			is.close();
			return jsonObject;
		} catch (ClientProtocolException e) {
			throw new JSONRequestException(e);
		} catch (IOException e) {
			throw new JSONRequestException(e);
		} catch (JSONException e) {
			throw new JSONRequestException(e);
		} catch (IllegalStateException e) {
			throw new JSONRequestException(e);
		}
		catch(ZConnectionFailedException e) {
			throw new JSONRequestException(e);
		}

	}
	
	/**
	 * Reads with an 8500-character buffer in the platform default charset and adds "\n" after
	 * every line, so any non-empty result ends with a newline. The finally block closes the stream
	 * whether or not reading fails.
	 */
	private String convertStreamToString(InputStream is) {
	    
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is),8500);
	    final StringBuilder sb = new StringBuilder();
	    
	    String line = null;
	    
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } 
	    catch (IOException e) {
            Log.e(TAG, "there was an exception reading the htttp reponse", e);
            throw new ZConnectionFailedException(e);
	    } 
	    finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            Log.e(TAG, "there was an exception closing the InputStream", e);
	            throw new ZUnhandledErrorException(e);
	        }
	    }
	    return sb.toString();
   }
}
