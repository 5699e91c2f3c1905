/*
 * Tests the reCAPTCHA v3 adapter for Unity. setUp gives the Recaptcha class a known site key and
 * token. Each test then calls fetchClient and executeAction and reads the JSON callbacks that
 * arrive as UnitySendMessage calls to CaptchaObject's InvokeCallback. A callback carries the
 * callbackId passed in and a data object with success; on failure it also has an error object with
 * error_code and error_message. The message list is cleared before each test, so the n-th callback
 * sits at index n-1.
 */
package com.meldelix.authentication.captcha.v3.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.recaptcha.Recaptcha;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptchaAdapterUnityTest {

    @Before
    public void setUp() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        // sentMessages is static, so messages from other tests must be cleared before callbacks
        // are counted by index.
        UnityPlayer.sentMessages.clear();
        Recaptcha.setSiteKey("site-key-1");
        Recaptcha.setToken("recaptcha-token-1");
    }

    /** The adapter answers from a coroutine on an IO thread: waits for Unity's next message. */
    private static JSONObject nextCallback(int count) throws Exception {
        // Waits up to 500 × 10 ms, about 5 seconds. If the count is still short, get(count - 1)
        // throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && UnityPlayer.sentMessages.size() < count; i++) {
            Thread.sleep(10);
        }
        String[] message = UnityPlayer.sentMessages.get(count - 1);
        assertEquals("CaptchaObject", message[0]);
        assertEquals("InvokeCallback", message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void fetchedClientExecutesAnActionAndSendsItsToken() throws Exception {
        CaptchaAdapterUnity adapter = new CaptchaAdapterUnity("CaptchaObject");
        adapter.fetchClient("site-key-1", "1");
        JSONObject fetched = nextCallback(1);
        assertEquals("1", fetched.getString("callbackId"));
        assertTrue(fetched.getJSONObject("data").getBoolean("success"));

        adapter.executeAction("login", "2");
        JSONObject executed = nextCallback(2);
        assertEquals("2", executed.getString("callbackId"));
        JSONObject data = executed.getJSONObject("data");
        assertTrue(data.getBoolean("success"));
        assertEquals("login", data.getString("action"));
        assertEquals("recaptcha-token-1", data.getString("token"));
    }

    @Test
    public void failuresSendTheErrorWithItsCode() throws Exception {
        CaptchaAdapterUnity adapter = new CaptchaAdapterUnity("CaptchaObject");
        // A key other than the one set in setUp fails the fetch with error code 3 and a message
        // naming that key.
        adapter.fetchClient("unknown-key", "1");
        JSONObject fetched = nextCallback(1);
        assertFalse(fetched.getJSONObject("data").getBoolean("success"));
        assertEquals(3, fetched.getJSONObject("error").getInt("error_code"));
        assertEquals("Unknown site key: unknown-key", fetched.getJSONObject("error").getString("error_message"));

        // Fetches again with the known key and consumes that callback, so the execute callback
        // read next is the third.
        adapter.fetchClient("site-key-1", "2");
        nextCallback(2);
        // With no token set, execute fails with error code 2 and an empty token string.
        Recaptcha.setToken(null);
        adapter.executeAction("login", "3");
        JSONObject executed = nextCallback(3);
        assertFalse(executed.getJSONObject("data").getBoolean("success"));
        assertEquals("", executed.getJSONObject("data").getString("token"));
        assertEquals(2, executed.getJSONObject("error").getInt("error_code"));
    }
}
