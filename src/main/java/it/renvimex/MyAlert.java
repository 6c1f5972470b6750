package it.renvimex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a title, an icon, a message and an Ok button that closes it.
 */
class MyAlert {
	
	static void Show(String message, String title, int icon, Context ctx) {
		AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setIcon(icon);
		alert.setTitle(title);
		alert.setMessage(message);
		// The only button just closes the alert, so the caller never learns that it was pressed.
		alert.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
