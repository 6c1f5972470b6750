/*
 * Resumes a page fetch after login. Success saves the token and starts a fresh FBAsync thread for
 * the same id and handler; cancel and errors send the handler nothing.
 */
package it.renvimex;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FBShow implements Facebook.DialogListener
{
	
	private String id;
	private Handler h;
	
	FBShow(String id, Handler h)
	{
		this.id = id;
		this.h = h;
	}
	
	@Override
	public void onCancel() { }

	@Override
	public void onComplete(Bundle values)
	{
		FBManager.get().saveToken();
		new FBAsync(id, h).start();
	}

	@Override
	public void onError(DialogError e) { }

	@Override
	public void onFacebookError(FacebookError e) { }

}
