/*
 * Builds a JSON envelope for a billing result and passes it as a string to
 * UnityPlayer.UnitySendMessage for a named object and method. Both public senders go through one
 * private builder.
 */
package inapppurchase.meldelix.com.androidbillingpluginlibrary;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends billing results to a Unity object as JSON: {"success":true,"data":{..}} or
 * {"success":false,"errorCode":n,"data":..}, where data is a map or a text.
 */
public class UnityHelper {

    public static void UnitySendSuccessMessage(String gameObjectName, String methodName, Map<String, Object> data) {
        send(gameObjectName, methodName, true, 0, data);
    }

    public static void UnitySendErrorMessage(String gameObjectName, String methodName, int errorCode, Object data) {
        send(gameObjectName, methodName, false, errorCode, data);
    }

    private static void send(String gameObjectName, String methodName, boolean success, int errorCode, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("success", success);
            if (!success) {
                // errorCode is written only on failure, so success messages carry just success and
                // data.
                message.put("errorCode", errorCode);
            }
            // wrap turns a map into a nested JSONObject, so map data arrives in Unity as an object
            // and not as a quoted string.
            message.put("data", JSONObject.wrap(data));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message.toString());
    }
}
