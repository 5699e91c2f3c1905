package com.meldelix.messaging.notifications;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of a push notification, e.g.
 * {"title":"…","android":{"alert":"…"},"clickURL":"…","ctaButtons":[{"Text":"Play","ClickURL":""}]}.
 * The notification's intents carry the same JSON back in their PAYLOAD extra.
 */
public class NotificationData
{
	public static class CTAButton
	{
		public String Text;
		public String ClickURL;
	}

	public final String json;
	public final String title;
	public final String message;
	public final String clickURL;
	public final List<CTAButton> ctaButtons = new ArrayList<CTAButton>();

	/**
	 * A received push must have its title and alert (requireTexts), or it is not shown; the JSON
	 * handed back by the notification's intents is read as it is.
	 */
	public NotificationData(String json, boolean requireTexts) throws JSONException
	{
		this.json = json;
		JSONObject payload = new JSONObject(json);
		JSONObject android = payload.optJSONObject("android");
		if (requireTexts)
		{
			title = payload.getString("title");
			message = (android == null ? new JSONObject() : android).getString("alert");
		}
		else
		{
			title = payload.optString("title");
			message = android == null ? "" : android.optString("alert");
		}
		clickURL = payload.optString("clickURL");
		JSONArray buttons = payload.optJSONArray("ctaButtons");
		for (int i = 0; buttons != null && i < buttons.length(); i++)
		{
			CTAButton button = new CTAButton();
			button.Text = buttons.getJSONObject(i).optString("Text");
			button.ClickURL = buttons.getJSONObject(i).optString("ClickURL");
			ctaButtons.add(button);
		}
	}
}
