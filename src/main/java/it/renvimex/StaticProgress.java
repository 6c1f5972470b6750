/*
 * Holds one shared ProgressDialog reference that callers set, read and clear statically.
 */
package it.renvimex;

import android.app.ProgressDialog;

class StaticProgress {
	
	private static ProgressDialog pd;
	
	static void set(ProgressDialog p) {
		pd = p;
	}
	
	static void clear() {
		pd = null;
	}
	
	static ProgressDialog get() {
		return pd;
	}
}
