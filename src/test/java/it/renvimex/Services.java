package it.renvimex;

import android.content.Intent;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: talks to the stand-in server as the people around the app do (a page's owner, the
 * Facebook login screen, a browser).
 */
final class Services {

	private Services() {
	}

	/** The reply's body (an error's too); a form, when given, is POSTed. */
	static String call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so that a 302 reaches the check below and its Location can
		// be returned.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// A 302 gives its Location header instead of a body. The Foursquare test takes the
		// authorization code from it.
		if (c.getResponseCode() == 302) {
			return c.getHeaderField("Location");
		}
		// Replies of 400 and up are read from the error stream, so that an error's body comes back
		// as well.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A Graph token, as the Facebook login screen gets it when a user accepts. */
	static String graphToken() throws Exception {
		return new JSONObject(call("https://graph.facebook.com/oauth/access_token", "client_id=YOUR_FACEBOOK_APP_ID")).getString("access_token");
	}

	/** The login screen's answer to Facebook.authorize(). */
	static Intent login(String token) {
		return new Intent().putExtra("access_token", token);
	}
}
