/*
 * Tests Home as the launcher opens it. Each of its three buttons starts its screen, sets the
 * matching status and finishes Home, and a hard enough accelerometer shake acts like the Start
 * button. setUp adds an accelerometer to the shadow sensor manager so that Home has a sensor to
 * register with.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		App.reset();
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Home finds an accelerometer only because one is added here.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private HomeActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest, and it must name Home.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("it.renvimex");
		assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcher);
		return c.setup().get();
	}

	@Test
	public void showsThreeButtonsThatOpenTheirScreens() throws Exception {
		Object[][] cases = {
			{ R.id.btnStart, "Avvia", CaptureActivity.class, StatusManager.AppStatus.CAPTURE },
			{ R.id.btnBookmarks, "Bookmarks", BookmarksActivity.class, StatusManager.AppStatus.BOOKMARKS },
			{ R.id.btnPref, "Impostazioni", PreferencesActivity.class, StatusManager.AppStatus.PREFERENCES },
		};
		for (Object[] c : cases) {
			// Each case sets SPLASH again before relaunching Home, because the previous click
			// changed the status.
			StatusManager.set(StatusManager.AppStatus.SPLASH);
			HomeActivity home = launch();
			Button b = (Button) home.findViewById((Integer) c[0]);
			assertEquals(c[1], b.getText().toString());
			b.performClick();
			Intent next = App.nextStarted(home);
			assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
			assertEquals(c[3], StatusManager.get());
			// Home finishes itself once it has started the next screen.
			assertTrue(home.isFinishing());
			// The screen opened accepts the status that Home set for it.
			Robolectric.buildActivity((Class<? extends android.app.Activity>) c[2], next).setup();
		}
	}

	@Test
	public void shakePastTwoGActsAsStartAndALighterOneDoesNothing() throws Exception {
		HomeActivity home = launch();
		sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(home));
		// As a vector, (0, 9.8, 9.8) has a length of about 13.9 m/s², about 1.4 g, which is under
		// two g. The sleep and the idle give any delayed start time to happen, so finding no
		// started activity is meaningful.
		shadowOf(sensors).sendSensorEventToListeners(event(0f, 9.8f, 9.8f));
		Thread.sleep(4500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(StatusManager.AppStatus.SPLASH, StatusManager.get());

		// As a vector, (15, 9.8, 15) has a length of about 23.4 m/s², about 2.4 g, so Home starts
		// the scan as if Start had been pressed.
		shadowOf(sensors).sendSensorEventToListeners(event(15f, 9.8f, 15f));
		Intent next = App.nextStarted(home);
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(StatusManager.AppStatus.CAPTURE, StatusManager.get());
	}

	private SensorEvent event(float x, float y, float z) {
		// Builds an event for the accelerometer added in setUp, with the given x, y and z values.
		return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { x, y, z }).build();
	}
}
