/*
 * Stand-in for the Facebook Android SDK's client (the sign-in service is not rebuilt here).
 * authorize() asks the Facebook login screen for a result and authorizeCallback() finishes it;
 * request() calls the Graph API over HTTPS at graph.facebook.com with the access token; the
 * stream.publish dialog posts its fields to me/feed as a confirmed dialog would.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {

	/** The login screen's action; it answers with an "access_token" extra, or an "error" one. */
	public static final String LOGIN_ACTION = "com.facebook.android.LOGIN";
	public static final int LOGIN_REQUEST = 0xFB;
	public static final String GRAPH_URL = "https://graph.facebook.com/";

	private final String appId;
	private String accessToken;
	private DialogListener loginListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Intent login = new Intent(LOGIN_ACTION);
		login.putExtra("client_id", appId);
		login.putExtra("scope", TextUtils.join(",", permissions));
		loginListener = listener;
		try {
			activity.startActivityForResult(login, LOGIN_REQUEST);
		} catch (ActivityNotFoundException e) {
			loginListener = null;
			listener.onError(new DialogError("No Facebook login screen"));
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST || loginListener == null) {
			return;
		}
		DialogListener listener = loginListener;
		loginListener = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.getStringExtra("error") != null) {
			listener.onFacebookError(new FacebookError(data.getStringExtra("error")));
		} else {
			setAccessToken(data.getStringExtra("access_token"));
			listener.onComplete(data.getExtras());
		}
	}

	/**
	 * This only forgets the token. The SDK's logout also asks Facebook to end the session.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		setAccessToken(null);
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Sends params (and the access token) to graphPath; the reply's body comes back, errors too. */
	public String request(String graphPath, Bundle params, String method) throws MalformedURLException, IOException {
		StringBuilder query = new StringBuilder("format=json");
		if (accessToken != null && accessToken.length() > 0) {
			params.putString("access_token", accessToken);
		}
		for (String key : params.keySet()) {
			query.append('&').append(key).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		boolean post = "POST".equals(method);
		URL url = new URL(GRAPH_URL + graphPath + (post ? "" : "?" + query));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** Only stream.publish: the post goes to me/feed; its id comes back as "post_id". */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!"stream.publish".equals(action)) {
			listener.onError(new DialogError("Unknown dialog " + action));
			return;
		}
		try {
			JSONObject reply = new JSONObject(request("me/feed", parameters, "POST"));
			if (reply.has("error")) {
				listener.onFacebookError(new FacebookError(reply.getJSONObject("error").optString("message")));
			} else {
				Bundle values = new Bundle();
				values.putString("post_id", reply.getString("id"));
				listener.onComplete(values);
			}
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.getMessage()));
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
