/*
 * Prints the view tree of the first screen. The manifest's launch intent names the activity,
 * Robolectric builds it, and print walks the content view depth first, adding two spaces of indent
 * per level.
 */
package it.renvimex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does (README: the start command) and prints what its first screen
 * shows: each view, its id and its text.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("it.renvimex");
		// The class comes from the launch intent, so the output follows whichever activity the
		// manifest names.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launcher).setup().get();
		System.out.println("Screen: " + main.getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View v, String indent) {
		// Only ids whose top byte is 0x7f, the package id Android gives an app's own resources,
		// are turned into entry names; views with no id or with framework ids print no name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
