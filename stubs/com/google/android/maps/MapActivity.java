/*
 * Stand-in for the Google Maps add-on's MapActivity (the map renderer is not rebuilt here): a plain
 * Activity whose subclasses say whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
