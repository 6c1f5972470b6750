package it.renvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: a fresh process state for each test, and waiting for work that the app hands to
 * other threads.
 */
final class App {

	private App() {
	}

	/** Forgets the singletons of an earlier test's application and sets the start status. */
	static void reset() throws Exception {
		// Clears each static field whose type is its own class, so that no test gets an instance
		// bound to an earlier test's application.
		for (Class<?> c : new Class<?>[] { FontsManager.class, FBManager.class, FSManager.class,
				TwitterManager.class, BookmarksManager.class,
				com.google.zxing.client.android.camera.CameraManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only such self-typed static fields are cleared. The other static state is reset
				// by the calls below.
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		FBCache.clear();
		StaticProgress.clear();
		StatusManager.set(StatusManager.AppStatus.SPLASH);
	}

	/** Starts Home, which sets up the app's singletons, then opens activity with status as the screen before it does. */
	static <T extends Activity> T open(Class<T> activity, StatusManager.AppStatus status, Intent intent) {
		StatusManager.set(StatusManager.AppStatus.SPLASH);
		// setup() takes Home through create, start and resume, so its singletons exist before
		// activity is built.
		Robolectric.buildActivity(HomeActivity.class).setup();
		StatusManager.set(status);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Opens Show on text as a scan does. */
	static ShowActivity show(String text, byte[] image) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class);
		i.putExtra("text", text);
		i.putExtra("image", image);
		return open(ShowActivity.class, StatusManager.AppStatus.SHOW, i);
	}

	/** Shows text, then presses Show's share button and opens the screen it asks for. */
	static ShareActivity share(String text) {
		ShowActivity show = show(text, null);
		show.findViewById(R.id.share).performClick();
		// Robolectric does not start the next activity by itself, so the intent that the button
		// sent is built here.
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until the activity has started another one, or fails after 10 s. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until check holds, or fails after 10 s. */
	static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give the 10 s limit. Each round first runs what is queued
		// on the main looper.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}
}
