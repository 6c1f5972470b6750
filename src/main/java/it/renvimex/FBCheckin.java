/*
 * Resumes a check-in after the login dialog succeeds. It saves the new token and retries
 * FBManager.Checkin with the stored arguments, passing authorized true so that a second OAuth
 * error shows an alert instead of reopening login. Cancel and errors are ignored.
 */
package it.renvimex;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FBCheckin implements Facebook.DialogListener
{

	private String msg;
	private Activity act;
	private String lat;
	private String lon;
	private String z;
	private String idfb;
	
	FBCheckin(String msg, String lat, String lon, String z, String idfb, Activity act)
	{
		this.msg = msg;
		this.act = act;
		this.lat = lat;
		this.lon = lon;
		this.z = z;
		this.idfb = idfb;
	}
	
	@Override
	public void onCancel() { }

	@Override
	public void onComplete(Bundle values)
	{
		FBManager.get().saveToken();
		FBManager.get().Checkin(msg, lat, lon, z, idfb, act, true);
	}

	@Override
	public void onError(DialogError e) { }

	@Override
	public void onFacebookError(FacebookError e) { }

}
