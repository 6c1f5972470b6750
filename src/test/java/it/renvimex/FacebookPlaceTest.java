/*
 * Tests the FPLACES content type on Show. The place text names a page id; the app fetches that
 * page from the Graph server reached through Services and fills in the title, counts, category,
 * description, overview and picture, plus a map with a marker. The tests cover a stored token, a
 * login first when no token is stored, FBCache's waiting on a single id, and the two failure
 * alerts. Each test creates its own page, named with System.nanoTime, so pages left by other runs
 * do not clash with it.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPlaceTest {

	/**
	 * In this template %s is the page id. The LAT and LON written here differ from the position
	 * the marker checks expect, which comes from the fetched page's latitude and longitude.
	 */
	private static final String PLACE = "BEGIN:FPLACES;IDFB:%s;IDFS:v1;LAT:45.46;LON:9.19;Z:120;END:FPLACES";
	private String page;

	/** A page's owner puts the page on the server. */
	@Before
	public void setUp() throws Exception {
		App.reset();
		page = "p" + System.nanoTime();
		Services.call("https://graph.facebook.com/" + page, "access_token=" + Services.graphToken()
				+ "&name=Bar+Duomo&likes=42&checkins=7&category=Bar&description=Caffe&company_overview=Dal+1900"
				+ "&latitude=45.4642&longitude=9.19");
	}

	@After
	public void tearDown() {
		// Clears the proxy set by the unreachable-server test, so later tests in the same JVM
		// connect directly.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertPageShown(ShowActivity show) throws Exception {
		// The fields are filled only after the fetch returns, so the title is polled; the other
		// fields are then read directly.
		App.await(() -> text(show, R.id.fplacetitle).equals("Bar Duomo"));
		assertEquals("42", text(show, R.id.fplacelikes));
		assertEquals("7", text(show, R.id.fplacecheckins));
		assertEquals("Bar", text(show, R.id.fplacecategory));
		assertEquals("Caffe", text(show, R.id.fplacedescription));
		assertEquals("Dal 1900", text(show, R.id.fplaceoverview));
		ImageView picture = (ImageView) show.findViewById(R.id.fplacepicture);
		// The picture is loaded separately from the text, so the test waits until a bitmap 100
		// pixels wide is shown.
		App.await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 100);
		assertMarkerAtThePlace(show);
	}

	private static void assertMarkerAtThePlace(ShowActivity show) {
		MapView map = (MapView) show.findViewById(R.id.mapview);
		GeoPoint at = ((MarkerOverlay) map.getOverlays().get(0)).getItem(0).getPoint();
		// GeoPoint stores degrees times 1e6, so 45.4642 becomes 45464200 and 9.19 becomes 9190000.
		// The map must be centered on the marker, at zoom level 16.
		assertEquals(45464200, at.getLatitudeE6());
		assertEquals(9190000, at.getLongitudeE6());
		assertEquals(at, map.getMapCenter());
		assertEquals(16, map.getZoomLevel());
	}

	@Test
	public void placeIsFetchedAndShownWithItsMap() throws Exception {
		String token = Services.graphToken();
		// A token stored in the preferences file the app reads lets the fetch start without a
		// login.
		RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fb", 0).edit().putString("fb_atoken", token).commit();
		ShowActivity show = App.show(String.format(PLACE, page), null);
		// A progress dialog is shown while the server is contacted.
		assertEquals("Contatto il server...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertPageShown(show);

		// This page has no latitude or longitude, so it gets no map: the map view is GONE.
		Services.call("https://graph.facebook.com/nomap" + page, "access_token=" + token + "&name=Senza+mappa");
		show = App.show(String.format(PLACE, "nomap" + page), null);
		ShowActivity shown = show;
		App.await(() -> text(shown, R.id.fplacetitle).equals("Senza mappa"));
		assertEquals(View.GONE, show.findViewById(R.id.mapview).getVisibility());

		// A page with no picture still gets its map.
		Services.call("https://graph.facebook.com/nopic" + page, "access_token=" + token + "&name=Senza+foto&picture="
				+ "&latitude=45.4642&longitude=9.19");
		// Here the picture field was sent empty.
		ShowActivity nopicture = App.show(String.format(PLACE, "nopic" + page), null);
		App.await(() -> text(nopicture, R.id.fplacetitle).equals("Senza foto"));
		assertMarkerAtThePlace(nopicture);
	}

	/** A fetch of an id that another fetch holds waits until that entry is filled, whatever else leaves the cache. */
	@Test
	public void aFetchWaitsForTheEntryOfItsOwnId() throws Exception {
		// Both ids are bound, so entries for both are pending in the cache.
		FBCache.bind("a");
		FBCache.bind("b");
		// The waiter blocks on a, and the test checks that it has reached a timed wait.
		Thread waiter = new Thread(() -> FBCache.wait("a"));
		waiter.start();
		App.await(() -> waiter.getState() == Thread.State.TIMED_WAITING);
		// Filling a wakes the waiter; join waits at most 2 s, and the thread must have ended by
		// then.
		FBCache.put("a", "{}");
		waiter.join(2000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void withoutATokenItLogsInThenShowsThePage() throws Exception {
		ShowActivity show = App.show(String.format(PLACE, page), null);
		// With no stored token, Show starts the login activity for a result.
		App.await(() -> shadowOf(show).peekNextStartedActivityForResult() != null);
		Intent login = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals(Facebook.LOGIN_ACTION, login.getAction());
		String token = Services.graphToken();
		// The login result carries the token; after it, the page is fetched and shown, and the
		// token is saved under fb_atoken.
		shadowOf(show).receiveResult(login, Activity.RESULT_OK, Services.login(token));
		assertPageShown(show);
		assertTrue(FBManager.get().isLogged());
		assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fb", 0).getString("fb_atoken", ""));
	}

	/** Whether the latest alert, not the progress dialog before it, shows message. */
	private static boolean alertSays(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && shadowOf(alert).getMessage().toString().equals(message);
	}

	@Test
	public void unreachableServerOrAGraphErrorAlertsAndGoesHome() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("fullreader_fb", 0).edit().putString("fb_atoken", Services.graphToken()).commit();
		// A page id that was never created makes the server answer with an error, which raises the
		// server-error alert.
		App.show(String.format(PLACE, "unknown" + page), null);
		App.await(() -> alertSays("Errore del server"));

		// A second reset, so this part starts from fresh singletons and status.
		App.reset();
		// An https proxy on the local host at port 9 makes the connection fail, which raises the
		// connection-error alert.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		ShowActivity show = App.show(String.format(PLACE, page), null);
		App.await(() -> alertSays("Errore di connessione"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Ok on the error alert sets SPLASH and starts Home.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StatusManager.AppStatus.SPLASH, StatusManager.get());
		assertEquals(HomeActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}
}
