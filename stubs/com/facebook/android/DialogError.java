/*
 * Stand-in for the Facebook Android SDK's DialogError: a dialog that could not be shown or sent.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
