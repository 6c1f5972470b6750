/*
 * Resumes a wall post after login. Success saves the token and calls Wall again with authorized
 * true, which opens the publish dialog rather than another login. Cancel and errors are ignored.
 */
package it.renvimex;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FBWall implements Facebook.DialogListener
{

	private Activity act;
	private String msg;
	
	FBWall(String msg, Activity act)
	{
		this.act = act;
		this.msg = msg;
	}

	@Override
	public void onCancel() { }

	@Override
	public void onComplete(Bundle values)
	{
		FBManager.get().saveToken();
		FBManager.get().Wall(msg, act, true);
	}

	@Override
	public void onError(DialogError e) { }

	@Override
	public void onFacebookError(FacebookError e) { }

}
