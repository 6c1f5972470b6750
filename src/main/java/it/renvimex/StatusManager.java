/*
 * Keeps one process-wide screen status, starting at SPLASH; activities check and switch it through
 * synchronized get and set.
 */
package it.renvimex;

/**
 * Thread-safe holder of the visible activity status.
 */

public class StatusManager {
	
	public enum AppStatus {
		SPLASH,
		CAPTURE,
		SHOW,
		SHARE,
		PREFERENCES,
		BOOKMARKS,
		KILLED
	}
	private static AppStatus s = AppStatus.SPLASH;

	public static synchronized AppStatus get() {
		return s;
	}
	
	public static synchronized void set(AppStatus ns) {
		s = ns;
	}
}
