/*
 * Tests the settings screen's login buttons for Facebook, Twitter and Foursquare, and its button
 * that clears the history. Each login button reads Login or Logout according to the current state,
 * and both logging out and clearing ask for confirmation first. The static helpers webView,
 * twitterPin and foursquareAllow play the user's side of the web login dialogs by driving their
 * web views through Robolectric shadows.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private PreferencesActivity prefs;

	@Before
	public void setUp() throws Exception {
		App.reset();
		prefs = App.open(PreferencesActivity.class, StatusManager.AppStatus.PREFERENCES, null);
		// Runs whatever the screen posted while opening before any label is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String label(int id) {
		// A label can change in posted work after a login, so the looper runs before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Button) prefs.findViewById(id)).getText().toString();
	}

	/** Presses the button, answers the question that it asks with the positive button. */
	private static void pressAndConfirm(View button) {
		button.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The web view of a login dialog (TwitterDialog, FSDialog). */
	static WebView webView(Dialog dialog) {
		return find(dialog.getWindow().getDecorView());
	}

	/**
	 * The search is depth first: the first WebView found among the children wins, and a view is
	 * returned itself only when it is a WebView and none of its children holds one.
	 */
	private static WebView find(View v) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	/** Plays the user on Twitter's authorization page: the page's script hands its HTML to the app. */
	static void twitterPin(Dialog dialog) throws Exception {
		WebView web = webView(dialog);
		// The authorization page is fetched through Services and handed to the bridge the dialog
		// registered as HTMLOUT, as the page's own script would do; the dialog closes once it has
		// the page.
		String html = Services.call(shadowOf(web).getLastLoadedUrl(), null);
		((HTMLOutInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML(html);
		assertFalse(dialog.isShowing());
	}

	/** Plays the user allowing the app on Foursquare: the page redirects to the callback URL. */
	static void foursquareAllow(Dialog dialog) throws Exception {
		WebView web = webView(dialog);
		// The page answers with the redirect to the callback URL, and the dialog's web client must
		// intercept that URL.
		String redirect = Services.call(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(redirect.startsWith(FSManager.CALLBACK_URL));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
	}

	@Test
	public void facebookLogsInThroughTheLoginScreenAndOut() throws Exception {
		assertEquals("Login", label(R.id.fblogin));
		prefs.findViewById(R.id.fblogin).performClick();
		// Login goes through an activity started for a result, and feeding it a token completes
		// the login.
		Intent login = shadowOf(prefs).getNextStartedActivityForResult().intent;
		shadowOf(prefs).receiveResult(login, Activity.RESULT_OK, Services.login(Services.graphToken()));
		assertEquals("Logout", label(R.id.fblogin));
		pressAndConfirm(prefs.findViewById(R.id.fblogin));
		assertEquals("Login", label(R.id.fblogin));
		// Logging out empties the stored token.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fb", 0).getString("fb_atoken", ""));
	}

	@Test
	public void twitterLogsInWithThePinAndOut() throws Exception {
		prefs.findViewById(R.id.twlogin).performClick();
		App.await(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
		// The page, and the app's bridge with it, stays on the authorization page's host.
		WebView web = webView(ShadowDialog.getLatestDialog());
		// A return of true means the web view does not load that URL itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.twitter.com/oauth/authorize"));
		twitterPin(ShadowDialog.getLatestDialog());
		assertEquals("Logout", label(R.id.twlogin));
		// The Twitter preferences file now holds an access token.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_tw", 0).getString("access_token", "").startsWith("tw-"));
		pressAndConfirm(prefs.findViewById(R.id.twlogin));
		assertEquals("Login", label(R.id.twlogin));
		assertFalse(TwitterManager.get().isLogged());
	}

	@Test
	public void foursquareLogsInThroughTheCallbackAndOut() throws Exception {
		prefs.findViewById(R.id.fslogin).performClick();
		foursquareAllow(ShadowDialog.getLatestDialog());
		// The label changes only after the token exchange, so the test polls it.
		App.await(() -> label(R.id.fslogin).equals("Logout"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fs", 0).getString("access_token", "").startsWith("fs-"));
		pressAndConfirm(prefs.findViewById(R.id.fslogin));
		assertEquals("Login", label(R.id.fslogin));
	}

	@Test
	public void bookmarksButtonClearsTheHistoryAndIsOffWithNone() throws Exception {
		// With no bookmarks, the button has no click listener.
		assertFalse(prefs.findViewById(R.id.bmarks).hasOnClickListeners());
		App.show("Ciao", null);
		// The screen is opened again so it sees the new bookmark and enables the button.
		prefs = App.open(PreferencesActivity.class, StatusManager.AppStatus.PREFERENCES, null);
		shadowOf(Looper.getMainLooper()).idle();
		pressAndConfirm(prefs.findViewById(R.id.bmarks));
		// After clearing, the store is empty and the button is off again: it has no listener and
		// shows the off background.
		assertTrue(BookmarksManager.get().empty());
		assertFalse(prefs.findViewById(R.id.bmarks).hasOnClickListeners());
		assertEquals(R.drawable.bg_button_off, shadowOf(prefs.findViewById(R.id.bmarks).getBackground()).getCreatedFromResId());
	}
}
