/*
 * After a login started from the preferences screen succeeds, saves the access token and refreshes
 * that screen through update(); cancel and errors do nothing.
 */
package it.renvimex;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FBPref implements Facebook.DialogListener
{
	
	private PreferencesActivity act;
	
	FBPref(PreferencesActivity act)
	{
		this.act = act;
	}
	
	@Override
	public void onCancel() { }
	
	@Override
	public void onComplete(Bundle values)
	{
		FBManager.get().saveToken();
		act.update();
	}
	
	@Override
	public void onFacebookError(FacebookError e) { }
	
	@Override
	public void onError(DialogError e) { }
	
}
