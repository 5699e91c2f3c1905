/*
 * Loads the user's friend list from a server in the background and hands it to registered
 * listeners. requestFriends starts an AsyncTask that POSTs the friend id string kept in Device's
 * ZContent. It parses the XML reply with ZFriendsHandler into a map keyed by id and swaps that map
 * in on success; onPostExecute then notifies listeners on the main thread. The query methods read
 * whatever map was last loaded and log a warning while none has been. The listener list and the
 * request field are shared between callers and the task.
 */
package com.meldelix.livepoker.zlib;

import android.os.AsyncTask;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.AppConfig;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.util.ZFriendsHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ZFriends
{
    private static final String TAG = "ZFriends";
    /**
     * Created lazily by the first addListener and reset to null when the last listener is removed,
     * so every reader checks for null first.
     */
    private List<ZFriendsRequestListener> listeners;
    /**
     * Non-null only while a fetch is running; it stops a second fetch from starting.
     */
    private ZFriendsRequest request;
    /**
     * Null until the first successful load. After that it is replaced as a whole and never
     * cleared.
     */
    private Map<String, ZFriend> friends;

    public interface ZFriendsRequestListener
    {
        void onComplete(ZFriends friends, Collection<ZFriend> list);
        void onError(ZFriends friends, Exception exception);
    }

    public void addListener(ZFriendsRequestListener listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<ZFriendsRequestListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(ZFriendsRequestListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
            if (listeners.size() == 0)
            {
                listeners = null;
            }
        }
    }

    /**
     * Does nothing while a fetch is running, so repeated calls before it completes yield a single
     * request. onPostExecute resets the field, after which a new call fetches again.
     */
    public void requestFriends()
    {
        if (request == null)
        {
            request = new ZFriendsRequest();
            request.execute();
        }
    }

    /**
     * The current user's own id can appear in the map, and if it does it is not counted, so five
     * entries including the user give 4. Returns 0 before any load.
     */
    public int getFriendCount()
    {
        int returnedValue;
        if (friends == null)
        {
            Log.w(TAG, "friends not loaded");
            returnedValue = 0;
        }
        else
        {
            String userId;

            returnedValue = friends.size();
            userId = Device.getInstance().getUserId();
            if (friends.containsKey(userId))
            {
                --returnedValue;
            }
        }

        return returnedValue;
    }

    /**
     * Returns the map's values view rather than a copy, including the user's own entry. A later
     * reload installs a new map, which this view does not follow.
     */
    public Collection<ZFriend> getFriends()
    {
        Collection<ZFriend> returnedValue;
        if (friends == null)
        {
            Log.w(TAG, "friends not loaded");
            returnedValue = null;
        }
        else
        {
            returnedValue = friends.values();
        }

        return returnedValue;
    }

    /**
     * Each id gets a leading comma, so ids a and b give ",a,b", in the map's iteration order,
     * which HashMap leaves unspecified. Before any load the result is the empty string.
     */
    public String getFriendsString()
    {
        String returnedValue;
        Object[] col;

        returnedValue = "";

        if (friends == null)
        {
            Log.w(TAG, "friends not loaded");
        }
        else
        {
            col = friends.keySet().toArray();
            for (int i = 0; i < col.length; i++)
            {
                returnedValue += "," + (String) col[i];
            }
        }

        return returnedValue;
    }

    /**
     * Returns null both before any load and for an unknown id, logging a different warning in each
     * case.
     */
    public ZFriend getFriend(String id)
    {
        ZFriend returnedValue;

        if (friends == null)
        {
            Log.w(TAG, "friends not loaded");
            returnedValue = null;
        }
        else
        {
            returnedValue = friends.get(id);
            if (returnedValue == null)
            {
                Log.w(TAG, "Friend (" + id + ") not found");
                returnedValue = null;
            }
        }

        return returnedValue;
    }

    private class ZFriendsRequest extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            HttpURLConnection connection = null;
            InputStream in = null;
            try
            {
                URL url;
                SAXParserFactory saxParserFactory;
                SAXParser saxParser;
                XMLReader reader;
                ZFriendsHandler handler;
                Map<String, ZFriend> friends;
                OutputStream out;

                url = new URL(AppConfig.URL_TO_GET_ALL_POKER_FRIENDS);

                connection = (HttpURLConnection) url.openConnection();

                // The ids come from the shared ZContent, not from this object's map, so they must
                // be set there before the request starts.
                String fids = Device.getInstance().getZContent().getFriendsString();
                String fidsString = String.format("fids=%s", fids);
                byte[] postData = fidsString.getBytes( "UTF-8" );
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.format("%d", postData.length));
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();

                out = connection.getOutputStream();
                out.write(postData);
                out.close();

                in = connection.getInputStream();
                saxParserFactory = SAXParserFactory.newInstance();
                saxParser = saxParserFactory.newSAXParser();
                reader = saxParser.getXMLReader();
                // external entities in the server response are resolved to nothing
                reader.setEntityResolver(new EntityResolver(){

                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        return new InputSource(new StringReader(""));
                    }
                });
                // Parsing fills a local map that is assigned only after parse returns, so a
                // failure partway leaves the earlier list in place rather than a partial one.
                friends = new HashMap<String, ZFriend>();
                handler = new ZFriendsHandler(friends);
                reader.setContentHandler(handler);
                reader.parse(new InputSource(in));
                ZFriends.this.friends = friends;
                connection.disconnect();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                // On failure the listeners get onError through the handler. onPostExecute still
                // runs afterwards, so they also get onComplete with the earlier list, if one was
                // ever loaded.
                HandlerHelper.getHandlerInstance().post(new Runnable(){

                    public void run()
                    {
                        if (listeners != null)
                        {
                            for (ZFriendsRequestListener listener : listeners)
                            {
                                listener.onError(ZFriends.this, e);
                            }
                        }
                    }
                });
            }
            finally
            {
                // Runs on both paths, so the stream and the connection are released even when the
                // connection or parsing throws.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground. It notifies only if a list has been loaded
         * at some point, then clears request so that requestFriends can start a new fetch.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            Log.d(TAG, "Retrieve friends: complete");

            if (listeners != null && friends != null)
            {
                for (ZFriendsRequestListener listener : listeners)
                {
                    listener.onComplete(ZFriends.this, getFriends());
                }
            }
            request = null;
        }
    }
}
