package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareServicesTest {

	/**
	 * The first %s is the Facebook place id and the second is the Foursquare venue id. Z becomes
	 * the check-in's altitude.
	 */
	private static final String PLACE = "BEGIN:FPLACES;IDFB:%s;IDFS:%s;LAT:45.46;LON:9.19;Z:120;END:FPLACES";

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	private static void keep(String prefs, String key, String token) {
		// commit() writes at once, so the token is stored before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit().putString(key, token).commit();
	}

	/** Presses a share button, types message in the dialog that it opens and presses its first button. */
	private static void send(ShareActivity share, int button, String message) {
		share.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.share_text)).setText(message);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the alert that ends a share and returns its message. */
	private static String alert(String expected) throws Exception {
		// An alert with a different message, such as an earlier one, does not end the wait.
		App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(expected));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Intent login(Activity a) throws Exception {
		App.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void twitterLogsInWithThePinThenPostsMessageAndText() throws Exception {
		keep("fullreader_tw", "access_token", "tw-revoked");
		ShareActivity share = App.share("Ciao");
		send(share, R.id.btn_sharetwitter, "hi");
		App.await(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
		PreferencesActivityTest.twitterPin(ShadowDialog.getLatestDialog());
		alert("Status aggiornato!");
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_tw", 0).getString("access_token", "");
		// The stand-in reads the token from the OAuth header's fields, here sent as a parameter.
		JSONArray timeline = new JSONArray(Services.call("https://api.twitter.com/1.1/statuses/user_timeline.json?oauth_token=" + token, null));
		// The tweet is the typed message, then " - ", then the shared text.
		assertEquals("hi - Ciao", timeline.getJSONObject(0).getString("text"));
	}

	@Test
	public void facebookWallLogsInThenPublishesTheText() throws Exception {
		ShareActivity share = App.share("Ciao");
		share.findViewById(R.id.btn_sharefbwall).performClick();
		String token = Services.graphToken();
		// No Facebook token is stored, so pressing the button goes straight to the login screen.
		// Its result is answered here.
		shadowOf(share).receiveResult(login(share), Activity.RESULT_OK, Services.login(token));
		JSONObject post = new JSONObject(Services.call("https://graph.facebook.com/me/feed?access_token=" + token, null))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("Ciao", new JSONObject(post.getString("attachment")).getString("description"));
	}

	@Test
	public void facebookCheckinPostsPlaceAndCoordinatesAndLogsInOnce() throws Exception {
		String token = Services.graphToken();
		keep("fullreader_fb", "fb_atoken", token);
		ShareActivity share = App.share(String.format(PLACE, "123", "v0"));
		send(share, R.id.btn_sharefbplaces, "qui");
		alert("Checkin effettuato!");
		JSONObject checkin = new JSONObject(Services.call("https://graph.facebook.com/me/checkins?access_token=" + token, null))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("123", checkin.getString("place"));
		// The coordinates are sent as a JSON object with string values.
		assertEquals("{\"latitude\":\"45.46\",\"longitude\":\"9.19\"}", checkin.getString("coordinates"));
		assertEquals("qui", checkin.getString("message"));

		// An OAuth error logs in and tries again, once.
		FBManager.get().clear();
		send(share, R.id.btn_sharefbplaces, "ancora");
		shadowOf(share).receiveResult(login(share), Activity.RESULT_OK, Services.login("not-issued"));
		assertEquals("Errore di autorizzazione [OAuthException]", alert("Errore di autorizzazione"));
		FBManager.get().clear();
		send(share, R.id.btn_sharefbplaces, "ancora");
		shadowOf(share).receiveResult(login(share), Activity.RESULT_OK, Services.login(Services.graphToken()));
		alert("Checkin effettuato!");
	}

	@Test
	public void foursquareCheckinLogsInOnUnauthorizedAndShowsTheDetailOfABadRequest() throws Exception {
		// The authorize URL answers with a 302 whose Location carries code=. split("=")[1] takes
		// the value after the first "=".
		String code = Services.call("https://foursquare.com/oauth2/authenticate?redirect_uri=x", null).split("=")[1];
		String owner = new JSONObject(Services.call("https://foursquare.com/oauth2/access_token?code=" + code, null)).getString("access_token");
		// An empty form makes this call a POST.
		String venue = new JSONObject(Services.call("https://api.foursquare.com/v2/venues/add?name=Bar&oauth_token=" + owner, ""))
				.getJSONObject("response").getJSONObject("venue").getString("id");

		ShareActivity share = App.share(String.format(PLACE, "123", venue));
		send(share, R.id.btn_sharefsquare, "qui");
		App.await(() -> ShadowDialog.getLatestDialog() instanceof FSDialog);
		PreferencesActivityTest.foursquareAllow(ShadowDialog.getLatestDialog());
		alert("Checkin effettuato!");
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fs", 0).getString("access_token", "");
		JSONObject checkin = new JSONObject(Services.call("https://api.foursquare.com/v2/users/self/checkins?oauth_token=" + token, null))
				.getJSONObject("response").getJSONObject("checkins").getJSONArray("items").getJSONObject(0);
		assertEquals(venue, checkin.getString("venueId"));
		assertEquals("45.46,9.19", checkin.getString("ll"));
		// The altitude comes from Z:120 in the place string.
		assertEquals(120.0, checkin.getDouble("alt"), 0);

		share = App.share(String.format(PLACE, "123", "unknown"));
		send(share, R.id.btn_sharefsquare, "qui");
		// A bad request shows the detail the service gave, after the fixed prefix.
		assertEquals("Si e' verificato un errore: Value unknown is invalid for venue id", alert("Si e' verificato un errore: "));
	}
}
