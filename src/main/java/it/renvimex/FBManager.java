/*
 * Keeps one shared Facebook SDK client and its login state, saving the access token in private
 * preferences so a restart stays logged in; init must run before get returns anything but null.
 * Check-ins post straight to the Graph API and, on an OAuth error, open a login whose listener
 * retries. Wall posts open login first unless told they are authorized. Outcomes reach the user as
 * alerts.
 */
package it.renvimex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;

public class FBManager
{
	
	private static FBManager instance = null;
	private Facebook fb = null;
	private boolean logged = false;
	private String appid = "YOUR_FACEBOOK_APP_ID";
	private SharedPreferences sd;
	
	/**
	 * A stored non-empty token is restored and counts as logged in without a new login.
	 */
	FBManager(Context context)
	{
		sd = context.getSharedPreferences("fullreader_fb", Context.MODE_PRIVATE);
		fb = new Facebook(appid);
		if (sd.getString("fb_atoken", "").length() > 0)
		{
			fb.setAccessToken(sd.getString("fb_atoken", ""));
			logged = true;
		}
		else
		{
			logged = false;
		}
	}
	
	public static void init(Context context)
	{
		if (instance == null) { instance = new FBManager(context); }
	}
	
	public static FBManager get() { return instance;}
	
	public boolean isLogged() { return logged; }
	
	/**
	 * Call once the SDK holds a fresh token after authorize; it persists the token and marks the
	 * manager logged in.
	 */
	public void saveToken()
	{
		SharedPreferences.Editor ed = sd.edit();
		ed.putString("fb_atoken", fb.getAccessToken());
		logged = true;
		ed.commit();
	}
	
	public void clear()
	{
		SharedPreferences.Editor ed = sd.edit();
		ed.putString("fb_atoken", null);
		ed.commit();
		logged = false;
		fb.setAccessToken("");
	}
	
	public Facebook getFacebook() { return fb; }
	
	/**
	 * With authorized false, one OAuth error opens login, whose FBCheckin listener calls back with
	 * true so that a second OAuth error only alerts; a network exception alerts and returns.
	 */
	public void Checkin(String msg, String lat, String lon, String z, String idfb, Activity act, boolean authorized)
	{
		String r;
		Bundle bd = new Bundle();
		bd.putString("place", idfb);
		// Values are quoted as given: lat 45.1 and lon 9.2 give
		// {"latitude":"45.1","longitude":"9.2"}.
		bd.putString("coordinates", "{\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\"}");
		bd.putString("message", msg);
		try
		{
			r = fb.request("me/checkins", bd, "POST");
		}
		catch (Exception e)
		{
			MyAlert.Show("Errore di connessione [" + e.toString() + "]", "Facebook", R.drawable.ico_alert, act);
			return;
		}
		Gson g = new Gson();
		FBResult fbr = g.fromJson(r, FBResult.class);
		if (fbr != null)
		{
			if (fbr.error != null)
			{
				if (fbr.error.type == null) { fbr.error.type = ""; }
				if (fbr.error.type.compareTo("OAuthException") == 0)
				{
					if (!authorized)
					{
						Authorize(act, new FBCheckin(msg, lat, lon, z, idfb, act));
					}
					else
					{
						MyAlert.Show("Errore di autorizzazione [" + fbr.error.type + "]", "Facebook", R.drawable.ico_alert, act);
					}
				}
				else if (fbr.error.type.length() >1)
				{
					MyAlert.Show("Errore di connessione [" + fbr.error.type + "]", "Facebook", R.drawable.ico_alert, act);
				}
			}
			else if (fbr.id != null)
			{
				MyAlert.Show("Checkin effettuato!", "Facebook", R.drawable.ico_alert_facebook, act);
			}
		}
		else
		{
			MyAlert.Show("Errore dell'applicazione", "Facebook", R.drawable.ico_alert, act);			
		}
	}
	
	public void Wall(String msg, Activity act, boolean authorized)
	{
		if (!authorized)
		{
			Authorize(act, new FBWall(msg, act));
		}
		else
		{
			// Builds one image attachment, serializes it with Gson and opens the stream.publish
			// dialog, whose outcome is ignored.
			Gson g = new Gson();
			FBStream fbs = new FBStream();
			fbs.media = new FBMedia[1];
			fbs.media[0] = new FBMedia();
			fbs.description = msg;
			fbs.name = msg;
			fbs.href = "http://qrcode.kaywa.com/img.php?s=5&d=Fullreader";
			fbs.media[0].href = "http://qrcode.kaywa.com/img.php?s=5&d=Fullreader";
			fbs.media[0].src = "http://qrcode.kaywa.com/img.php?s=5&d=Fullreader";
			fbs.media[0].type = "image";
			String att = g.toJson(fbs);
			Bundle bd = new Bundle();
			bd.putString("message", "");
			bd.putString("attachment", att);
			fb.dialog(act, "stream.publish", bd, new Facebook.DialogListener() {
				@Override
				public void onCancel() { }
				@Override
				public void onComplete(Bundle values) { }
				@Override
				public void onError(DialogError e) { }
				@Override
				public void onFacebookError(FacebookError e) { }
			});
		}
	}
	
	
	public void Authorize(Activity act, Facebook.DialogListener l)
	{
		fb.authorize(act, new String[] {"user_checkins", "friends_checkins", "publish_checkins", "publish_stream"}, l);
	}
	
	public void Login(PreferencesActivity act)
	{	
		Authorize(act, new FBPref(act));		
	}
	
}
